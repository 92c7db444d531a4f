/*
 * Maps each snapshot alarm state, keyed by an integer code, to a display-name string resource and
 * a color resource, and turns a raw code back into a state.
 */
package com.brinovan.accurad.raphael.prd

import com.brinovan.accurad.raphael.R

enum class SnapshotAlarmState(val value: Int) {
    LOW_ALARM(128),
    HIGH_ALARM(256),
    DANGER(512),
    DOSE_ALARM(1024),
    DOSE_DANGER(2048),
    INITIALIZED(1073741824);

    /**
     * INITIALIZED has no branch of its own, so it falls to else and gets the default alarm name.
     */
    fun nameStringResource(): Int =
            when (this) {
                LOW_ALARM -> R.string.prd_snapshot_alarm_low
                DOSE_ALARM -> R.string.prd_snapshot_dose_alarm
                HIGH_ALARM -> R.string.prd_snapshot_alarm_high
                DANGER -> R.string.prd_snapshot_alarm_danger
                DOSE_DANGER -> R.string.prd_snapshot_dose_danger_alarm
                else -> R.string.prd_snapshot_alarm_default
            }

    /**
     * INITIALIZED falls to else here too and shares LOW_ALARM's yellow.
     */
    fun colorResource(): Int =
            when (this) {
                LOW_ALARM -> R.color.yellow_1
                DOSE_ALARM -> R.color.red_1
                HIGH_ALARM -> R.color.red_1
                DANGER -> R.color.purple
                DOSE_DANGER -> R.color.purple
                else -> R.color.yellow_1
            }

    companion object {
        /**
         * Matches exact values only, so a code such as 384 (128 + 256) gives null.
         */
        fun fromInt(value: Int) = SnapshotAlarmState.values().firstOrNull { it.value == value }
    }

}
