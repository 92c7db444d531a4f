/*
 * Holds the name text view of one processed-device list cell, found once when the holder is built.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.TextView
import com.brinovan.accurad.raphael.R

class PrdBatchSetupProcessedDeviceItemViewHolder internal constructor(view: View) : CollectionItemViewHolder(view) {
    val nameTextView: TextView = view.findViewById(R.id.prdBatchSetupProcessedDeviceCellNameTextView)
}
