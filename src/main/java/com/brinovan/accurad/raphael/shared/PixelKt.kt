/*
 * Converts between dp and pixels using the system display density, rounding to the nearest whole
 * number. For example, 10 dp at density 2.75 gives 27.5, which rounds to 28 px.
 */
package com.brinovan.accurad.raphael.shared

import android.content.res.Resources
import kotlin.math.roundToInt

internal fun dpToPx(dp: Int) = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

@JvmName("intDpToPx")
internal fun Int.dpToPx() = dpToPx(this)

internal fun pxToDp(px: Int) = (px / Resources.getSystem().displayMetrics.density).roundToInt()

internal fun screenWidth() = Resources.getSystem().displayMetrics.widthPixels
