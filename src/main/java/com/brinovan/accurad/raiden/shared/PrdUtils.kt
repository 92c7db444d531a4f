package com.brinovan.accurad.raiden.shared

import com.brinovan.accurad.raiden.models.datatransferobject.SystemState

/**
 * This map is shared state, keyed by string and visible to the whole module.
 */
internal var prds: MutableMap<String, PrdAllInfo> = mutableMapOf()

fun PrdAllInfo.isInAlarmState(): Boolean {
    listOf(
            SystemState.SYSTEM_STATE_LOW_ALARM.value,
            SystemState.SYSTEM_STATE_HIGH_ALARM.value,
            SystemState.SYSTEM_STATE_DANGER.value,
            SystemState.SYSTEM_STATE_DOSE_ALARM.value,
            SystemState.SYSTEM_STATE_DOSE_DANGER.value
    ).forEach {
        // The state holds bit flags. Any one listed alarm bit being set counts as an alarm.
        if ((sedPrd15KevMergedMeasurementBattery.state and it) > 0) {
            return true
        }
    }
    return false
}
