/*
 * Builds SpannableStrings that apply font resources to character ranges, each range given as a
 * (font resource, start, end) Triple. The single-font overload and the Context extension both wrap
 * one Triple that covers the whole string by default.
 */
@file:JvmName("SpannableStringKt")

package com.brinovan.accurad.raphael.shared

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import androidx.core.content.res.ResourcesCompat

/**
 * Defaults cover the whole text. For example, "Hello" gives the range 0 to 5.
 */
fun spannableString(
    context: Context,
    source: String,
    font: Int,
    startIndex: Int = 0,
    endIndex: Int = source.length
): SpannableString {
    return spannableString(
        context,
        source,
        listOf(
            Triple(
                font,
                startIndex,
                endIndex
            )
        )
    )
}

fun spannableString(
    context: Context,
    source: String,
    fontAttributes: List<Triple<Int, Int, Int>>
): SpannableString {
    val spannableString = SpannableString(source)

    // With no ranges, the plain text comes back unstyled.
    if (fontAttributes.isEmpty()) {
        return spannableString
    }

    for ((font: Int, startIndex: Int, endIndex: Int) in fontAttributes) {
        // A font that resolves to null is skipped, so that range keeps the default typeface.
        val typeface = ResourcesCompat.getFont(context, font) ?: continue

        // EXCLUSIVE_EXCLUSIVE keeps text inserted at the span edges unstyled. Ranges outside the
        // text make setSpan throw.
        spannableString.setSpan(
            DefaultypefaceSpan(typeface),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    return spannableString
}

@JvmName("spannableStringIn")
fun Context.spannableString(source: String, font: Int): SpannableString = spannableString(this, source, font)
