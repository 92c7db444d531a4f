/*
 * Builds an anonymous RecyclerView adapter for alarm rows on top of CollectionFragmentAdapter.
 * Each row inflates cell_alarm_list into an AlarmListCellItemViewHolder. A tap goes through the
 * shared clickDelay and reports the tapped item's id to onSelectItem. Binding copies texts,
 * images, top and bottom margins and selected states from an AlarmListCellItem. Any other item or
 * holder type is bound with nothing.
 */
package com.brinovan.accurad.raphael.events

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder

fun alarmListFragmentAdapter(items: MutableList<CollectionItem> = mutableListOf()) = object: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>(items) {
    init {
        // Sets clickDelay to 1000 ms before any holder exists, so every row's click listener uses
        // this value.
        clickDelay.delay(1000L)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_alarm_list, parent, false)
        val holder = AlarmListCellItemViewHolder(view)

        view.setOnClickListener {
            clickDelay.perform {
                // The position is read when the tap happens, not when the holder is built, so it
                // follows later inserts and removals. When itemAt returns null, onSelectItem is
                // not called.
                itemAt(holder.adapterPosition)?.also { item ->
                    onSelectItem?.invoke(item.id)
                }
            }
        }

        return holder
    }

    override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
        // Both checks must pass. A recycled holder given a different item type keeps its old
        // content.
        itemAt(position)?.also { item ->
            if (holder is AlarmListCellItemViewHolder && item is AlarmListCellItem) {
                holder.timeTextView.text = item.timeText
                holder.typeTextView.text = item.typeText
                holder.valueTextView.text = item.valueText
                holder.unitTextView.text = item.unitText
                // A null resource becomes 0, which clears the image instead of leaving the
                // previous row's image.
                holder.leftSubviewBackgroundView.setImageResource(item.leftSubviewBackgroundViewImageResource ?: 0)

                // These casts require both subviews to sit directly in a ConstraintLayout, or a
                // ClassCastException is thrown.
                val leftSubviewLayoutParams = holder.leftSubview.layoutParams as ConstraintLayout.LayoutParams
                val rightSubviewLayoutParams = holder.rightSubview.layoutParams as ConstraintLayout.LayoutParams

                leftSubviewLayoutParams.topMargin = item.leftSubviewTopMargin
                rightSubviewLayoutParams.topMargin = item.rightSubviewTopMargin
                leftSubviewLayoutParams.bottomMargin = item.leftSubviewBottomMargin

                // Assigning the params back makes the view request a new layout, so the changed
                // margins take effect during this bind.
                holder.leftSubview.layoutParams = leftSubviewLayoutParams
                holder.rightSubview.layoutParams = rightSubviewLayoutParams

                holder.bookmarkButton.isSelected = item.isBookmarked
                holder.reachbackButton.isSelected = item.isSent

                // A null colour becomes 0, which removes the background.
                holder.topStripView.setBackgroundResource(item.topStripColor ?: 0)
                holder.iconImageView.setImageResource(item.iconResourceId ?: 0)
            }
        }
    }
}
