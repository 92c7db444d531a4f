/*
 * Builds the text as it would read after each edit and passes it to isValidEmail. A valid result
 * returns null, which accepts the edit unchanged; any other result returns source.
 */
package com.brinovan.accurad.raphael.settings

import android.text.InputFilter
import android.text.Spanned

class EmailInputFilter : InputFilter {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        if (dest == null || source == null) {
            return null
        }

        val addition = source.subSequence(start, end)
        val resulting = StringBuilder(dest).replace(dstart, dend, addition.toString()).toString()

        if (isValidEmail(resulting)) {
            return null
        }

        return source
    }
}
