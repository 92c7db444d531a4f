/*
 * Holds the three text views of a share history header row, looked up once when the holder is
 * built so binding can set title, date and recipient.
 */
package com.brinovan.accurad.raphael.events

import android.view.View
import android.widget.TextView
import com.brinovan.accurad.raphael.R

internal class ShareHistoryHeaderViewHolder(view: View) : ShareHistoryViewHolder(view) {

    val titleTextView: TextView = view.findViewById(R.id.shareHistoryHeaderTitleTextView)
    val dateTextView: TextView = view.findViewById(R.id.shareHistoryHeaderDateTextView)
    val recipientTextView: TextView = view.findViewById(R.id.shareHistoryHeaderRecipientTextView)
}
