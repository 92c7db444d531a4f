/*
 * Fills a processed-device cell with the item's name and returns false for a null item without
 * touching the holder.
 */
@file:JvmName("PrdBatchSetupProcessedDeviceItemViewHolderKt")

package com.brinovan.accurad.raphael.shared

import com.brinovan.accurad.raphael.models.PrdBatchSetupProcessedDeviceDisplayItem

const val PRD_BATCH_SETUP_PROCESSED_DEVICE_ITEM_VIEW_TYPE = 11552

fun PrdBatchSetupProcessedDeviceDisplayItem?.bind(holder: PrdBatchSetupProcessedDeviceItemViewHolder): Boolean {
    if (this == null) {
        return false
    }
    holder.nameTextView.text = nameText
    return true
}
