/*
 * Holds the string keys for the debug settings items, a set of process-wide callback hooks that
 * take a DebugSettingsFragment, and helpers for location mode selection, version checking and mock
 * dose-rate status. In the location mode prompt, the selected item id is turned back into an index
 * into the mode array. The chosen mode is then saved as a preference, applied to the fragment, and
 * reported through onNeedRestartCallback. All the hooks and state are top-level vars, so one value
 * is shared by every fragment instance until it is reassigned.
 */
package com.brinovan.accurad.settings

import android.util.Patterns
import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptDisplayItem
import com.brinovan.accurad.raphael.settings.showMultipleSelectorPromptFragment

/**
 * Keys for the geohash filter values; these are compile-time constants, unlike most of the item
 * IDs below, which are plain private vals.
 */
private const val GEOHASH_FILTER_PRECISION_IDLE = "debug.settings.precision.idle"

private const val GEOHASH_FILTER_PRECISION_MOVING = "debug.settings.precision.moving"

private const val GEOHASH_FILTER_MIN_MATCH_COUNT = "debug.settings.min.match.count"

private const val GEOHASH_FILTER_MOVEMENT_SPEED = "debug.settings.movement.speed"

private const val GEOHASH_FILTER_EXPIRATION_MINUTES = "debug.settings.expiration.minutes"

/**
 * Each key maps to a function, so a value is produced when it is read, not when the map is built;
 * the map is read-only, so it can only be changed by assigning a whole new map.
 */
internal var settings: Map<String, () -> String> = mapOf()

/**
 * Most settings below have three IDs: one for the switch item and an ENABLED_ and DISABLED_ pair
 * for its two states.
 */
private val ENABLED_API_REQUESTS_LOGGING_SWITCH_ID = "debug.settings.enabled.api.requests.logging.switch.id"

private val DISABLED_API_REQUESTS_LOGGING_SWITCH_ID = "debug.settings.disabled.api.requests.logging.switch.id"

private val DEBUG_SETTINGS_API_REQUESTS_LOGGING_SWITCH_ID = "debug.settings.api.requests.logging.switch.id"

private val ENABLED_SPIRVIEW_SERVICE_LOGGING_SWITCH_ITEM_ID = "debug.settings.enabled.spirview.service.logging.switch.id"

private val DISABLED_SPIRVIEW_SERVICE_LOGGING_SWITCH_ITEM_ID = "debug.settings.disabled.spirview.service.logging.switch.id"

private val DEBUG_SETTINGS_SPIRVIEW_SERVICE_SWITCH_ID = "debug.settings.spirview.service.switch.id"

private val DEBUG_SETTINGS_RADRESPONDER_SUPERVISION_SWITCH_ID = "debug.settings.radresponder.supervision.switch.id"

private val ENABLED_RADRESPONDER_SUPERVISION_LOGGING_SWITCH_ID = "debug.settings.enabled.radresponder.supervision.switch.id"

private val DISABLED_RADRESPONDER_SUPERVISION_LOGGING_SWITCH_ID = "debug.settings.disabled.radresponder.supervision.switch.id"

private val ENABLED_SHOW_ALARM_CARD_EVENT_ID = "debug.settings.enabled.show.alarm.card.event.id"

private val DISABLED_SHOW_ALARM_CARD_EVENT_ID = "debug.settings.disabled.show.alarm.card.event.id"

private val LOCATION_SERVICE_MODE_SELECTION_ID = "debug.settings.location.service.mode.id"

private val LOCATION_SERVICE_INTERVAL_ID = "debug.settings.location.service.interval"

private val LOCATION_SERVICE_FASTEST_INTERVAL_ID = "debug.settings.location.service.fastest.interval"

private val DEBUG_SETTINGS_MAIN_ACTIVITY_SWITCH_ID = "debug.settings.main.activity.switch.id"

private val ENABLED_MAIN_ACTIVITY_LOGGING_SWITCH_ID = "debug.settings.enabled.main.activity.logging.switch.id"

private val DISABLED_MAIN_ACTIVITY_LOGGING_SWITCH_ID = "debug.settings.disabled.main.activity.logging.switch.id"

private val SEND_LOGS_DEVICE_BUTTON_ID = "debug.settings.send.logs.device.button.id"

private val DEBUG_SETTINGS_PRD_SERVICE_SWITCH_ID = "debug.settings.prd.service.switch.id"

private val GENERATE_MOCK_DOSERATE_50K_BUTTON_ID = "debug.settings.generate.mock.dosereate.50k.button.id"

private val GENERATE_MOCK_DOSERATE_5K_BUTTON_ID = "debug.settings.generate.mock.dosereate.5k.button.id"

private val GENERATE_MOCK_DOSERATE_100K_BUTTON_ID = "debug.settings.generate.mock.dosereate.100k.button.id"

private val GENERATE_MOCK_DOSERATE_10K_BUTTON_ID = "debug.settings.generate.mock.dosereate.10k.button.id"

private val GENERATE_MOCK_DOSERATE_1K_BUTTON_ID = "debug.settings.generate.mock.dosereate.1k.button.id"

private val ENABLED_PRD_SERVICE_LOGGING_SWITCH_ITEM_ID = "debug.settings.enabled.prd.service.logging.switch.id"

private val DISABLED_PRD_SERVICE_LOGGING_SWITCH_ITEM_ID = "debug.settings.disabled.prd.service.logging.switch.id"

private val GENERATE_MOCK_DOSERATE_DATE_BUTTON_ID = "debug.settings.generate.mock.doserate.button.id"

private const val ENABLED_SIMULATE_DANGER_DOSE_SWITCH_ITEM_ID = "debug.settings.enabled.simulate.danger.dose.switch.id"

private const val DISABLED_SIMULATE_DANGER_DOSE_SWITCH_ITEM_ID = "debug.settings.disabled.simulate.danger.dose.switch.id"

private val DEBUG_SETTINGS_SIMULATE_DANGER_DOSE_SWITCH_ID = "debug.settings.simulate.danger.dose"

private val ENABLED_BLUETOOTH_PROCESSES_LOGGING_SWITCH_ITEM_ID = "debug.settings.enabled.bluetooth.processes.logging.switch.id"

private val DISABLED_BLUETOOTH_PROCESSES_LOGGING_SWITCH_ITEM_ID = "debug.settings.disabled.bluetooth.processes.logging.switch.id"

private val DEBUG_SETTINGS_BLUETOOTH_PROCESSES_SWITCH_ID = "debug.settings.bluetooth.processes.switch.id"

private val DEBUG_SETTINGS_GEOHASH_ENABLED_SWITCH_ID = "debug.settings.geohash.enabled.switch.id"

private val ENABLED_GEOHASH_SWITCH_ID = "debug.settings.enabled.geohash.switch.id"

private val DISABLED_GEOHASH_SWITCH_ID = "debug.settings.disabled.geohash.switch.id"

private val DEBUG_SETTINGS_SECURE_UI_SWITCH_ID = "debug.settings.secure.ui.switch.id"

private val ENABLED_SECURE_UI_SWITCH_ID = "debug.settings.enabled.secure.ui.switch.id"

private val DISABLED_SECURE_UI_SWITCH_ID = "debug.settings.disabled.secure.ui.switch.id"

private val DEBUG_SETTING_REMOTE_LOGGING_SWITCH_ID = "debug.settings.remote.logging.switch.id"

private val ENABLED_REMOTE_LOGGING_SWITCH_ID = "debug.settings.enabled.remote.logging.switch.id"

private val DISABLED_REMOTE_LOGGING_SWITCH_ID = "debug.settings.disabled.remote.logging.switch.id"

private val DELETE_GENERATED_MOCK_DOSERATE_BUTTON_ID = "debug.settings.delete.generated.mock.doserate.button.id"

private val DEBUG_SETTINGS_UI_COMPONENTS_SWITCH_ID = "debug.settings.ui.components.switch.id"

private val ENABLED_UI_COMPONENTS_LOGGING_SWITCH_ID = "debug.settings.enabled.ui.components.logging.switch.id"

private val DISABLED_UI_COMPONENTS_LOGGING_SWITCH_ID = "debug.settings.disabled.ui.components.logging.switch.id"

private val EXPORT_LOCATION_DATA_BUTTON_ID = "debug.settings.export.location.data.button.id"

private val DEBUG_SETTINGS_COLLECTION_FRAGMENT_TAG = "DebugSettingsFragment.Tag"

private val PRD_SOFTWARE_MIN_VERSION_ID = "debug.settings.prd.software.min.version.id"

/**
 * Public, unlike the internal hooks below, so code outside the module can react when a setting
 * change needs a restart; while it is null, the ?.let call sites skip it.
 */
var onNeedRestartCallback: ((DebugSettingsFragment) -> Unit)? = null

/**
 * Each hook receives the fragment itself and is nullable, so an unset hook is skipped wherever it
 * is called with ?. or ?.let.
 */
internal var onPressGenerateMockDoseRate: ((DebugSettingsFragment) -> Unit)? = null

internal var onPressExportLocationData: ((DebugSettingsFragment) -> Unit)? = null

internal var onWillDeleteGeneratedMockDoseRate: ((DebugSettingsFragment) -> Unit)? = null

/**
 * The hook type has one parameter, so the fragment and the Int travel together in a Pair.
 */
internal var onWillGenerateMockDoseRateBySize: ((Pair<DebugSettingsFragment, Int>) -> Unit)? = null

/**
 * Lists the modes from R.array.location_service_mode as single-choice items and preselects the one
 * whose text equals selected; nothing is shown if the fragment has no context.
 */
fun showLocationServiceModeSelection(fragment: DebugSettingsFragment, selected: String) {
    val context = fragment.context ?: return
    val modes = context.resources.getStringArray(R.array.location_service_mode)
    // Every builder call is null-safe, so if no prompt is returned the whole chain is skipped,
    // including the positive-action handler. Item ids are the array indexes as strings: picking
    // the third entry gives id "2", which maps back to modes[2].
    showMultipleSelectorPromptFragment(fragment.childFragmentManager)
        ?.isSingleSelection(true)
        ?.title("Select Location Service Mode")
        ?.display(
            modes
                .mapIndexed { index, value ->
                    MultipleSelectorPromptDisplayItem(
                        id = "$index",
                        titleText = value,
                        isSelected = selected == value,
                    )
                },
        )
        ?.onWillTriggerPositiveAction { prompt ->
            prompt.selectedIds()
                .firstOrNull()
                ?.toIntOrNull()
                ?.let { modes[it] }
                ?.let { newMode ->
                    fragment.updateStringSetting("DebugUtil.Preferences.Location.Service.Mode", newMode)
                    // The mode is saved under the preference key before it is applied, and both
                    // happen before the restart hook runs.
                    fragment.updateLocationServiceMode(newMode)
                    onNeedRestartCallback?.let { it(fragment) }
                }
            // Runs whether or not a mode was resolved, so confirming with no selection, or with an
            // id that is not a number, just closes the prompt.
            prompt.dismiss()
        }
}

// Accepts dotted four-part numbers by reusing the IP address pattern.
fun isValidSoftwareVersionNumber(string: String): Boolean {
    return Patterns.IP_ADDRESS
        .matcher(string)
        .matches()
}

/**
 * Null until a status is set; as a top-level var it outlives any single fragment.
 */
internal var statusOfMockDoseRateGeneration: Int? = null

/**
 * Public setter for the internal status, so code outside the module can change it; passing null
 * clears it.
 */
fun updateMockDoseRateGenerationStatus(value: Int?) {
    statusOfMockDoseRateGeneration = value
}
