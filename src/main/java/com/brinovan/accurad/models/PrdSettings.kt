/*
 * Keeps one app-wide PrdSettings instance that callers read either through the prdSettings
 * property or through getPrdSettings(). The extension functions turn it into a
 * MainSettingsDisplayItem for the main settings screen. PrdSettings pairs most settings groups
 * with an isNeededToQuery flag, and each of those flags defaults to true. A fresh instance
 * therefore marks those groups as not yet read. clearPrdSettings returns the object to that state.
 */
package com.brinovan.accurad.models

import com.brinovan.accurad.raphael.models.AboutSettingsItem
import com.brinovan.accurad.raphael.models.AlarmsSettingsItem
import com.brinovan.accurad.raphael.models.BatterySettingsItem
import com.brinovan.accurad.raphael.models.BluetoothSettingsItem
import com.brinovan.accurad.raphael.models.CustomMessagesSettingsItem
import com.brinovan.accurad.raphael.models.DateTimeSettingsItem
import com.brinovan.accurad.raphael.models.DisplaySettingsItem
import com.brinovan.accurad.raphael.models.IndicatorsSettingsItem
import com.brinovan.accurad.raphael.models.MainSettingsClock
import com.brinovan.accurad.raphael.models.MainSettingsDisplayItem
import com.brinovan.accurad.raphael.models.MainSettingsUnit
import com.brinovan.accurad.raphael.models.ReachbackSettingsItem
import com.brinovan.accurad.raphael.models.SupervisionSettingsItem

/**
 * Any code can replace or mutate this, and nothing here synchronizes access.
 */
var prdSettings: PrdSettings = PrdSettings()

/**
 * Clear the PRD settings on the phone.
 */
fun clearPrdSettings(): Boolean {
    // This swaps in a new object rather than resetting fields, so a caller that kept the old
    // reference still sees the old values.
    prdSettings = PrdSettings()
    // There is no failure path; the result is always true.
    return true
}

/**
 * Sigma string value from sigma double value.
 * @return Sigma value
 */
fun PrdSettings.sigmaValueText() = "%.1f".format(sigmaValue)

/**
 * [MainSettingsDisplayItem] containing PRD settings.
 * @return [MainSettingsDisplayItem] containing PRD settings
 */
fun PrdSettings.toMainSettingsDisplayItem() : MainSettingsDisplayItem {
    // Sigma is formatted to one decimal place with "%.1f", which uses the default locale, so 3.0
    // becomes "3.0", or "3,0" where the comma is the decimal mark.
    return MainSettingsDisplayItem(
        when (unit) {
            // The when has no else branch, so adding a Unit constant will not compile until it is
            // mapped here.
            PrdSettings.Unit.REM -> MainSettingsUnit.MICRO_REM_PER_HOUR
            PrdSettings.Unit.SV -> MainSettingsUnit.MICRO_SV_PER_HOUR
        },
        when(clock) {
            // Same rule as the unit mapping: every Clock constant needs its own branch.
            PrdSettings.Clock.TWELVE_HOUR -> MainSettingsClock.TWELVE_HOUR
            PrdSettings.Clock.TWENTY_FOUR_HOUR -> MainSettingsClock.TWENTY_FOUR_HOUR
        },
        isSigmaEnabled,
        sigmaValueText(),
        isVbsEnabled
    )
}

/**
 * The global settings in function form, as several callers read them.
 */
@JvmName("currentPrdSettings")
fun getPrdSettings(): PrdSettings = prdSettings

/**
 * Every field is a var, and copy() is shallow, so a copy shares the same nested settings item
 * objects with the original.
 */
data class PrdSettings(
    var unit: Unit = Unit.SV,
    var clock: Clock = Clock.TWELVE_HOUR,

    var isSigmaEnabled: Boolean = false,
    var sigmaValue: Double = 0.0,

    var isVbsEnabled: Boolean = false,

    var isNeededToQueryMainSettingsData: Boolean = true,

    var displayStyle: DisplayStyle = DisplayStyle.STANDARD,

    var isNeededToQueryDisplayStyleData: Boolean = true,

    var isNeededToQueryIndicatorsSettingsData: Boolean = true,
    var indicatorSettingsItem: IndicatorsSettingsItem = IndicatorsSettingsItem(),

    var displaySettingsItem: DisplaySettingsItem = DisplaySettingsItem(),

    var isNeededToQueryDisplaySettingsData: Boolean = true,

    var isNeededToQueryAlarmsSettingsData: Boolean = true,

    var alarmsSettingsItem: AlarmsSettingsItem = AlarmsSettingsItem(),
    var draftZeroNineLevels: List<Float>? = null,

    var isNeededToQueryAboutSettingsData: Boolean = true,

    var aboutSettingsItem: AboutSettingsItem = AboutSettingsItem(),

    var isNeededToQueryBluetoothSettingsData: Boolean = true,

    var bluetoothSettingsItem: BluetoothSettingsItem = BluetoothSettingsItem(),

    var isNeededToQueryBatterySettingsData: Boolean = true,

    var batterySettingsItem: BatterySettingsItem = BatterySettingsItem(),

    var isNeededToQueryDateTimeSettingsData: Boolean = true,

    var dateTimeSettingsItem: DateTimeSettingsItem = DateTimeSettingsItem(),

    var isNeededToQueryCustomMessagesSettingsData: Boolean = true,

    var customMessagesSettingsItem: CustomMessagesSettingsItem = CustomMessagesSettingsItem(),

    var isNeededToQuerySupervisionSettingsData: Boolean = true,

    var supervisionSettingsItem: SupervisionSettingsItem = SupervisionSettingsItem(),

    var isNeededToQueryReachbackSettingsData: Boolean = true,

    var reachbackSettingsItem: ReachbackSettingsItem = ReachbackSettingsItem(),



    ) {
    enum class Unit {
        REM,
        SV,
    }

    enum class Clock {
        TWELVE_HOUR,
        TWENTY_FOUR_HOUR,
    }

    // displayStyle is not part of the main settings mapping above.
    enum class DisplayStyle {
        STANDARD,
        SIMPLE,
    }
}
