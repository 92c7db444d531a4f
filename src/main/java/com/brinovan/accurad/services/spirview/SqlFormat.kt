/*
 * Builds SQL literal text: strings are quoted with apostrophes doubled and newlines split into
 * CHAR(13) concatenations, dates become quoted UTC millisecond timestamps, and numbers become
 * rounded whole-number text.
 */
package com.brinovan.accurad.services.spirview

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

fun String.formatForQuery(): String {
    if (isEmpty()) return "''"

    val scrubbed = "'" + this.replace("'", "''").replace("\n", "' + CHAR(13) +'") + "'"

    // The length checked includes the added quotes and concatenation text.
    return if (scrubbed.length > 8000) "CAST($scrubbed AS VARCHAR(MAX))" else scrubbed

}

fun Date.formatForQuery(): String {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    val formattedDate = dateFormat.format(this)
    return formattedDate.formatForQuery()
}

fun Float.toIntForQuery(): String {
    return roundToInt().toString()
}

fun Double.toIntForQuery(): String {
    return roundToInt().toString()
}
