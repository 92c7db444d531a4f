package com.brinovan.accurad.raphael.settings

import android.text.InputFilter
import android.text.Spanned

class HostUrlInputFilter : InputFilter {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Null text leaves the edit as typed.
        if (dest == null || source == null) {
            return null
        }

        val addition = source.subSequence(start, end)
        // Builds the text as it would read after the edit and validates the whole string.
        val resulting = StringBuilder(dest).replace(dstart, dend, addition.toString()).toString()

        // Returning null keeps the edit unchanged.
        if (resulting.isValidHostUrl()) {
            return null
        }

        return source
    }
}
