/*
 * Holds the text, flags and alarm state shown for one PRD snapshot, and maps a snapshot alarm
 * state to an AlarmCategory. Every field has a default, so an item can be built from the address
 * alone and filled in later.
 */
package com.brinovan.accurad.raphael.prd

import com.brinovan.accurad.raphael.models.AlarmCategory

/**
 * Only address is a val; every other field is a var and can be updated in place. Data-class
 * equality and hashCode still cover all of them.
 */
data class PrdSnapshotDisplayItem(
    val address: String = "",
    var serialNumber: String = "",
    var batteryText: String = "",
    var batteryPercentText: String = "",
    var batteryLevel: Int = 0,
    var isConnected: Boolean = false,
    var connectionStatusText: String = "",
    var doseValueText: String = "",
    var doseUnitText: String = "",
    var isStreaming: Boolean = false,
    var streamingDataText: String = "",
    var sendButtonText: String = "",
    var cumulativeDoseValueText: String = "",
    var cumulativeDoseValueUnit: String = "",
    var cumulativeDoseValueStartDate: String = "",
    var prdDisplayState: SnapshotAlarmState = SnapshotAlarmState.INITIALIZED,
    var supervisionEnabled: Boolean = false,
    var supervisionConnected: Boolean = false,
    var usbConnected: Boolean = false,
    var isRadResponderEnabled: Boolean = false,
    var isRadResponderConnected: Boolean = false
)

/**
 * The else branch maps INITIALIZED and any other unlisted state to UNKNOWN.
 */
fun SnapshotAlarmState.toAlarmCategory() =
    when (this) {
        SnapshotAlarmState.LOW_ALARM -> AlarmCategory.LOW
        SnapshotAlarmState.HIGH_ALARM -> AlarmCategory.HIGH
        SnapshotAlarmState.DANGER -> AlarmCategory.DANGER
        /**
         * DOSE_ALARM maps to DOSE_HIGH rather than HIGH, so dose alarms stay separate from
         * HIGH_ALARM.
         */
        SnapshotAlarmState.DOSE_ALARM -> AlarmCategory.DOSE_HIGH
        SnapshotAlarmState.DOSE_DANGER -> AlarmCategory.DOSE_DANGER
        else -> AlarmCategory.UNKNOWN
    }
