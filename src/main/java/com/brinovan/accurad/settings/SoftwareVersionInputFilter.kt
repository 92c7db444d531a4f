/*
 * Builds the text an edit would produce and returns null if isValidSoftwareVersionNumber accepts
 * it, otherwise the source.
 */
package com.brinovan.accurad.settings

import android.text.InputFilter
import android.text.Spanned

class SoftwareVersionInputFilter : InputFilter {

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        if (dest != null && source != null) {
            // Example: dest "1.2", dstart=dend=3 and source "0" give newVal "1.20".
            val newVal = StringBuilder(dest)
                .replace(dstart, dend, source.subSequence(start, end).toString()).toString()

            return if (isValidSoftwareVersionNumber(newVal))
                null
            else
                source
        }

        return null
    }
}
