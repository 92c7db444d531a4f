package com.brinovan.accurad.raphael.shared

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * DefaultypefaceSpan class extends MetricAffectingSpan to provide custom typeface span functionality.
 * This class is used to apply a custom font to a span of text.
 *
 * @param typeface The custom Typeface to apply to the text span.
 */
class DefaultypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    /**
     * Updates the text's draw state with the custom typeface.
     *
     * @param ds The TextPaint object used for drawing the text.
     */
    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, typeface)
    }

    /**
     * Updates the text's measurement state with the custom typeface.
     *
     * @param paint The TextPaint object used for measuring the text.
     */
    override fun updateMeasureState(paint: TextPaint) {
        // The typeface is set for measuring too, so text widths and wrapping match the glyphs that
        // are drawn.
        applyCustomTypeFace(paint, typeface)
    }

    companion object {
        /**
         * Applies a custom typeface to the given Paint.
         *
         * @param paint The Paint object to modify.
         * @param tf The Typeface to apply.
         */
        private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
            // This replaces the paint's whole typeface, so style from the previous typeface is not
            // merged in.
            paint.typeface = tf
        }
    }
}
