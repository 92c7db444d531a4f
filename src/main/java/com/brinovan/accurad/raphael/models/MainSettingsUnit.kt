/*
 * The two dose-rate units; MainSettingsDisplayItem defaults to MICRO_REM_PER_HOUR.
 */
package com.brinovan.accurad.raphael.models

enum class MainSettingsUnit {
    MICRO_REM_PER_HOUR, MICRO_SV_PER_HOUR
}
