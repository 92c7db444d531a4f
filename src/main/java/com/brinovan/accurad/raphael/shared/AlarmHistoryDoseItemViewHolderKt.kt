/*
 * Copies an AlarmHistoryDisplayItem's icon, texts and background into a dose view holder. For a
 * null item it returns false and leaves the holder as it was. The extension is named bindTo on the
 * JVM, since it would otherwise compile to the same static signature as bind.
 */
@file:JvmName("AlarmHistoryDoseItemViewHolderKt")

package com.brinovan.accurad.raphael.shared

import com.brinovan.accurad.raphael.models.AlarmHistoryDisplayItem

const val ALARM_HISTORY_DOSE_ITEM_VIEW_TYPE: Int = 94172

/**
 * Returns true only when the item was written into the holder.
 */
fun bind(item: AlarmHistoryDisplayItem?, holder: AlarmHistoryDoseItemViewHolder): Boolean {
    return if (item != null) {
        holder.iconImageView.setImageResource(item.typeIconResource)
        holder.typeTextView.setText(item.typeText)
        holder.startTextView.setText(item.startText)
        holder.durationTextView.setText(item.durationText)
        holder.doseTextView.setText(item.doseText)
        holder.cardContentView.setBackgroundResource(item.backgroundResource)
        true
    } else false
}

/**
 * The same bind, called on the item.
 */
@JvmName("bindTo")
fun AlarmHistoryDisplayItem?.bind(holder: AlarmHistoryDoseItemViewHolder) = bind(this, holder)
