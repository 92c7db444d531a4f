package com.brinovan.accurad.raphael.events

import android.view.LayoutInflater
import android.view.ViewGroup
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ChartDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.dpToPx

/**
 * Half of 48 dp, converted to pixels. Integer division drops an odd remaining pixel, so 97 px
 * becomes 48.
 */
private fun leftOffset() = 48.dpToPx() / 2

private fun rightOffset() = 48.dpToPx() / 2

private fun chartAdapter(): CollectionFragmentAdapter<ChartDisplayItem, ChartItemViewHolder> = object : CollectionFragmentAdapter<ChartDisplayItem, ChartItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChartItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_chart_item, parent, false)
        return ChartItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChartItemViewHolder, position: Int) {
        val item: ChartDisplayItem? = itemAt(position)
        // When itemAt returns null, the holder keeps whatever it was bound to before.
        item?.let {
            holder.xTitleTextView.text = it.xTitleText
            holder.xSubtitleTextView.text = it.xSubtitleText
            holder.lineView.points(it.points)
            // Each setter invalidates its own view, so every layer redraws with the new item.
            holder.coordinatesView.coordinates(it.coordinatesToBeShown)
            holder.highlightedLineView.lines(it.highlightedLines)
            holder.selectionBoxView.lines(it.selectionBoxLines)
        }
    }
}
