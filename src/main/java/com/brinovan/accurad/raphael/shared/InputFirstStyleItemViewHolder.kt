/*
 * Finds the title, subtitle, input field and visibility toggle views once per holder. It also sets
 * the input's font and text locale when the holder is created, so each bind only has to change
 * item-specific state.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.brinovan.accurad.raphael.R
import java.util.Locale

internal class InputFirstStyleItemViewHolder(
    view: View
) : CollectionItemViewHolder(view) {

    val titleTextView = view.findViewById<TextView>(R.id.inputFirstStyleCellTitleTextView)
    val subtitleTextView = view.findViewById<TextView>(R.id.inputFirstStyleCellSubtitleTextView)
    val valueEditText = view.findViewById<EditText>(R.id.inputFirstStyleCellInputEditText)
    val visibilityToggle = view.findViewById<ImageButton>(R.id.inputFirstStyleCellVisibilityToggle)

    init {
        val typeface = ResourcesCompat.getFont(view.context, R.font.regular)
        // The field keeps its default typeface when the font can't be loaded and getFont returns
        // null.
        typeface?.let { valueEditText.setTypeface(it) }
        // This fixes the field's text locale to US English whatever the device locale is.
        valueEditText.setTextLocale(Locale.US)
    }
}
