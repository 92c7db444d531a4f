/*
 * Turns a rectangle drawn on the graph into a GraphSelectionBox and applies it. Any group
 * selection and previous box are cleared first. The rectangle's left and right x values become
 * timestamps through xToSelectedBoxTimestamp, using the graph's minimum timestamp, item width and
 * timestamp per segment. The new box then goes to the two injected callbacks, which show
 * coordinate views and highlight lines.
 */
package com.brinovan.accurad.events

import android.graphics.RectF
import com.brinovan.accurad.models.GraphSelectionBox
import com.brinovan.accurad.models.xToSelectedBoxTimestamp
import kotlin.jvm.internal.Ref

class SelectBoxFromRect internal constructor(
    private val graphSelectionBox: Ref.ObjectRef<GraphSelectionBox?>,
    private val shouldShowAllCoordinateViews: Ref.BooleanRef,
    private val minTimestamp: Long,
    private val itemWidth: Int,
    private val timestampPerSegment: Long,
    private val showCoordinateViewsUsing: (GraphSelectionBox) -> Unit,
    private val highlightLinesUsing: (GraphSelectionBox) -> Unit
) : (RectF) -> Unit {
    override fun invoke(rect: RectF) {
        selectedAlarmGroupId = null
        graphSelectionBox.element = null
        // Unlike a group selection, a drawn box does not turn on all coordinate views.
        shouldShowAllCoordinateViews.element = false
        // Horizontal edges of the drawn rectangle become timestamps; vertical edges are kept as-is
        graphSelectionBox.element = rect.let {
            GraphSelectionBox(
                xToSelectedBoxTimestamp(
                    rect.left.toDouble(),
                    minTimestamp,
                    itemWidth.toDouble(),
                    timestampPerSegment
                ),
                xToSelectedBoxTimestamp(
                    rect.right.toDouble(),
                    minTimestamp,
                    itemWidth.toDouble(),
                    timestampPerSegment
                ),
                it.top.toDouble(),
                it.bottom.toDouble()
            )
        }
        // The box was just assigned a non-null value, so both callbacks always run, coordinate
        // views first.
        graphSelectionBox.element?.let {
            showCoordinateViewsUsing.invoke(it)
            highlightLinesUsing.invoke(it)
        }
    }
}
