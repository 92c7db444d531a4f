/*
 * Holds the strip view, looked up once, so bind can resize it.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import com.brinovan.accurad.raphael.R

internal class HorizontalStripItemViewHolder(
    view: View
) : CollectionItemViewHolder(view) {

    val strip = view.findViewById<View>(R.id.horizontalStripView)
}
