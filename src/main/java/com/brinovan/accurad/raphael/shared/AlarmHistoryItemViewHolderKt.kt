/*
 * Copies an AlarmHistoryDisplayItem into a full alarm-history holder, dose-rate texts included.
 * For a null item it returns false and writes nothing. The extension is named bindTo on the JVM,
 * since it would otherwise clash with bind's static signature.
 */
@file:JvmName("AlarmHistoryItemViewHolderKt")

package com.brinovan.accurad.raphael.shared

import com.brinovan.accurad.raphael.models.AlarmHistoryDisplayItem

const val ALARM_HISTORY_ITEM_VIEW_TYPE: Int = 99372

/**
 * Only true means the holder now shows this item; on false its views keep whatever they showed
 * before.
 */
fun bind(item: AlarmHistoryDisplayItem?, holder: AlarmHistoryItemViewHolder): Boolean {
    return if (item != null) {
        holder.iconImageView.setImageResource(item.typeIconResource)
        holder.typeTextView.setText(item.typeText)
        holder.startTextView.setText(item.startText)
        holder.durationTextView.setText(item.durationText)
        holder.minDoseRateTextView.setText(item.minDoseRateText)
        holder.maxDoseRateTextView.setText(item.maxDoseRateText)
        holder.meanDoseRateTextView.setText(item.meanDoseRateText)
        holder.doseTextView.setText(item.doseText)
        holder.cardContentView.setBackgroundResource(item.backgroundResource)
        true
    } else false
}

/**
 * The same bind, called on the item.
 */
@JvmName("bindTo")
fun AlarmHistoryDisplayItem?.bind(holder: AlarmHistoryItemViewHolder) = bind(this, holder)
