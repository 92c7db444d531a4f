/*
 * Caches a share history row's date and recipient text views and three icons, each looked up once
 * at construction.
 */
package com.brinovan.accurad.raphael.events

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brinovan.accurad.raphael.R

internal class ShareHistoryCellViewHolder(view: View) : ShareHistoryViewHolder(view) {
    /**
     * If the layout lacks an id, construction throws, since each property is declared non-null.
     */
    val dateTextView: TextView = view.findViewById(R.id.shareHistoryCellDateTextView)
    val recipientTextView: TextView = view.findViewById(R.id.shareHistoryCellRecipientTextView)
    val cameraIcon: ImageView = view.findViewById(R.id.shareHistoryCellCameraIcon)
    val notesIcon: ImageView = view.findViewById(R.id.shareHistoryCellNotesIcon)
    val planeIcon: ImageView = view.findViewById(R.id.shareHistoryCellPlaneIcon)
}
