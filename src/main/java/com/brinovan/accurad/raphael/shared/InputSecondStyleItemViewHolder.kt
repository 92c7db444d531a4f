/*
 * Finds the title and input views once per holder and gives the input the regular font when it
 * loads, so binds only set text.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.brinovan.accurad.raphael.R

internal class InputSecondStyleItemViewHolder(
    view: View
) : CollectionItemViewHolder(view) {

    val titleTextView = view.findViewById<TextView>(R.id.inputSecondStyleCellTitleTextView)
    val valueEditText = view.findViewById<EditText>(R.id.inputSecondStyleCellInputEditText)

    init {
        val typeface = ResourcesCompat.getFont(view.context, R.font.regular)
        typeface?.let { valueEditText.setTypeface(it) }
    }
}
