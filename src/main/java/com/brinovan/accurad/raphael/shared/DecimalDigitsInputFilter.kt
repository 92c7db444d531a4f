package com.brinovan.accurad.raphael.shared

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts only decimal numbers with at most [digitsBeforePoint] digits before the point and
 * [digitsAfterPoint] after it. An edit that would leave anything else is refused.
 */
class DecimalDigitsInputFilter(
    digitsBeforePoint: Int,
    digitsAfterPoint: Int
) : InputFilter {

    private val pattern = Regex("[0-9]{0,$digitsBeforePoint}([.,][0-9]{0,$digitsAfterPoint})?")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        // null keeps the edit, an empty text drops it
        return if (pattern.matches(result)) null else ""
    }
}
