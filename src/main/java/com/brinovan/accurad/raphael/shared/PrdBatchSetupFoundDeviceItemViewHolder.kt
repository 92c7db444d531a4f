/*
 * Holds the three views of one found-device list cell, looked up once when the holder is built, so
 * binding code can set them without searching the view again.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brinovan.accurad.raphael.R

class PrdBatchSetupFoundDeviceItemViewHolder internal constructor(view: View) : CollectionItemViewHolder(view) {
    val nameTextView: TextView = view.findViewById(R.id.prdBatchSetupFoundDeviceCellNameTextView)
    val statusTextView: TextView = view.findViewById(R.id.prdBatchSetupFoundDeviceCellStatusTextView)
    val loadingView: ImageView = view.findViewById(R.id.prdBatchSetupFoundDeviceLoadingView)
}
