/*
 * Shows the string at index in the view, and an out-of-range index throws.
 */
package com.brinovan.accurad.raphael.events

import android.widget.TextView

fun setTextAtIndex(textView: TextView, texts: List<String>, index: Int) {
    textView.text = texts[index]
}
