/*
 * Holds one chart cell's text views and chart layers, each looked up by id once when the holder is
 * built. The selection box reuses the highlighted-lines view type, and init gives it a gray color
 * and rounded corners.
 */
package com.brinovan.accurad.raphael.events

import android.view.View
import android.widget.TextView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.dpToPx

class ChartItemViewHolder(view: View) : CollectionItemViewHolder(view) {

    val xTitleTextView: TextView = view.findViewById(R.id.chartCellXTitleTextView)

    val xSubtitleTextView: TextView = view.findViewById(R.id.chartCellXSubtitleTextView)

    val lineView: ChartLineView = view.findViewById(R.id.chartCellLineView)

    val coordinatesView: ChartCoordinatesView = view.findViewById(R.id.chartCellCoordinatesView)

    val highlightedLineView: ChartHighlightedLinesView = view.findViewById(R.id.charCellHighlightedLineView)

    val selectionBoxView: ChartHighlightedLinesView = view.findViewById(R.id.chartCellSelectionBoxView)

    /**
     * Runs after all property initializers, so selectionBoxView is already found here.
     */
    init {
        selectionBoxView
            .highlightColor(R.color.gray_2)
            .addCornerPathEffect(5.dpToPx())
    }

}
