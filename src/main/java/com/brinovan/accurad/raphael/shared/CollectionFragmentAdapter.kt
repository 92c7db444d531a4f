/*
 * Keeps a mutable list of CollectionItem subclasses as the data behind a RecyclerView, where
 * adapter position equals list index. Each change edits the list first and then sends the matching
 * notify call. Most changing methods return the new item count. Lookups by id scan from the end,
 * while removal by id takes the first match. Selection and removal callbacks are set through
 * chainable setters and kept in protected fields for subclasses.
 */
package com.brinovan.accurad.raphael.shared

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class CollectionFragmentAdapter<ItemType : CollectionItem,
        ViewHolder : CollectionItemViewHolder>(private val displayItems: MutableList<ItemType> = mutableListOf()) : RecyclerView.Adapter<ViewHolder>() {

    protected var onSelect: ((ItemType) -> Unit)? = null
    protected var onSelectItem: ((String) -> Unit)? = null
    protected var onRemovedItem: ((String) -> Unit)? = null
    protected var clickDelay = ClickDelay()
    var topMostHeaderInfo: Pair<((parent: ViewGroup) -> ViewHolder), ((headerView: ViewHolder) -> Unit)>? = null

    /**
     * Ids follow position, so an item's id shifts when earlier items are inserted or removed.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getItemCount() = displayItems.size

    /**
     * Any out-of-range position gives null, including the -1 that lastIndexOfItemWith returns on
     * no match, so itemWith yields null for an unknown id.
     */
    fun itemAt(position: Int): ItemType? {
        return if (!(0 until itemCount).contains(position)) null
        else displayItems[position]
    }

    fun itemWith(id: String): ItemType? = itemAt(lastIndexOfItemWith { item -> item.id == id })

    /**
     * Walks backwards, so the last match wins among duplicates; after previous(), nextIndex() is
     * the index of the element just returned, e.g. a match on the last of 3 items returns 2.
     */
    fun lastIndexOfItemWith(predicate: (ItemType) -> Boolean): Int {
        val iterator = displayItems.listIterator(displayItems.size)
        while (iterator.hasPrevious()) {
            val item = iterator.previous()
            if (predicate(item)) {
                return iterator.nextIndex()
            }
        }
        return -1
    }

    fun insert(item: ItemType, index: Int) = insertItems(listOf(item), index)

    /**
     * Inserts after index, not at it: with 5 items, index 2 places the new items at 3, index 5 or
     * more appends, and -1 puts them first; an empty list always starts at 0.
     */
    fun insertItems(items: List<ItemType>, index: Int): Int {
        val targetIndex: Int = if (displayItems.isEmpty()) {
            0
        } else if (index >= displayItems.size) {
            displayItems.size
        } else {
            index + 1
        }
        displayItems.addAll(targetIndex, items)
        notifyItemRangeInserted(targetIndex, items.size)
        return itemCount
    }

    fun removeItemAt(position: Int): ItemType? {
        val item: ItemType?
        if ((0 until itemCount).contains(position)) {
            item = displayItems.removeAt(position).also { notifyItemRemoved(position) }
        } else {
            item = null
        }
        return item
    }

    fun removeItemWith(id: String): Int {
        // A missing id gives -1, which removeItemAt ignores.
        removeItemAt(displayItems.indexOfFirst { item -> item.id == id })
        return itemCount
    }

    fun removeAllItems(): Int {
        displayItems.removeAll { true }
        notifyDataSetChanged()
        return itemCount
    }

    /**
     * Keeps items 0 through index: with 5 items and index 1, items 2 to 4 go and one
     * notifyItemRangeRemoved(2, 3) is sent; an out-of-range or last index changes nothing.
     */
    fun removeAllItemsAfter(index: Int): Int {
        val currentItemCount: Int = itemCount
        return if (!(0 until currentItemCount).contains(index)) {
            currentItemCount
        } else {
            val beginIndex = index + 1
            if (beginIndex < currentItemCount) {
                val removedCount = currentItemCount - 1 - index
                val keepIndexRange = 0 until beginIndex
                val keepItems = displayItems.filterIndexed { i, _ ->
                    keepIndexRange.contains(i)
                }
                displayItems.clear()
                displayItems.addAll(keepItems)
                notifyItemRangeRemoved(beginIndex, removedCount)
            }
            itemCount
        }
    }

    /**
     * Only triggers a rebind; the item must already hold its new values.
     */
    fun updateItemAt(position: Int): Boolean {
        return if (!(0 until itemCount).contains(position)) false
        else {
            notifyItemChanged(position)
            true
        }
    }

    fun updateItemWith(id: String): Boolean {
        val i = lastIndexOfItemWith { item -> item.id == id }
        return if (i >= 0) {
            notifyItemChanged(i)
            true
        } else false
    }

    fun onSelect(callback: ((ItemType) -> Unit)): CollectionFragmentAdapter<ItemType, ViewHolder> {
        onSelect = callback
        return this
    }

    fun onSelectItem(callback: ((String) -> Unit)): CollectionFragmentAdapter<ItemType, ViewHolder> {
        onSelectItem = callback
        return this
    }

    fun onRemovedItem(callback: ((String) -> Unit)): CollectionFragmentAdapter<ItemType, ViewHolder> {
        onRemovedItem = callback
        return this
    }
}
