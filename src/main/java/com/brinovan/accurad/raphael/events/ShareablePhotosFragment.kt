/*
 * Shows a horizontal strip of photos with per-cell remove buttons and an add-more control,
 * configured through chainable setters. The adapter is built on the first onViewCreated and kept
 * for the fragment's life. It is attached to each new RecyclerView and detached in onDestroyView.
 * Items given before the adapter exists wait in displayItems and load on the first resume after
 * each view creation, while later resumes only refresh visibility. A removed cell's id goes to
 * onRemovedPhoto, and taps on the add control go through clickDelay to onWillAddMore.
 */
package com.brinovan.accurad.raphael.events

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ShareablePhotosDisplayItem
import com.brinovan.accurad.raphael.shared.ClickDelay
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.dpToPx
import com.bumptech.glide.Glide

class ShareablePhotosFragment : Fragment() {

    private lateinit var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>
    private lateinit var recyclerView: RecyclerView
    private lateinit var titleTextView: TextView
    private lateinit var addControlContainer: ViewGroup
    private var customTransitAnimation: Animation? = null
    private var isAddControlShown = true
    /**
     * Read through a lambda at every bind, so changing it and then calling notifyDataSetChanged
     * updates cells already on screen.
     */
    private var areRemoveButtonsShown = true
    private var onRemovedPhoto: ((String) -> Unit)? = null
    private var onWillAddMore: ((ShareablePhotosFragment) -> Unit)? = null
    private val clickDelay = ClickDelay()
    /**
     * Setup runs on the first resume of each view only. Later resumes just refresh visibility.
     */
    private var isResumedOnce = false
    /**
     * Pending list; it is cleared once applied so a later view recreation does not reload it over
     * newer items.
     */
    private var displayItems: List<ShareablePhotosDisplayItem>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_shareable_photos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh view needs its click listener and pending items again, so the first-resume setup
        // must run once more.
        isResumedOnce = false

        this.titleTextView = view.findViewById(R.id.shareablePhotosTitleTextView)
        this.recyclerView = view.findViewById(R.id.shareablePhotosRecyclerView)
        this.addControlContainer = view.findViewById(R.id.shareablePhotosAddControlContainer)

        recyclerView.isFocusable = false
        recyclerView.isFocusableInTouchMode = false

        // The pair is (width, height): each cell is 121 dp wide and as tall as the list.
        val imageSize = Pair(dpToPx(121), ViewGroup.LayoutParams.MATCH_PARENT)
        val layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        val divider = DividerItemDecoration(view.context, DividerItemDecoration.HORIZONTAL).apply {
            ContextCompat.getDrawable(view.context, R.drawable.photo_cell_divider)?.let { setDrawable(it) }
        }
        // The adapter survives view destruction, so it is built once and keeps its items across
        // recreated views.
        if (!isAdapterInitialized()) {
            this.adapter = shareablePhotosAdapter(imageSize) { areRemoveButtonsShown }.onRemovedItem {
                onRemovedPhoto?.invoke(it)
            }
        }

        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(divider)
        // Without an item animator, removals and full refreshes show at once.
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
    }

    override fun onDestroyView() {
        // Detaching lets the longer-lived adapter drop its link to the destroyed RecyclerView.
        recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        if (isResumedOnce) {
            updateVisibility()
            return
        }

        isResumedOnce = true

        addControlContainer.setOnClickListener(null)
        addControlContainer.setOnClickListener {
            clickDelay.perform { onWillAddMore?.invoke(this@ShareablePhotosFragment) }
        }

        // Replaces rather than appends: existing items are cleared before the pending list is
        // inserted at index 0.
        displayItems?.let { items ->
            adapter.removeAllItems()
            adapter.insertItems(items, 0)
        }
        displayItems = null

        updateVisibility()
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return customTransitAnimation ?: super.onCreateAnimation(
            transit, enter, nextAnim
        )
    }

    fun displayItems(list: List<ShareablePhotosDisplayItem>): ShareablePhotosFragment {
        if (!isAdapterInitialized()) {
            // Kept until the adapter exists and applied on the first resume
            this.displayItems = list
            return this
        }

        // Once an adapter exists, the list is swapped in right away, even if the fragment is not
        // resumed.
        adapter.removeAllItems()
        adapter.insertItems(list, 0)

        return this
    }

    fun onWillAddMore(callback: (ShareablePhotosFragment) -> Unit): ShareablePhotosFragment {
        this.onWillAddMore = callback
        return this
    }

    fun onRemovedPhoto(callback: (String) -> Unit): ShareablePhotosFragment {
        this.onRemovedPhoto = callback
        return this
    }

    fun customTransit(animation: Animation): ShareablePhotosFragment {
        this.customTransitAnimation = animation
        return this
    }

    fun hideRemoveButtons(): ShareablePhotosFragment {
        this.areRemoveButtonsShown = false
        return this.updateVisibility()
    }

    fun hideAddControl(): ShareablePhotosFragment {
        this.isAddControlShown = false
        return this.updateVisibility()
    }

    private fun isAdapterInitialized(): Boolean {
        return this::adapter.isInitialized
    }

    private fun updateVisibility(): ShareablePhotosFragment {
        // Skipped until resumed, and onResume calls this again. notifyDataSetChanged rebinds every
        // cell so each one rereads the remove-button flag.
        if (!isResumed) return this

        addControlContainer.visibility = if (isAddControlShown) View.VISIBLE else View.GONE
        adapter.notifyDataSetChanged()

        return this
    }
}

/**
 * Builds the photo adapter. When photoSize is given, every inflated cell gets that size, and
 * isRemoveButtonShown is evaluated on each bind rather than captured once.
 */
private fun shareablePhotosAdapter(photoSize: Pair<Int, Int>? = null, isRemoveButtonShown: (() -> Boolean)? = null):
        CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder> {
    return object : CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_photo, parent, false)
            photoSize?.let {
                with(view.layoutParams) {
                    width = it.first
                    height = it.second
                    view.layoutParams = this
                }
            }
            val viewHolder = PhotoCellItemViewHolder(view)
            viewHolder.removeButton.setOnClickListener {
                clickDelay.perform {
                    // The position is read at click time because holders are recycled. When
                    // removeItemAt returns an item, its id goes to onRemovedItem.
                    val position = viewHolder.adapterPosition
                    removeItemAt(position)?.run { onRemovedItem?.invoke(id) }
                }
            }
            return viewHolder
        }

        override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
            val item = itemAt(position)
            // Holders or items of other types are left unbound.
            if (holder is PhotoCellItemViewHolder && item is ShareablePhotosDisplayItem) {
                holder.imageView.context?.let {
                    // Glide loads the item's path parsed as a Uri, using the image view's own
                    // context.
                    Glide.with(it).load(Uri.parse(item.path)).into(holder.imageView)
                }
                isRemoveButtonShown?.let {
                    holder.removeButton.visibility = if (it()) View.VISIBLE else View.GONE
                }
            }
        }
    }
}

/**
 * Builds a FrameLayout carrying the fixed shareablePhotosFragmentContainer id, matching its
 * parent's width and wrapping its height.
 */
fun shareablePhotosFrameLayout(context: Context): FrameLayout {
    return FrameLayout(context).apply {
        id = R.id.shareablePhotosFragmentContainer
        layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }
}
