/*
 * Shows a list of index titles and reports each tapped title, paired with this fragment, to a
 * registered callback. Items passed in before the view exists wait in displayItems and are applied
 * on the next onResume. Items passed in later replace the adapter's contents at once. Both public
 * setters return the fragment, so calls can be chained.
 */
package com.brinovan.accurad.raphael.shared

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.models.ListIndexCellDisplayItem

class ListIndexesFragment : CollectionFragment() {

    /**
     * The pending list is kept only until the adapter exists, and onResume clears it after
     * applying it.
     */
    private var displayItems: List<ListIndexCellDisplayItem>? = null
    
    private var onSelectIndex: ((item: Pair<ListIndexesFragment, String>) -> Unit)? = null
    private lateinit var adapter: CollectionFragmentAdapter<ListIndexCellDisplayItem, ListIndexCellItemViewHolder>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The callback is read at tap time, so one registered after the view is created still
        // receives selections.
        adapter = listIndexesAdapter().onSelect {
            onSelectIndex?.invoke(
                this to it.titleText
            )
        }

        recyclerView.apply {
            itemAnimator = null
            layoutManager = LinearLayoutManager(view.context)
            adapter = this@ListIndexesFragment.adapter
        }
    }

    override fun onResume() {
        super.onResume()
        
        displayItems?.run {
            configureItemsWith(this)
            this@ListIndexesFragment.displayItems = null
        }
    }

    fun onSelectIndex(callback: (item: Pair<ListIndexesFragment, String>) -> Unit)
        = apply {
            onSelectIndex = callback
        }

    fun displayItems(list: List<ListIndexCellDisplayItem>)
        = apply {
            // The adapter is created in onViewCreated, so before that point the list can only be
            // stored.
            if (isAdapterInitialized()) {
                configureItemsWith(list)
            }
            else {
                displayItems = list
            }
        }

    private fun configureItemsWith(items: List<ListIndexCellDisplayItem>): ListIndexesFragment
        = apply {
            if (!isAdapterInitialized()) {
                return this
            }

            adapter.apply {
                // Clearing before inserting at position 0 makes the adapter hold exactly the new
                // list, in its given order.
                removeAllItems()
                insertItems(items, 0)
            }
        }

    private fun isAdapterInitialized()
        = ::adapter.isInitialized
}
