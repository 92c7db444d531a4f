/*
 * Draws the chart points handed in through points(). Points whose group id does not parse as an
 * integer are sorted and joined, one polyline per group, with a gray stroke. Points whose group id
 * does parse as an integer are drawn afterwards as small white dots. Coordinates are used directly
 * as pixel positions inside the view, and each new list triggers a redraw.
 */
package com.brinovan.accurad.raphael.events

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ChartPoint
import com.brinovan.accurad.raphael.shared.dpToPx

class ChartLineView : View {
    /**
     * Stroke paint for the connecting lines: 2dp wide, with rounded caps and joins so that corners
     * between segments look smooth.
     */
    private val paint = Paint()
    /**
     * Fill paint for the 3dp-radius dots drawn for integer group ids.
     */
    private val ptPaint = Paint()
    private var points = listOf<ChartPoint>()
    /**
     * One Path is reused for every group; it is reset before and after each group so that segments
     * never carry over into the next group.
     */
    private val path = Path()

    /**
     * All three constructors repeat the same paint setup, so a style change must be made in each
     * of them.
     */
    constructor(context: Context) : super(context) {
        paint.color = context.getColor(R.color.gray_1)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dpToPx(2).toFloat()
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        clipToOutline = false

        ptPaint.strokeWidth = dpToPx(2).toFloat()
        ptPaint.isAntiAlias = true
        ptPaint.strokeCap = Paint.Cap.ROUND
        ptPaint.strokeJoin = Paint.Join.ROUND
        ptPaint.style = Paint.Style.FILL
        ptPaint.color = Color.WHITE
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        paint.color = context.getColor(R.color.gray_1)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dpToPx(2).toFloat()
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        clipToOutline = false

        ptPaint.strokeWidth = dpToPx(2).toFloat()
        ptPaint.isAntiAlias = true
        ptPaint.strokeCap = Paint.Cap.ROUND
        ptPaint.strokeJoin = Paint.Join.ROUND
        ptPaint.style = Paint.Style.FILL
        ptPaint.color = Color.WHITE
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        paint.color = context.getColor(R.color.gray_1)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dpToPx(2).toFloat()
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        clipToOutline = false

        ptPaint.strokeWidth = dpToPx(2).toFloat()
        ptPaint.isAntiAlias = true
        ptPaint.strokeCap = Paint.Cap.ROUND
        ptPaint.strokeJoin = Paint.Join.ROUND
        ptPaint.style = Paint.Style.FILL
        ptPaint.color = Color.WHITE
    }

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return
        // movedTo records whether the current group's path has its starting point yet; idx counts
        // the lineTo calls made after that point.
        var movedTo: Boolean
        var idx: Int
        // Points with a non-numeric group id are connected into one line per group
        this.points.filter { it.lineGroupId.toIntOrNull() == null }
            .sortedWith(compareBy<ChartPoint> { it.lineGroupId }.thenBy { it.x }).groupBy { it.lineGroupId }
            .forEach { (key, value) ->
                path.reset()
                // points without a group id are not connected
                if (key.isNotEmpty()) {
                    movedTo = false
                    idx = 0
                    // Points arrive sorted by x within their group, so the line runs left to
                    // right: for x values 5, 1 and 3 the path goes 1, then 3, then 5, and idx ends
                    // at 2.
                    value.forEachIndexed { _, chartPoint ->
                        if (!movedTo) {
                            movedTo = true
                            path.moveTo(chartPoint.x.toFloat(), chartPoint.y.toFloat())
                        } else {
                            idx++
                            path.lineTo(chartPoint.x.toFloat(), chartPoint.y.toFloat())
                        }
                    }
                    // Only groups with two or more points are stroked; a lone point leaves idx at
                    // 0 and draws nothing.
                    if (idx > 0) canvas.drawPath(path, paint)
                    path.reset()
                }
            }

        // Points with a numeric group id are drawn as single dots
        this.points.filter { it.lineGroupId.toIntOrNull() != null }
            .forEach {
                path.moveTo(it.x.toFloat(), it.y.toFloat())
                // Dots are drawn after all lines, so they sit on top of any line that passes
                // through them.
                canvas.drawCircle(
                    it.x.toFloat(),
                    it.y.toFloat(),
                    dpToPx(3).toFloat(),
                    ptPaint
                )
            }


        path.reset()
    }

    /**
     * Replaces the whole point list rather than adding to it, schedules a redraw, and returns the
     * view so that calls can be chained.
     */
    fun points(list: List<ChartPoint>): ChartLineView {
        this.points = list
        this.invalidate()
        return this
    }
}
