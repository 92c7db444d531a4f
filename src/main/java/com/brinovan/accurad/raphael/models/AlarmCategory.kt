/*
 * Lists the alarm categories and maps each one to its display resources: a name string, a color,
 * an icon, and map pins for the normal and selected states, plus an integer code. Most mappings
 * are exhaustive `when` expressions, so the compiler forces every new constant to be handled
 * there. `toInt` instead uses an `else` branch, so a new constant would silently encode as 0.
 */
package com.brinovan.accurad.raphael.models

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.brinovan.accurad.raphael.R

enum class AlarmCategory {
    LOW,

    HIGH,

    DANGER,

    BACKGROUND,

    DOSE_HIGH,

    DOSE_DANGER,

    UNKNOWN;

    @StringRes
    fun nameStringResource(): Int = when (this) {
        LOW -> R.string.low_alarm
        HIGH -> R.string.high_alarm
        DANGER -> R.string.danger_alarm
        BACKGROUND -> R.string.background
        DOSE_HIGH -> R.string.dose_high_alarm
        DOSE_DANGER -> R.string.dose_danger_alarm
        UNKNOWN -> R.string.unknown
    }

    /**
     * BACKGROUND and UNKNOWN both fall into the `else` branch and encode as 0, so the code alone
     * cannot tell them apart; DOSE_HIGH, for example, gives 4.
     */
    fun toInt(): Int = when (this) {
        LOW -> 1
        HIGH -> 2
        DANGER -> 3
        DOSE_HIGH -> 4
        DOSE_DANGER -> 5
        else -> 0
    }

    /**
     * The dose categories reuse the HIGH and DANGER colors, and UNKNOWN gets the platform's
     * transparent color.
     */
    @ColorRes
    fun colorResource(): Int = when (this) {
        LOW -> R.color.yellow_1
        HIGH -> R.color.red_1
        DANGER -> R.color.purple
        BACKGROUND -> R.color.green_2
        DOSE_HIGH -> R.color.red_1
        DOSE_DANGER -> R.color.purple
        UNKNOWN -> android.R.color.transparent
    }

    @DrawableRes
    fun iconResource(): Int = when (this) {
        LOW -> R.drawable.alarm_low
        HIGH -> R.drawable.alarm_high
        DANGER -> R.drawable.alarm_danger
        BACKGROUND -> R.drawable.alarm_bkg
        DOSE_HIGH -> R.drawable.alarm_high
        DOSE_DANGER -> R.drawable.alarm_danger
        // UNKNOWN yields 0, which Android never assigns as a resource ID, so it stands for no
        // icon.
        UNKNOWN -> 0
    }

    /**
     * As with the icons, the dose categories share the HIGH and DANGER pins and UNKNOWN gets 0.
     */
    @DrawableRes
    fun mapPinResource(): Int = when (this) {
        LOW -> R.drawable.tref_pin_low
        HIGH -> R.drawable.tref_pin_high
        DANGER -> R.drawable.tref_pin_danger
        BACKGROUND -> R.drawable.tref_pin_bkg
        DOSE_HIGH -> R.drawable.tref_pin_high
        DOSE_DANGER -> R.drawable.tref_pin_danger
        UNKNOWN -> 0
    }

    @DrawableRes
    fun mapPinSelectedResource(): Int = when (this) {
        LOW -> R.drawable.tref_pin_low_selected
        HIGH -> R.drawable.tref_pin_high_selected
        DANGER -> R.drawable.tref_pin_danger_selected
        BACKGROUND -> R.drawable.tref_pin_bkg_selected
        DOSE_HIGH -> R.drawable.tref_pin_high_selected
        DOSE_DANGER -> R.drawable.tref_pin_danger_selected
        UNKNOWN -> 0
    }
}
