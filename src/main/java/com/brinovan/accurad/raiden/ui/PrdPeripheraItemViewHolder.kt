/*
 * Copies one display item into a row holder's views. It returns false and changes nothing when the
 * item is null.
 */
package com.brinovan.accurad.raiden.ui

import android.view.View
import com.brinovan.accurad.raiden.bluetooth.toPrdName
import com.brinovan.accurad.raiden.models.PrdPeripheralDisplayItem

fun bind(item : PrdPeripheralDisplayItem?, viewHolder : PrdPeripheralItemViewHolder) : Boolean {
    if (item == null) return false
    viewHolder.nameTextView.text = item.name.toPrdName()

    viewHolder.cancelButton.visibility = if (item.isConnecting) View.VISIBLE else View.GONE

    viewHolder.subtitleTextView.text = item.subtitleText
    viewHolder.subtitleTextView.visibility = if (item.subtitleText.isEmpty()) { View.GONE } else { View.VISIBLE }
    viewHolder.disconnectButton.visibility = if (item.isDisconnectButtonShown) { View.VISIBLE } else { View.GONE }
    // The right-side container shows whenever either of its buttons is visible, so it collapses
    // when neither cancel nor disconnect applies.
    viewHolder.rightButtonContainer.visibility = if (item.isConnecting || item.isDisconnectButtonShown) { View.VISIBLE } else { View.GONE }

    return true
}
