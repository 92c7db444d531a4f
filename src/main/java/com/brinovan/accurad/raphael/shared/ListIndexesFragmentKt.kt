/*
 * Builds the adapter for list index cells. Each cell is inflated from cell_list_index and shows
 * its item's title. A tap on the whole cell hands that item to the adapter's onSelect.
 */
package com.brinovan.accurad.raphael.shared

import android.view.LayoutInflater
import android.view.ViewGroup
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ListIndexCellDisplayItem

internal fun listIndexesAdapter(): CollectionFragmentAdapter<ListIndexCellDisplayItem, ListIndexCellItemViewHolder> {
    return object : CollectionFragmentAdapter<ListIndexCellDisplayItem, ListIndexCellItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.cell_list_index,
                    parent,
                    false
                )
                .let {
                    ListIndexCellItemViewHolder(it).apply {
                        it.setOnClickListener {
                            // The position is read when the tap happens, not when the holder is
                            // created, because holders are reused for other rows. If itemAt gives
                            // null, the tap does nothing.
                            itemAt(adapterPosition)?.run {
                                onSelect?.invoke(this)
                            }
                        }
                    }
                }

        override fun onBindViewHolder(holder: ListIndexCellItemViewHolder, position: Int) {
            itemAt(position).also {
                holder.titleTextView.text = it?.titleText
            }
        }
    }
}
