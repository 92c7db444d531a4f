/*
 * Holds the views of one alarm list cell. Each is looked up once by id from the row view, so the
 * code that binds the cell can set its texts, icon, buttons and subviews without searching the
 * view tree again.
 */
package com.brinovan.accurad.raphael.events

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder

class AlarmListCellItemViewHolder(view: View) : CollectionItemViewHolder(view) {
    var iconImageView: ImageView = view.findViewById(R.id.alarmListCellIconImageView)
    var typeTextView: TextView = view.findViewById(R.id.alarmListCellTypeTextView)
    var timeTextView: TextView = view.findViewById(R.id.alarmListCellTimeTextView)
    var valueTextView: TextView = view.findViewById(R.id.alarmListCellValueTextView)
    var unitTextView: TextView = view.findViewById(R.id.alarmListCellUnitTextView)
    var topStripView: View = view.findViewById(R.id.alarmListCellTopStringView)
    var reachbackButton: Button = view.findViewById(R.id.alarmListCellReachbackButton)
    var bookmarkButton: Button = view.findViewById(R.id.alarmListCellBookmarkButton)
    var rightSubview: View = view.findViewById(R.id.alarmListCellRightSubview)
    var leftSubview: View = view.findViewById(R.id.alarmListCellLeftSubview)
    var leftSubviewBackgroundView: ImageView =
        view.findViewById(R.id.alarmListCellLeftSubviewBackgroundView)

    init {
        // Clips whatever the right subview draws to its outline, so its children stay inside a
        // shaped background instead of spilling past its edges.
        rightSubview.clipToOutline = true
    }
}
