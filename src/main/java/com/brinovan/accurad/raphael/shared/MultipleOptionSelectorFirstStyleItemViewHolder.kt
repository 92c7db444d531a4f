/*
 * Finds the title, value, value background and caret views once per holder. Bind later sets their
 * text, title color, caret visibility and the background's width.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.brinovan.accurad.raphael.R

internal class MultipleOptionSelectorFirstStyleItemViewHolder(
    view: View
) : CollectionItemViewHolder(view) {

    val titleTextView = view.findViewById<TextView>(R.id.multipleOptionSelectorFirstStyleCellTitleTextView)
    val valueTextView = view.findViewById<AppCompatTextView>(R.id.multipleOptionSelectorFirstStyleCellValueTextView)
    val valueBgView = view.findViewById<View>(R.id.multipleOptionSelectorFirstStyleCellValueBgView)
    val caretView = view.findViewById<View>(R.id.multipleOptionSelectorFirstStyleCellCaretView)
}
