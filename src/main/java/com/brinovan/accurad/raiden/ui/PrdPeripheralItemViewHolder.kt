/*
 * Holds a peripheral row's name and subtitle labels, its cancel and disconnect buttons, and the
 * container wrapping those buttons, each looked up once when the holder is built so binding avoids
 * repeated view searches.
 */
package com.brinovan.accurad.raiden.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raiden.R

class PrdPeripheralItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameTextView: TextView = view.findViewById(R.id.prdPeripheralCellnameTextView)
    val subtitleTextView: TextView = view.findViewById(R.id.prdPeripheralCellSubtitleTextView)
    val cancelButton: Button = view.findViewById(R.id.prdPeripheralCellCancelButton)
    val disconnectButton: Button = view.findViewById(R.id.prdPeripheralCellDisconnectButton)
    val rightButtonContainer: View = view.findViewById(R.id.prdPeripheralCellRightButtonContainer)
}
