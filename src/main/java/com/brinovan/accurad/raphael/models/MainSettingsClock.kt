/*
 * The two clock formats; MainSettingsDisplayItem defaults to TWELVE_HOUR.
 */
package com.brinovan.accurad.raphael.models

enum class MainSettingsClock {
    TWELVE_HOUR, TWENTY_FOUR_HOUR
}
