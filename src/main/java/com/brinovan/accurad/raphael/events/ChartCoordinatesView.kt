/*
 * Draws a marker at each chart point: a white filled dot with a ring in the point's own color.
 * coordinates() swaps in a new list and asks for a redraw. onDraw walks that list with one shared
 * Paint, switching its style and color for each circle. Points without a color resource are
 * skipped.
 */
package com.brinovan.accurad.raphael.events

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.brinovan.accurad.raphael.models.ChartPoint
import com.brinovan.accurad.raphael.shared.dpToPx

class ChartCoordinatesView : View {

    /**
     * Shared by both circles of every marker, so onDraw must set style and color before each
     * drawCircle.
     */
    private val paint = Paint()

    /**
     * Replaced whole by coordinates(), and starts empty, so nothing is drawn until points arrive.
     */
    private var points = listOf<ChartPoint>()

    /**
     * All three constructors apply the same stroke setup, so a change here must be repeated in the
     * other two.
     */
    constructor(context: Context?) : super(context) {
        paint.strokeWidth = 2.dpToPx().toFloat()
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        clipToOutline = false
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        paint.strokeWidth = 2.dpToPx().toFloat()
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        clipToOutline = false
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        paint.strokeWidth = 2.dpToPx().toFloat()
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        clipToOutline = false
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.apply {
            points.forEach {
                // A null colorResource skips only this point, and the rest of the list still
                // draws.
                val colorResource = it.colorResource ?: return@forEach
                // The white fill is drawn first so the colored ring, at the same centre and
                // radius, lands on top of the dot's edge.
                paint.style = Paint.Style.FILL
                paint.color = Color.WHITE
                drawCircle(it.x.toFloat(), it.y.toFloat(), 3.dpToPx().toFloat(), paint)
                paint.style = Paint.Style.STROKE
                paint.color = context.getColor(colorResource)
                drawCircle(it.x.toFloat(), it.y.toFloat(), 3.dpToPx().toFloat(), paint)
            }
        }
    }

    fun coordinates(list: List<ChartPoint>): ChartCoordinatesView {
        points = list
        invalidate()
        return this
    }
}
