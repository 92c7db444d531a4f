/*
 * Shows a horizontal row of selectable segments in a list whose adapter is built each time the
 * view is created. Items and a selection given before the adapter exists are kept in fields, then
 * applied and cleared in onResume. Once the adapter exists, they go straight to it. A selection,
 * whether from a tap or from select, marks only the item with the matching id, redraws the rows
 * that changed and then calls the onSelect listener. Each public setter returns the fragment, so
 * calls can be chained.
 */
package com.brinovan.accurad.raphael.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.SegmentControlDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.dpToPx

internal class SegmentControlFragment : CollectionFragment() {
    private lateinit var adapter: CollectionFragmentAdapter<SegmentControlDisplayItem, SegmentControlItemViewHolder>

    /**
     * Pending items: either set before any adapter existed or copied from the previous adapter.
     * They are used once in onResume and then cleared.
     */
    private var displayItems: List<SegmentControlDisplayItem>? = null
    private var onSelect: ((id: String) -> Unit)? = null
    /**
     * Pending selection, applied in onResume after the items so that the item to mark is already
     * in the adapter.
     */
    private var selectedId: String? = null
    /**
     * The adapter reads this through a lambda at bind time, so a value set later still applies to
     * rows bound afterwards.
     */
    private var itemWidth: Int? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Items of an adapter from an earlier view are kept so that onResume puts them in the new one.
        if (displayItems == null && isAdapterInitialized) {
            // mapNotNull drops any position for which itemAt returns null.
            displayItems = (0 until adapter.itemCount).mapNotNull { adapter.itemAt(it) }
        }

        adapter = segmentControlAdapter(itemWidth = { itemWidth })
            .onSelectItem { itemId ->
                configureSelected(itemId)
            }

        recyclerView.layoutManager = LinearLayoutManager(view.context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
    }

    override fun onResume() {
        super.onResume()

        // Items are restored before the selection at the next step, because configureSelected can
        // only mark items already in the adapter.
        displayItems?.also { configureItemsWith(it) }
        displayItems = null

        selectedId?.also { configureSelected(it) }
        selectedId = null
    }

    /**
     * Replaces all current items. Before the adapter exists, the list is held until onResume, and
     * a later call overwrites the held list.
     */
    fun displayItems(items: List<SegmentControlDisplayItem>): SegmentControlFragment {
        return if (isAdapterInitialized) {
            configureItemsWith(items)
        } else {
            this.displayItems = items
            this
        }
    }

    fun onSelect(listener: (id: String) -> Unit): SegmentControlFragment {
        this.onSelect = listener
        return this
    }

    fun select(id: String): SegmentControlFragment {
        return if (isAdapterInitialized) {
            configureSelected(id)
        } else {
            selectedId = id
            this
        }
    }

    fun itemWidth(value: Int?): SegmentControlFragment {
        itemWidth = value
        return this
    }

    private val isAdapterInitialized: Boolean
        get() = ::adapter.isInitialized

    private fun configureItemsWith(items: List<SegmentControlDisplayItem>): SegmentControlFragment {
        adapter.run {
            removeAllItems()
            insertItems(items, 0)
        }
        return this
    }

    /**
     * For example, with items a, b and c where b is selected, "c" clears b and sets c, redrawing
     * only those two rows. An id that matches no item deselects every item, and the listener still
     * receives that id.
     */
    private fun configureSelected(id: String): SegmentControlFragment {
        adapter.run {
            (0 until itemCount).forEach { itemIndex ->
                val item = itemAt(itemIndex) ?: return@forEach
                val selected = item.id == id
                if (item.isSelected != selected) {
                    item.isSelected = selected
                    updateItemAt(itemIndex)
                }
            }
        }
        onSelect?.invoke(id)
        return this
    }
}

/**
 * controlWidth sets the width of each title view, 57 dp by default. When itemWidth yields a value,
 * it sets the width of the title's parent on every bind.
 */
private fun segmentControlAdapter(controlWidth: Int = dpToPx(57), itemWidth: (() -> Int?)? = null) : CollectionFragmentAdapter<SegmentControlDisplayItem, SegmentControlItemViewHolder> = object : CollectionFragmentAdapter<SegmentControlDisplayItem, SegmentControlItemViewHolder>() {
    init {
        // Taps are run through clickDelay.perform, and its delay is set to 250 ms here.
        clickDelay.delay(250L)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SegmentControlItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_segment_control, parent, false)
        val holder = SegmentControlItemViewHolder(view)
        val titleLayoutParams = holder.titleTextView.layoutParams
        titleLayoutParams.width = controlWidth
        holder.titleTextView.layoutParams = titleLayoutParams
        view.setOnClickListener {
            clickDelay.perform {
                // adapterPosition is read at click time, so the tapped item is looked up where it
                // is now. A position with no item is ignored.
                itemAt(holder.adapterPosition)?.let {
                    onSelectItem?.invoke(it.id)
                }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: SegmentControlItemViewHolder, position: Int) {
        itemAt(position)?.let {
            holder.titleTextView.text = it.titleText
            holder.titleTextView.isSelected = it.isSelected
        }
        // The parent's width is set on every bind, so a recycled row takes the current value; a
        // null result leaves the layout's width unchanged.
        itemWidth?.invoke()?.let {
            val parent = holder.titleTextView.parent as ViewGroup
            val layoutParams = parent.layoutParams
            layoutParams.width = it
            parent.layoutParams = layoutParams
        }
    }
}
