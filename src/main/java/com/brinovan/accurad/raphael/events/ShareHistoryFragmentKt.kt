/*
 * Builds the adapter for the share history list, which draws three kinds of rows. Section headers
 * and cells come from fixed layouts, while the top-most header's holder is made and bound by the
 * factory pair the fragment stores on the adapter. getItemViewType picks the row kind from the
 * item's class, onCreateViewHolder makes the matching holder, and onBindViewHolder fills it only
 * when holder and item types agree.
 */
package com.brinovan.accurad.raphael.events

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ShareHistoryCellDisplayItem
import com.brinovan.accurad.raphael.models.ShareHistoryDisplayItem
import com.brinovan.accurad.raphael.models.ShareHistoryHeaderViewDisplayItem
import com.brinovan.accurad.raphael.models.ShareHistoryTopMostHeaderDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter

internal fun shareHistoryAdapter(): CollectionFragmentAdapter<ShareHistoryDisplayItem, ShareHistoryViewHolder> = object : CollectionFragmentAdapter<ShareHistoryDisplayItem, ShareHistoryViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // Any item that is neither header type, including no item at the position, is drawn as a
        // cell.
        return when (itemAt(position)) {
            is ShareHistoryHeaderViewDisplayItem -> SHARE_HISTORY_HEADER_ITEM_VIEW_TYPE
            is ShareHistoryTopMostHeaderDisplayItem -> SHARE_HISTORY_TOP_MOST_HEADER_ITEM_VIEW_TYPE
            else -> SHARE_HISTORY_CELL_ITEM_VIEW_TYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareHistoryViewHolder {
        val holder = when (viewType) {
            SHARE_HISTORY_HEADER_ITEM_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_share_history_header, parent, false)

                ShareHistoryHeaderViewHolder(view)
            }
            SHARE_HISTORY_TOP_MOST_HEADER_ITEM_VIEW_TYPE -> {
                // This throws if the fragment has not set topMostHeaderInfo before a top-most
                // header row is created.
                topMostHeaderInfo!!.let { factory -> factory.first(parent) }
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_share_history, parent, false)

                ShareHistoryCellViewHolder(view).apply {
                    view.setOnClickListener {
                        clickDelay.perform {
                            // The position is read at click time, so a moved row reports its
                            // current item. If no item is found there, no callback fires.
                            itemAt(adapterPosition)?.let {
                                onSelectItem?.invoke(it.id)
                            }
                        }
                    }
                }
            }
        }

        return holder
    }

    override fun onBindViewHolder(holder: ShareHistoryViewHolder, position: Int) {

        val item = itemAt(position)

        // A holder and an item of mismatched types are left unbound.
        when {
            holder is ShareHistoryCellViewHolder && item is ShareHistoryCellDisplayItem -> {
                holder.apply {
                    dateTextView.text = item.dateText
                    recipientTextView.text = item.recipientText

                    // GONE rather than INVISIBLE makes a hidden icon take up no space in the row.
                    cameraIcon.visibility = if (item.hasPhotosIcon) View.VISIBLE else View.GONE
                    planeIcon.visibility = if (item.hasPlaneIcon) View.VISIBLE else View.GONE
                    notesIcon.visibility =  if (item.hasNotesIcon) View.VISIBLE else View.GONE
                }
            }
            holder is ShareHistoryHeaderViewHolder && item is ShareHistoryHeaderViewDisplayItem -> {
                holder.apply {
                    titleTextView.text = item.titleText
                    dateTextView.text = item.dateText
                    recipientTextView.text = item.recipientText
                }
            }
            item is ShareHistoryTopMostHeaderDisplayItem -> {
                topMostHeaderInfo!!.let { factory -> factory.second(holder) }
            }
        }
    }
}

/**
 * The three values must stay distinct, because onCreateViewHolder matches view types against them.
 */
private const val SHARE_HISTORY_HEADER_ITEM_VIEW_TYPE = 4000
private const val SHARE_HISTORY_CELL_ITEM_VIEW_TYPE = 4001
private const val SHARE_HISTORY_TOP_MOST_HEADER_ITEM_VIEW_TYPE = 4002
