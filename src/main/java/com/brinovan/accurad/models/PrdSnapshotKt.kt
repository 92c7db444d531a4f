/*
 * Builds UI display items from PrdSnapshot values and creates fake snapshots for a connected or
 * disconnected device. The JvmName keeps the Java-facing class name fixed as PrdSnapshotKt.
 */
@file:JvmName("PrdSnapshotKt")

package com.brinovan.accurad.models

import android.content.Context

import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.models.AlarmCategory
import com.brinovan.accurad.raphael.prd.PrdSnapshotDisplayItem

import kotlin.random.Random

/**
 * Converts a PrdSnapshot to a PrdSnapshotDisplayItem.
 * @return A PrdSnapshotDisplayItem ready for the UI
 */
fun PrdSnapshot.toPrdSnapshotDisplayItem(context: Context?): PrdSnapshotDisplayItem {
    // When context is null, every string resolved from resources becomes empty. The dose value
    // text and unit text are still filled.
    return PrdSnapshotDisplayItem(
        address = address,
        batteryText = context?.getString(R.string.prd_battery) ?: "",
        batteryPercentText = context?.getString(R.string.percent_text, batteryLevel) ?: "",
        batteryLevel = batteryLevel,
        isConnected = isConnected,
        connectionStatusText = context?.getString(if(isConnected) R.string.prd_connected else R.string.no_prd_connected) ?: "",
        doseValueText = formatDose(doseValue),
        doseUnitText = unit,
        isStreaming = isStreaming,
        streamingDataText = context?.getString(R.string.streaming_data) ?: "",
        sendButtonText = context?.getString(R.string.send_snapshot) ?: ""
    )
}

/**
 * Creates a fake connected and streaming PrdSnapshot
 * @return A fake PrdSnapshot with randomized battery level and dose value
 */
fun mockConnectedAndStreamingPrdSnapshot(): PrdSnapshot {
    // The upper bound is exclusive, so the battery level falls between 40 and 79.
    val batteryLevel = Random.nextInt(40, 80)
    val doseValue = randomAlarmDoseValue(AlarmCategory.LOW)
    return PrdSnapshot(
        batteryLevel = batteryLevel,
        isConnected = true,
        doseValue = doseValue,
        unit = "microRem/h",
        isStreaming = true)
}

/**
 * Only the unit is set; the address is empty, the device is not connected or streaming, and
 * battery and dose stay at zero.
 */
fun mockDisconnectedPrdSnapshot(): PrdSnapshot {
    return PrdSnapshot(
        unit = "microRem/h")
}
