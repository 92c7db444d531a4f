/*
 * Shows a share history list in a RecyclerView and lets the host set it up through chained calls
 * that each return the fragment. onViewCreated builds the adapter from shareHistoryAdapter and
 * routes cell selection to the onWillViewDetail callback, passing the fragment and the chosen id.
 * The adapter exists only after the view is created, so addTopMostHeader stores its header until
 * then and onResume inserts it at position 0. displayItems has no such deferral and needs the
 * adapter already built.
 */
package com.brinovan.accurad.raphael.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ShareHistoryDisplayItem
import com.brinovan.accurad.raphael.models.ShareHistoryTopMostHeaderDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter

class ShareHistoryFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: CollectionFragmentAdapter<ShareHistoryDisplayItem, ShareHistoryViewHolder>

    private var onWillViewDetail: ((Pair<ShareHistoryFragment, String>) -> Unit)? = null
    /**
     * Holds the header key, the holder factory and the bind callback. It is only stored when
     * addTopMostHeader runs before the adapter exists.
     */
    private var topMostHeaderInfo: Triple<String, (ViewGroup) -> ShareHistoryViewHolder, (ShareHistoryViewHolder) -> Unit>? = null
    private var displayItems: MutableList<ShareHistoryDisplayItem>? = mutableListOf()
    /**
     * The layout manager reads this flag each time it is asked, so enableScrolling and
     * disableScrolling take effect without rebuilding the list.
     */
    private var canScroll = true

    companion object {
        @JvmStatic
        fun newInstance(): ShareHistoryFragment {
            return ShareHistoryFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_share_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.shareHistoryRecyclerView)

        val layoutManager = object : LinearLayoutManager(view.context) {
            override fun canScrollVertically(): Boolean = canScroll
        }

        adapter = shareHistoryAdapter()
            .onSelectItem { sharedId ->
                onWillViewDetail?.invoke(Pair(this, sharedId))
            }

        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        // With no item animator, the remove and insert steps in updateDisplayItemsWith appear
        // without animation.
        recyclerView.itemAnimator = null
    }

    override fun onResume() {
        super.onResume()

        // The insert is skipped when the adapter already holds an item with the header key, so a
        // later resume does not add a second header row.
        topMostHeaderInfo?.let {
            adapter.topMostHeaderInfo = Pair(it.second, it.third)
            if (adapter.itemWith(it.first) == null) {
                adapter.insert(ShareHistoryTopMostHeaderDisplayItem(it.first), 0)
            }
        }
    }

    fun displayItems(items: List<ShareHistoryDisplayItem>): ShareHistoryFragment = this.apply {
        displayItems?.removeAll { true }
        displayItems?.addAll(items)

        updateDisplayItemsWith(items)
    }

    fun addTopMostHeader(header: Triple<String, (ViewGroup) -> ShareHistoryViewHolder, (ShareHistoryViewHolder) -> Unit>)
            : ShareHistoryFragment = this.apply {

        if (!isAdapterInitialized()) {
            topMostHeaderInfo = header
            return@apply
        }

        // The factory pair must be set before the header row is inserted, because the adapter's
        // onCreateViewHolder reads it for that row.
        adapter.topMostHeaderInfo = Pair(header.second, header.third)

        // Removing first keeps a single header row for this key when the method is called again.
        adapter.removeItemWith(header.first)
        adapter.insert(ShareHistoryTopMostHeaderDisplayItem(header.first), 0)
    }

    fun enableScrolling(): ShareHistoryFragment = this.apply { canScroll = true }

    fun disableScrolling(): ShareHistoryFragment = this.apply { canScroll = false }

    fun onWillViewDetail(block: (Pair<ShareHistoryFragment, String>) -> Unit)
            : ShareHistoryFragment = this.apply {
        onWillViewDetail = block
    }

    private fun isAdapterInitialized(): Boolean = ::adapter.isInitialized

    private fun updateDisplayItemsWith(items: List<ShareHistoryDisplayItem>)
            : ShareHistoryFragment = this.apply {

        // The replacement is anchored on the last top-most header row, so those headers stay and
        // only the rows after that point are replaced.
        val insertionPoint = adapter.lastIndexOfItemWith { item ->
            item is ShareHistoryTopMostHeaderDisplayItem
        }

        adapter.removeAllItemsAfter(insertionPoint)
        adapter.insertItems(items, insertionPoint)
    }
}
