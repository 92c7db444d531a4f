/*
 * Sets the view's background to the resource at index, and an out-of-range index throws.
 */
package com.brinovan.accurad.raphael.events

import android.widget.TextView

fun setBackgroundAtIndex(textView: TextView, colorResources: List<Int>, index: Int) {
    textView.setBackgroundResource(colorResources[index])
}
