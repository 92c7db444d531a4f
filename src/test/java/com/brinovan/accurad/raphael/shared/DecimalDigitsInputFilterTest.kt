/*
 * Checks DecimalDigitsInputFilter with limits 3 and 1 by appending one character to existing text
 * and reading the result.
 */
package com.brinovan.accurad.raphael.shared

import android.text.SpannableStringBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DecimalDigitsInputFilterTest {

    /** The text after typing [typed] at the end of [text]. */
    private fun type(text: String, typed: String): String {
        val editable = SpannableStringBuilder(text)
        // The filters are set before the append so the typed text passes through them.
        editable.filters = arrayOf(DecimalDigitsInputFilter(3, 1))
        editable.append(typed)
        return editable.toString()
    }

    @Test
    fun inputKeepsAtMostTheGivenDigitsBeforeAndAfterThePoint() {
        assertEquals("12.5", type("12.", "5"))
        // With one decimal already present, the 7 is dropped.
        assertEquals("12.5", type("12.5", "7"))
        // A fourth digit before the point is dropped.
        assertEquals("123", type("123", "4"))
        // A letter is dropped.
        assertEquals("12", type("12", "a"))
    }
}
