/*
 * Turns touches on a chart overlay into two kinds of selection. A quick double tap starts a box:
 * the second tap's down point anchors it, moves stretch it, and the release reports it through
 * onFinishedSelecting. A single tap is reported through onPointSelected after a delay, but only if
 * no second tap has reset the click count by then. onDraw keeps rectF as the clamped, inset
 * rectangle that onTouchEvent later turns into the reported box, and widthLimit caps how far right
 * either kind of selection may reach.
 */
package com.brinovan.accurad.raphael.events

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.dpToPx
import kotlin.math.max
import kotlin.math.min

class ChartSelectionView : View {
    /**
     * Optional right edge in pixels; null lets selections use the full view width.
     */
    private var widthLimit: Int? = null

    private val paint = Paint()

    /**
     * Last rectangle drawn, already inset by half the stroke; onTouchEvent reads it when a
     * selection ends.
     */
    private val rectF = RectF(0f, 0f, 0f, 0f)

    private var xDown = 0f
    private var xUp = 0f

    private var yDown = 0f
    private var yUp = 0f

    /**
     * shouldDraw is true only while a box is being dragged; isSelectionActivated lasts from the
     * double tap's down to its up.
     */
    private var shouldDraw: Boolean = false
    private var isSelectionActivated: Boolean = false
    private var isOkayToSelect = true

    private var onStartedSelecting: (() -> Unit)? = null
    private var onFinishedSelecting: ((RectF) -> Unit)? = null
    private var onPointSelected: ((Pair<Float, Float>) -> Unit)? = null

    /**
     * The same instance is handed to onFinishedSelecting on every selection, so a caller that
     * keeps it will see it change later.
     */
    private val selectionBox = RectF(0f, 0f, 0f, 0f)

    /**
     * startTime is the first tap's down time; a second down within maxDuration milliseconds of it
     * counts as a double tap.
     */
    private var clickCount = 0
    private var duration = 0L
    private var startTime = 0L
    private val maxDuration = 350L

    /**
     * Runs the single-tap check pointSelectionDelay milliseconds after a first tap;
     * isSubjectForPointSelection keeps at most one such check pending.
     */
    private val pointSelectionHandler = Handler()
    private val pointSelectionDelay = 400L

    private var pointSelectionCoordinate: Pair<Float, Float>? = null
    private var isSubjectForPointSelection = false

    constructor(context: Context) : super(context) {
        paint.isAntiAlias = true
        paint.color = context.getColor(R.color.gray_2)
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = dpToPx(2).toFloat()
        clipToOutline = false
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        paint.isAntiAlias = true
        paint.color = context.getColor(R.color.gray_2)
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = dpToPx(2).toFloat()
        clipToOutline = false
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        paint.isAntiAlias = true
        paint.color = context.getColor(R.color.gray_2)
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = dpToPx(2).toFloat()
        clipToOutline = false
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.TRANSPARENT)
        // Nothing is drawn outside an active drag, and rectF is zeroed so that a stale rectangle
        // is not reported later.
        if (!shouldDraw || !isOkayToSelect) {
            rectF.set(0f, 0f, 0f, 0f)
            return
        }

        // If the anchoring down point lies right of widthLimit, rectF collapses to zero size,
        // which makes the reported box empty.
        if (isXBeyondWidthLimit()) {
            val inset = paint.strokeWidth / 2
            rectF.set(0f + inset, 0f + inset, 0f + inset, 0f + inset)
            return
        }

        // Half the stroke width keeps the whole outline inside the bounds: with a 4px stroke and
        // widthLimit 300, a drag from x 1 to x 500 gives left 2 and right 298.
        val inset = paint.strokeWidth / 2

        val maxX = widthLimit?.toFloat() ?: width.toFloat()
        val maxY = height.toFloat()

        val xTemp = when {
            (min(xDown, xUp) <= inset) -> inset
            else -> min(xDown, xUp)
        }

        val yTemp = when {
            (min(yDown, yUp) <= inset) -> inset
            else -> min(yDown, yUp)
        }

        val clampedXDown = when {
            (max(xDown, xUp) >= maxX - inset) -> maxX - inset
            else -> max(xDown, xUp)
        }

        val clampedYDown = when {
            (max(yDown, yUp) >= maxY - inset) -> maxY - inset
            else -> max(yDown, yUp)
        }
        rectF.set(
            xTemp,
            yTemp,
            clampedXDown,
            clampedYDown
        )
        canvas.drawRoundRect(
            rectF,
            dpToPx(5).toFloat(),
            dpToPx(5).toFloat(),
            paint
        )
    }


    /**
     * Returning false on a plain down lets the gesture pass to views beneath; only the down that
     * starts a box, and the moves that follow it, claim events.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isOkayToSelect) return false
        var shouldUpdateLayout = false

        var toReturn = false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Example: a first down at 0 ms and a second at 300 ms give a duration of 300,
                // which is within 350, so a box starts; a second down at 400 ms instead resets the
                // count and becomes a new first tap.
                if (clickCount == 0) startTime = System.currentTimeMillis()
                else {
                    val currentDuration = System.currentTimeMillis() - startTime
                    duration = currentDuration

                    if (duration > maxDuration) {
                        clickCount = 0
                        duration = 0L
                        startTime = System.currentTimeMillis()
                    }
                }

                clickCount++

                // A quick double tap starts a box selection
                if (clickCount >= 2) {
                    if (duration <= maxDuration) {
                        xDown = event.x
                        yDown = event.y
                        xUp = 0f
                        yUp = 0f

                        shouldDraw = false
                        isSelectionActivated = true

                        onStartedSelecting?.invoke()
                        toReturn = true
                    }

                    // After any double tap the count is back to 0, so the pending single-tap check
                    // reports no point.
                    clickCount = 0
                    duration = 0L
                }

                if (clickCount == 1) {
                    pointSelectionCoordinate = Pair(event.x, event.y)
                }

                // A single tap selects a point once no second tap follows within the delay
                if (!isSubjectForPointSelection && !isSelectionActivated) {
                    isSubjectForPointSelection = true
                    pointSelectionHandler.postDelayed({
                        val point = pointSelectionCoordinate?.copy()
                        pointSelectionCoordinate = null
                        // The point is reported only while clickCount is still 1. A slow second
                        // tap that lands before the check has already replaced the stored
                        // coordinate, so that second tap is the one reported.
                        point?.takeIf { clickCount == 1 }?.let {
                            val inset = paint.strokeWidth / 2

                            val correctedPoint = Pair(
                                first = it.first - inset,
                                second = it.second - inset,
                            )
                            if (isOkayToSelect && !isXBeyondWidthLimit(it.first)) {
                                onPointSelected?.invoke(correctedPoint)
                            }
                        }
                        isSubjectForPointSelection = false
                    }, pointSelectionDelay)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (isSelectionActivated) {
                    xUp = event.x
                    yUp = event.y
                }
                shouldDraw = isSelectionActivated
                toReturn = shouldDraw
            }
            MotionEvent.ACTION_UP -> {
                val currentDuration = System.currentTimeMillis() - startTime
                duration += currentDuration

                if (isSelectionActivated) {
                    xUp = event.x
                    yUp = event.y
                    shouldUpdateLayout = true
                    isSelectionActivated = false
                    clickCount = 0
                    duration = 0L
                }
                shouldDraw = isSelectionActivated
            }
        }
        this.invalidate()

        // invalidate only schedules onDraw, so rectF here still holds the rectangle drawn during
        // the last move. It is widened by half the stroke to reach the stroke's outer edge before
        // it is reported.
        if (shouldUpdateLayout) {
            pointSelectionCoordinate = null

            if (rectF.isEmpty) selectionBox.set(0f, 0f, 0f, 0f)
            else {
                val inset = paint.strokeWidth / 2
                val xTemp = rectF.left - inset
                val yTemp = rectF.top - inset
                val xRightTemp = rectF.right + inset
                val yBottomTemp = rectF.bottom + inset
                selectionBox.set(
                    xTemp,
                    yTemp,
                    xRightTemp,
                    yBottomTemp
                )
            }
            onFinishedSelecting?.invoke(
                selectionBox
            )
        }

        return toReturn
    }

    fun onStartedSelecting(callback: () -> Unit): ChartSelectionView {
        onStartedSelecting = callback
        return this
    }

    fun onFinishedSelecting(callback: (RectF) -> Unit): ChartSelectionView {
        onFinishedSelecting = callback
        return this
    }

    fun onPointSelected(callback: (Pair<Float, Float>) -> Unit): ChartSelectionView {
        onPointSelected = callback
        return this
    }

    /**
     * Disabling selection drops the stored tap coordinate, so a pending single-tap check finds
     * nothing to report; onTouchEvent then ignores touches until selection is enabled again.
     */
    fun isOkayToSelect(value: Boolean): ChartSelectionView {
        isOkayToSelect = value
        if (!value) pointSelectionCoordinate = null
        return this
    }

    fun widthLimit(value: Int?): ChartSelectionView {
        if (widthLimit == value) return this
        widthLimit = value

        return this
    }

    /**
     * Defaults to the anchoring down x; with no limit set, no x counts as beyond it.
     */
    private fun isXBeyondWidthLimit(x: Float = this.xDown) = widthLimit?.let { x > it } ?: false
}
