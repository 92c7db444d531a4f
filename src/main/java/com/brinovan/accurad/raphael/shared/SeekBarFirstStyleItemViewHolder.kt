/*
 * Holds a seek-bar row's title text view, value text view and seek bar, which init looks up by id
 * once so that bind can set them directly.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.brinovan.accurad.raphael.R

class SeekBarFirstStyleItemViewHolder(view: View) : CollectionItemViewHolder(view) {

    val titleTextView: TextView

    val valueTextView: TextView

    val seekBar: SeekBar

    init {

        titleTextView = view.findViewById(R.id.seekBarFirstStyleTitleTextView)

        valueTextView = view.findViewById(R.id.seekBarFirstStyleValueTextView)

        seekBar = view.findViewById(R.id.seekBarFirstStyleSeekBar)
    }
}
