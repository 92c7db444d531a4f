/*
 * Strokes one or more polylines over a chart in a single highlight color. lines() stores the point
 * lists and asks for a redraw. onDraw rebuilds one reused Path per list, joining its points in
 * order, and strokes each with the shared Paint. highlightColor() and addCornerPathEffect() adjust
 * that Paint and return the view for chaining.
 */
package com.brinovan.accurad.raphael.events

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ChartPoint
import com.brinovan.accurad.raphael.shared.dpToPx

class ChartHighlightedLinesView : View {

    private val paint = Paint()
    private var lines = listOf<List<ChartPoint>>()
    private val path = Path()
    /**
     * Holds a color resource id, not a color. It is set before any constructor body runs, so the
     * constructors can resolve it.
     */
    private var highlightColorResource = R.color.sky_blue_1

    /**
     * The three constructors repeat the same Paint setup, so any edit must be made in each one.
     */
    constructor(context: Context?) : super(context) {
        paint.color = this.context.getColor(highlightColorResource)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2.dpToPx().toFloat()
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        clipToOutline = false
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        paint.color = this.context.getColor(highlightColorResource)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2.dpToPx().toFloat()
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        clipToOutline = false
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        paint.color = this.context.getColor(highlightColorResource)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2.dpToPx().toFloat()
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        clipToOutline = false
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.apply {
            lines.forEach {
                // Reset for each list so every polyline starts fresh. For [(0,0),(10,5),(20,0)]
                // this gives moveTo(0,0), lineTo(10,5), lineTo(20,0), then one stroke.
                path.reset()
                it.forEachIndexed { index, point ->
                    if (index == 0) {
                        path.moveTo(point.x.toFloat(), point.y.toFloat())
                    } else {
                        path.lineTo(point.x.toFloat(), point.y.toFloat())
                    }
                }
                drawPath(path, paint)
            }
            // Leaves the Path empty between draws.
            path.reset()
        }
    }

    fun lines(list: List<List<ChartPoint>>): ChartHighlightedLinesView {
        lines = list
        invalidate()
        return this
    }

    /**
     * Takes a resource id and updates the Paint at once, but it does not call invalidate, so the
     * new color appears only on the next redraw.
     */
    fun highlightColor(color: Int): ChartHighlightedLinesView {
        this.highlightColorResource = color
        paint.color = context.getColor(color)
        return this
    }

    /**
     * The radius rounds the corners where segments meet, for every line this view strokes.
     */
    fun addCornerPathEffect(radius: Int): ChartHighlightedLinesView {
        val effect = CornerPathEffect(radius.toFloat())
        paint.pathEffect = effect
        return this
    }

}
