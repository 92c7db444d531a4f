/*
 * View holder for the collapse-control row; it looks up the button by id once, when the holder is
 * created.
 */
package com.brinovan.accurad.raphael.events

import android.view.View
import android.widget.Button
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder

class AlarmListSectionCollapseControlItemViewHolder(view: View): CollectionItemViewHolder(view) {
    val collapseButton: Button = view.findViewById(R.id.alarmListSectionCollapseControlButton)
}
