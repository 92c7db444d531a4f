/*
 * Holds the display strings for the about settings, each defaulting to empty; only the battery
 * voltage text can be reassigned.
 */
package com.brinovan.accurad.raphael.models

data class AboutSettingsItem(
        val appVersionText: String = "",
        val nameText: String = "",
        val serialNumberText: String = "",
        val partNumberText: String = "",
        val firmwareReleaseText: String = "",
        val hardwareReleaseText: String = "",
        var batteryVoltageText: String = "")
