package com.brinovan.accurad.raphael.settings

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.ClickDelay
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.PromptFragment

/**
 * Multiple Selector Prompt fragment (dialog)
 */
class MultipleSelectorPromptFragment : PromptFragment() {
    // User interface
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>
    private lateinit var titleTextView: TextView
    private lateinit var positiveButton: Button
    private lateinit var negativeButton: Button

    // When positive button clicked
    private var onWillTriggerPositiveAction: ((MultipleSelectorPromptFragment) -> Unit)? = null

    // Helper to avoid double or multiple taps
    private val clickDelay: ClickDelay by lazy {
        ClickDelay()
    }

    // Properties
    private val selectedIds: MutableSet<String> = mutableSetOf()
    /**
     * Single selection is the default unless isSingleSelection(false) is called.
     */
    private var isSingleSelection: Boolean = true
    private var titleText: String? = null
    private var displayItems: List<MultipleSelectorPromptDisplayItem>? = null

    /**
     * @see Fragment.onCreateView
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_multiple_selector, container, false)
    }

    /**
     * @see Fragment.onViewCreated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // User interface
        positiveButton = view.findViewById(R.id.multipleSelectorPromptPositiveButton)
        negativeButton = view.findViewById(R.id.multipleSelectorPromptNegativeButton)
        titleTextView = view.findViewById(R.id.multipleSelectorPromptTitleTextView)
        recyclerView = view.findViewById(R.id.multipleSelectorPromptRecyclerView)

        // RecyclerView
        adapter = multipleSelectorPromptAdapter().onSelectItem { id ->
            if (isSingleSelection) {
                // In single mode the set is treated as holding the one current selection. Only its
                // first ID gets cleared from the row before the set is emptied.
                val previousId = selectedIds.firstOrNull()
                if (previousId != null) {
                    // Deselect previous item from the dataset
                    val previousItem = adapter.itemWith(previousId) as? MultipleSelectorPromptDisplayItem
                    if (previousItem != null) {
                        previousItem.isSelected = false
                    }
                    // The row must be rebound after isSelected changes, or its check tint keeps
                    // the old colour.
                    adapter.updateItemWith(previousId)

                    // Remove previous item from list of selected items
                    selectedIds.clear()
                }

                // Tapping the row that is already selected leaves nothing selected: it was
                // deselected just above, and returning here skips re-adding it. For example,
                // select A, then tap A: the set ends up empty. Select A, then tap B: A is cleared
                // and B is selected.
                if (id == previousId) {
                    // Previous ID was the previous selected item so just bail, now it's deselected
                    return@onSelectItem
                }

                // Mark and update selected item
                selectedIds.add(id)

                // Update selected item in dataset
                val item = adapter.itemWith(id) as? MultipleSelectorPromptDisplayItem
                if (item != null) {
                    item.isSelected = true
                }
                adapter.updateItemWith(id)
            } else {
                if (selectedIds.contains(id)) {
                    // Remove selected item from list of selected items
                    selectedIds.remove(id)

                    // Deselect item from the dataset
                    val item = adapter.itemWith(id) as? MultipleSelectorPromptDisplayItem
                    if (item != null) {
                        item.isSelected = false
                    }
                    adapter.updateItemWith(id)
                } else {
                    // Add selected item to list of selected items
                    selectedIds.add(id)

                    // Select item in the dataset
                    val item = adapter.itemWith(id) as? MultipleSelectorPromptDisplayItem
                    if (item != null) {
                        item.isSelected = true
                    }
                    adapter.updateItemWith(id)
                }
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        // With no item animator, updateItemWith redraws the row at once instead of running a
        // change animation.
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter

        // Button click handling
        positiveButton.setOnClickListener {
            // The prompt is not dismissed here. It stays open unless the callback, which receives
            // this fragment, dismisses it.
            clickDelay.perform {
                // Execute custom positive action
                onWillTriggerPositiveAction?.invoke(this)
            }
        }
        negativeButton.setOnClickListener {
            clickDelay.perform {
                // Dismiss this prompt
                dismiss()
            }
        }
    }

    /**
     * @see Fragment.onResume
     */
    override fun onResume() {
        super.onResume()

        // Apply title text (if set)
        titleText?.apply {
            titleTextView.text = this
        }
        // Cleared once applied, so a later resume does not put this stashed title back over one
        // set directly while resumed.
        titleText = null

        // Load display items
        displayItems?.apply {
            // Add all previously selected items to set of selected IDs
            val selectedItems = filter {
                it.isSelected
            }
            // The selected set is seeded from items flagged isSelected. selectedIds() then reports
            // them even if the user never taps.
            selectedIds.addAll(selectedItems.map {
                it.id
            })

            // Load all display items
            adapter.insertItems(this, 0)

            // Clean up assigned display items
            displayItems = null
        }

        // Prompt can't be dismissed by tapping outside of it
        setCancelable(false)
    }

    /**
     * Set title
     */
    fun title(text: String): MultipleSelectorPromptFragment {
        // Set text
        if (isResumed) {
            titleTextView.text = text
        } else {
            titleText = text
        }
        return this
    }

    /**
     * Set callback for when fragment will trigger positive action (button pressed)
     */
    fun onWillTriggerPositiveAction(callback: (MultipleSelectorPromptFragment) -> Unit): MultipleSelectorPromptFragment {
        onWillTriggerPositiveAction = callback
        return this
    }

    /**
     * Set single selection
     */
    fun isSingleSelection(value: Boolean): MultipleSelectorPromptFragment {
        isSingleSelection = value
        return this
    }

    /**
     * Set display items
     */
    fun display(items: List<MultipleSelectorPromptDisplayItem>): MultipleSelectorPromptFragment {
        // Once resumed, the adapter exists and items can go in directly. Before that, they are
        // stashed and applied in onResume.
        if (isResumed) {
            // Clear the recycler view adapter
            adapter.removeAllItems()
            selectedIds.clear()

            // Add all previously selected items to set of selected IDs
            val selectedItems = items.filter {
                it.isSelected
            }
            selectedIds.addAll(selectedItems.map {
                it.id
            })

            // Add all display items
            adapter.insertItems(items, 0)
        } else {
            // Save prompt display items until the fragment is resumed
            displayItems = items
        }
        return this
    }

    /**
     * Selected IDs
     */
    fun selectedIds(): Set<String> {
        // Returns a copy, so later taps do not change a set the caller already holds.
        return selectedIds.toSet()
    }
}

/**
 * Show multiple selector prompt (as a dialog fragment)
 */
fun FragmentManager?.showMultipleSelectorPromptFragment(): MultipleSelectorPromptFragment? {
    // A null manager yields null and no fragment. show() commits asynchronously, so title() and
    // display() chained right after it take the stash path.
    return this?.run {
        val multipleSelectorPromptFragment = MultipleSelectorPromptFragment()
        multipleSelectorPromptFragment.show(this, null)
        multipleSelectorPromptFragment
    }
}

@JvmName("showMultipleSelectorPromptFragmentIn")
fun showMultipleSelectorPromptFragment(fragmentManager: FragmentManager?) = fragmentManager.showMultipleSelectorPromptFragment()

/**
 * Multiple selector prompt adapter
 */
private fun multipleSelectorPromptAdapter(): CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder> {
    return object : CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {
        init {
            // Default delay
            clickDelay.delay(250)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.cell_multiple_selector_prompt, parent, false)
            val viewHolder = MultipleSelectorPromptItemViewHolder(itemView)

            // Set up selection
            itemView.setOnClickListener {
                clickDelay.perform {
                    // The position is read at click time because a holder is reused for different
                    // rows. Rows whose item is null are ignored.
                    val item = itemAt(viewHolder.adapterPosition)
                    if (item != null) {
                        onSelectItem?.invoke(item.id)
                    }
                }
            }

            return viewHolder
        }

        override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
            val item = itemAt(position) as? MultipleSelectorPromptDisplayItem
            if (item != null && holder is MultipleSelectorPromptItemViewHolder) {
                // Bind the item onto the holder
                holder.bind(item)

                // Set top strip visibility
                holder.topStripView.visibility = if (position == 0) View.GONE else View.VISIBLE
            }
        }
    }
}

/**
 * Bind for multiple selector prompt view holder
 */
private fun MultipleSelectorPromptItemViewHolder.bind(item: MultipleSelectorPromptDisplayItem?): Boolean {
    // Returns false and leaves the holder unchanged when there is no item.
    if (item == null) return false

    // Apply values to components for this view holder
    titleTextView.text = item.titleText

    // Set check view tint
    val context = checkView.context
    if (context != null) {
        ImageViewCompat.setImageTintList(checkView, ColorStateList.valueOf(ContextCompat.getColor(context,
                if (item.isSelected) R.color.sky_blue_1 else R.color.dark_gray_1)))
    }

    return true
}
