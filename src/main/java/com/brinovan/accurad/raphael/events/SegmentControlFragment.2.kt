package com.brinovan.accurad.raphael.events

import android.view.LayoutInflater
import android.view.ViewGroup
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.SegmentControlDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.dpToPx

/**
 * Title width defaults to 57 dp; itemWidth, when given, sizes each cell's container instead.
 */
private fun segmentControlAdapter(controlWidth: Int = dpToPx(57), itemWidth: (() -> Int?)? = null) : CollectionFragmentAdapter<SegmentControlDisplayItem, SegmentControlItemViewHolder> = object : CollectionFragmentAdapter<SegmentControlDisplayItem, SegmentControlItemViewHolder>() {
    init {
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
                // Position is read at click time because holders are recycled; if itemAt finds no
                // item, the click is ignored.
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
        // Runs on every bind, so the width can change between binds; a null result keeps the
        // container's current width.
        itemWidth?.invoke()?.let {
            val parent = holder.titleTextView.parent as ViewGroup
            val layoutParams = parent.layoutParams
            layoutParams.width = it
            parent.layoutParams = layoutParams
        }
    }
}
