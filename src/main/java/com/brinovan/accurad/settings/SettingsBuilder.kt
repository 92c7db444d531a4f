/*
 * Builds every settings screen by attaching named handler values to each fragment's hooks, and
 * supplies the PRD queries, converters and formatters those screens rely on. Each query function
 * asks the connected PRD for one group of settings through a fetch helper, turns the reply into a
 * UI item stored on the shared prdSettings object, sets that group's isNeededToQuery flag, and
 * reports success through a completion posted to a Handler made on the calling thread. The alarm
 * option and value texts read prdSettings.unit each time they run, and both the display query and
 * the alarms query write that unit. File-level state covers the PIN lock flag, two held receiver
 * registrations and the selected event in drEvent. The app-data helpers delete stored rows,
 * compact the database file and keep the alert-size preference.
 */
package com.brinovan.accurad.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.sqlite.db.SimpleSQLiteQuery
import com.brinovan.accurad.R
import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.models.PrdSettings
import com.brinovan.accurad.models.getConnectedPrdInfo
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.models.getRadResponderEvents
import com.brinovan.accurad.models.versionName
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchAboutData
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchAlarmsData
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchBatteryType
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchBluetoothData
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchCustomMessagesData
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchDateTimeData
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchDisplayData
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchIndicatorsData
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchReachbackData
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchSerialNumber
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchSupervisionData
import com.brinovan.accurad.raiden.bluetooth.coroutine.isCommunicationOpenedOnPrdPeripheral
import com.brinovan.accurad.raiden.models.datatransferobject.AlarmsData
import com.brinovan.accurad.raiden.models.datatransferobject.DisplayData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.DoseRateLevelIndexesValidationResult
import com.brinovan.accurad.raiden.models.datatransferobject.DoseRateValuesValidationResult
import com.brinovan.accurad.raiden.models.datatransferobject.DoseValuesValidationResult
import com.brinovan.accurad.raiden.models.datatransferobject.IndicatorsData
import com.brinovan.accurad.raiden.models.datatransferobject.PrdTimezone
import com.brinovan.accurad.raiden.models.datatransferobject.compareForMinMaxHighBkgAlarmDoseRateInRoentgen
import com.brinovan.accurad.raiden.models.datatransferobject.compareForMinMaxHighBkgAlarmDoseRateInSievert
import com.brinovan.accurad.raiden.models.datatransferobject.containsKatagana
import com.brinovan.accurad.raiden.models.datatransferobject.convertMicroSvToMicroRem
import com.brinovan.accurad.raiden.models.datatransferobject.hardwareVersionText
import com.brinovan.accurad.raiden.models.datatransferobject.isEnabled
import com.brinovan.accurad.raiden.models.datatransferobject.isLanguageSupported as isLanguageSupportedByFirmware
import com.brinovan.accurad.raiden.models.datatransferobject.nameText
import com.brinovan.accurad.raiden.models.datatransferobject.partNumberText
import com.brinovan.accurad.raiden.models.datatransferobject.prdTimezoneDisplayTexts
import com.brinovan.accurad.raiden.models.datatransferobject.prdTimezoneWithUtc
import com.brinovan.accurad.raiden.models.datatransferobject.relativeDoseValue
import com.brinovan.accurad.raiden.models.datatransferobject.relativeValueOf
import com.brinovan.accurad.raiden.models.datatransferobject.round
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raiden.models.datatransferobject.softwareVersionText
import com.brinovan.accurad.raiden.models.datatransferobject.toDisplayText
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone
import com.brinovan.accurad.raiden.models.datatransferobject.toTextUnicode
import com.brinovan.accurad.raiden.models.datatransferobject.toTextUtf8
import com.brinovan.accurad.raphael.models.AboutSettingsItem
import com.brinovan.accurad.raphael.models.AlarmsSettingsDose
import com.brinovan.accurad.raphael.models.AlarmsSettingsDoseRate
import com.brinovan.accurad.raphael.models.AlarmsSettingsItem
import com.brinovan.accurad.raphael.models.AlarmsSettingsOptionsProvider
import com.brinovan.accurad.raphael.models.AlarmsSettingsValueConverter
import com.brinovan.accurad.raphael.models.AlarmsSettingsZeroNineMode
import com.brinovan.accurad.raphael.models.BatterySettingsItem
import com.brinovan.accurad.raphael.models.BluetoothSettingsItem
import com.brinovan.accurad.raphael.models.CustomMessageItem
import com.brinovan.accurad.raphael.models.CustomMessagesSettingsItem
import com.brinovan.accurad.raphael.models.DateTimeSettingsItem
import com.brinovan.accurad.raphael.models.DisplaySettingsBehavior
import com.brinovan.accurad.raphael.models.DisplaySettingsItem
import com.brinovan.accurad.raphael.models.DisplaySettingsUnits
import com.brinovan.accurad.raphael.models.IndicatorDiscreetMode
import com.brinovan.accurad.raphael.models.IndicatorHeadphone
import com.brinovan.accurad.raphael.models.IndicatorSearchMode
import com.brinovan.accurad.raphael.models.IndicatorsSettingsItem
import com.brinovan.accurad.raphael.models.RadResponderSettingsEventDisplayItem
import com.brinovan.accurad.raphael.models.ReachbackSettingsItem
import com.brinovan.accurad.raphael.models.SelectionItem
import com.brinovan.accurad.raphael.settings.AboutSettingsFragment
import com.brinovan.accurad.raphael.settings.AgeOfAppData
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.raphael.settings.AppDataAlertSize
import com.brinovan.accurad.raphael.settings.AppDataManagerFragment
import com.brinovan.accurad.raphael.settings.BatterySettingsFragment
import com.brinovan.accurad.raphael.settings.BluetoothSettingsFragment
import com.brinovan.accurad.raphael.settings.CustomMessagesSettingsFragment
import com.brinovan.accurad.raphael.settings.DateTimeSettingsFormatter
import com.brinovan.accurad.raphael.settings.DateTimeSettingsFragment
import com.brinovan.accurad.raphael.settings.DateTimeSettingsValidator
import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment
import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment
import com.brinovan.accurad.raphael.settings.LanguageValidator
import com.brinovan.accurad.raphael.settings.LevelZeroNineAlarmsEditorFragment
import com.brinovan.accurad.raphael.settings.MainSettingsFragment
import com.brinovan.accurad.raphael.settings.ManageReachbackContactsFragment
import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptDisplayItem
import com.brinovan.accurad.raphael.settings.RadResponderSettingsFragment
import com.brinovan.accurad.raphael.settings.ReachbackSettingsFragment
import com.brinovan.accurad.raphael.settings.SubSettingsFragment
import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment
import com.brinovan.accurad.raphael.settings.TooLongDidNotReadFragment
import com.brinovan.accurad.raphael.settings.showMultipleSelectorPromptFragment
import com.brinovan.accurad.richie.radresponder.isEquipmentRegistered
import com.brinovan.accurad.richie.radresponder.models.Event
import com.brinovan.accurad.richie.radresponder.requestToken
import com.brinovan.accurad.richie.shared.drAccessToken
import com.brinovan.accurad.richie.shared.drEvent
import com.brinovan.accurad.richie.shared.isDrAuthorized
import com.brinovan.accurad.services.isRadResponderSupervisionEnabled
import com.brinovan.accurad.services.radresponder.isLoadingRadResponderData
import com.brinovan.accurad.services.radresponder.isRadResponderEquipmentRegistered
import com.brinovan.accurad.services.radresponder.loadRadResponderEvents
import com.brinovan.accurad.shared.Security
import com.brinovan.accurad.shared.toSupervisionSettingsItem
import com.brinovan.accurad.showDefaultErrorMessagePrompt
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.KeyGenerator

/**
 * Preference key under which setPreferredAppDataAlertSize stores the enum's toString and from
 * which getPreferredAppDataAlertSize reads it back.
 */
private const val PREF_APP_DATA_ALERT_SIZE = "AppData.Preferences.Alert.Size"

private const val USER_INFO_KEY_REFRESH_HANDLER = "user.info.key.refresh.handler"

/**
 * PIN request identifiers for the sub-settings screens; the eight values below all differ from one
 * another.
 */
internal const val PIN_REQUEST_ID_FOR_DISPLAY_SETTINGS = 30431

internal const val PIN_REQUEST_ID_FOR_ALARMS_SETTINGS = 12302

internal const val PIN_REQUEST_ID_FOR_SUPERVISION_SETTINGS = 15299

internal const val PIN_REQUEST_ID_FOR_REACHBACK_SETTINGS = 12299

internal const val PIN_REQUEST_ID_FOR_DATE_TIME_SETTINGS = 77635

internal const val PIN_REQUEST_ID_FOR_BATTERY_SETTINGS = 92733

internal const val PIN_REQUEST_ID_FOR_CUSTOM_MESSAGES_SETTINGS = 11299

internal const val PIN_REQUEST_ID_FOR_INDICATORS_SETTINGS = 6423

// Set to true to observe PRD settings data from the settings screens
private const val SHOULD_OBSERVE_SETTINGS_DATA = false

const val SUPERVISION_SERVICE_NONE = "supervision.service.none"

const val SUPERVISION_SERVICE_SPIRVIEW_MOBILE = "supervision.service.spirview.mobile"

/**
 * Receiver and its filter held together as one value at file level; null when none is held, as is
 * the next field.
 */
internal var onRadResponderEventsListUpdate: Pair<BroadcastReceiver, IntentFilter>? = null

internal var settingsFragmentHiddenActionDoneObserver: Pair<BroadcastReceiver, IntentFilter>? = null

/**
 * Lock flag read by configuredLockedOrUnlocked and written only through shouldAskForPin(value). It
 * starts true, so sub-settings screens are configured as locked until that setter clears it.
 */
private var shouldAskForPin = true

/**
 * Each chained call hands one named handler value to a hook of the main settings fragment, and the
 * value left by the last call in the chain is what the function returns.
 */
fun createMainSettingsFragment() = MainSettingsFragment.newInstance()
    .onCreatedView(MainSettingsVersionText)
    .onResume(MainSettingsReceiverRegistrar)
    .onPause(MainSettingsReceiverUnregistrar)
    .onNeededPrdConnectivityObserver(MainFragmentHandler)
    .onWillCleanUpObservers(ConnectionLostHandler)
    .onWillShowTermsAndConditions(ShowTermsAndConditions)
    .onWillShowPrivacyPolicy(ShowPrivacyPolicy)
    .onWillShowAlarms(ShowAlarmsSettings)
    .onWillShowIndicators(ShowIndicatorsSettings)
    .onWillShowDisplay(DisplaySettingsOpener)
    .onWillShowAbout(AboutSettingsOpener)
    .onWillShowBluetooth(BluetoothSettingsOpener)
    .onWillShowBattery(BatterySettingsOpener)
    .onWillShowDateTime(DateTimeSettingsOpener)
    .onWillShowCustomMessages(CustomMessagesSettingsOpener)
    .onWillShowBatchSetup(PrdBatchSetupNotifier)
    .onWillShowSupervision(SupervisionSettingsOpener)
    .onWillShowReachback(ReachbackSettingsOpener)
    .onWillShowManageAppData(ManageAppDataOpener)

fun createTermsAndConditionsFragment() = TooLongDidNotReadFragment.newInstance()
    .onCreatedView(TermsAndConditionsFragmentSetup)

fun createAppDataManagerFragment() = AppDataManagerFragment.newInstance()
    .onLoaded(AppDataFragmentAttachHandler)
    .onWillDeleteAll(AppDataDeleteConfirmHandler)
    .onWillDeleteByAge(AgeDeleteConfirmHandler)
    .onSelectedAppDataAlertSize(AlertSizeSelectedHandler)

/**
 * The same fragment type as the terms screen, told apart only by the setup hook it receives.
 */
fun createPrivacyPolicyFragment() = TooLongDidNotReadFragment.newInstance()
    .onCreatedView(PrivacyPolicyTitleSetup)

fun createIndicatorsSettingsFragment() = IndicatorsSettingsFragment.newInstance()
    .onLoaded(IndicatorsSettingsFragmentSetup)
    .onViewWillDestroy(IndicatorsSettingsFragmentCleanup)

/**
 * The language validator is attached before the load hook; it reads
 * prdSettings.displaySettingsItem, which queryDisplaySettingsData fills.
 */
fun createDisplaySettingsFragment() = DisplaySettingsFragment.newInstance()
    .languageValidator(displaySettingsLanguageValidator())
    .onLoaded(DisplaySettingsFragmentSetup)
    .onViewWillDestroy(DisplaySettingsFragmentTeardown)

/**
 * The options provider and value converter made below read prdSettings.unit on every call, so
 * their texts follow whatever unit the last display or alarms query stored.
 */
fun createAlarmsSettingsFragment() = AlarmsSettingsFragment.newInstance()
    .optionsProvider(alarmsSettingsOptionsProvider())
    .valueConverter(alarmsSettingsValueConverter())
    .onLoaded(AlarmsSettingsFragmentSetup)
    .onViewWillDestroy(AlarmsSettingsFragmentCleanup)
    .onWillShowLevelZeroNineAlarmsEditor(LevelZeroNineEditorOpener)

fun createLevelZeroNineAlarmsEditorFragment() = LevelZeroNineAlarmsEditorFragment.newInstance()
    .onLoaded(LevelZeroNineAlarmsEditorSetup)
    .onWillValidateZeroNineAlarmAtIndex(LevelZeroNineAlarmsChangeHandler)
    .onViewWillDestroy(UnregisterKeptReceivers)

fun createAboutSettingsFragment() = AboutSettingsFragment.newInstance()
    .onLoaded(AboutSettingsFragmentInitializer)
    .onViewWillDestroy(AboutSettingsFragmentDisposer)

/**
 * Setup and teardown are created by a call each time this factory runs, as in the battery factory
 * below, rather than passed as a named value like the other factories.
 */
fun createBluetoothSettingsFragment() = BluetoothSettingsFragment.newInstance()
    .onLoaded(BluetoothSettingsFragmentSetup())
    .onViewWillDestroy(BluetoothSettingsFragmentTeardown())

fun createBatterySettingsFragment() = BatterySettingsFragment.newInstance()
    .onLoaded(BatterySettingsFragmentSetup())
    .onViewWillDestroy(BatterySettingsFragmentTeardown())

/**
 * The validator and formatter come from dateTimeSettingsValidator and dateTimeSettingsFormatter
 * below, and both treat the first entry of timeFormats as the 24-hour choice.
 */
fun createDateTimeSettingsFragment() = DateTimeSettingsFragment.newInstance()
    .validator(dateTimeSettingsValidator())
    .formatter(dateTimeSettingsFormatter())
    .onLoaded(DateTimeSettingsInitializer)
    .onViewWillDestroy(DateTimeSettingsDisposer)

fun createCustomMessagesSettingsFragment() = CustomMessagesSettingsFragment.newInstance()
    .onLoaded(CustomMessagesSettingsInitializer)
    .onViewWillDestroy(CustomMessagesSettingsDisposer)

fun createPrdBatchSetupSettingsContainerFragment() =
    PrdBatchSetUpSettingsContainerFragment.newInstance()

/**
 * Opens the event picker when cached events exist. Otherwise it starts loading them and refreshes
 * the screen at once, so the options built there carry whatever isLoadingRadResponderData reports
 * right after the load call. Does nothing when the fragment has no context.
 */
fun supervisionSettingsEquipmentCheck(fragment: SupervisionSettingsFragment) {
    val context = fragment.context ?: return
    val list = getRadResponderEvents()
    if (list.isNotEmpty()) {
        showRadResponderEventSelection(fragment, list)
    } else {
        loadRadResponderEvents(context)
        refreshSupervisionSettingsFragmentData(fragment)
    }
}

/**
 * Shows a single-choice prompt whose item ids are list positions as strings and whose labels join
 * event id and name with an underscore; the item whose id equals the current drEvent id starts
 * checked. For events with ids 7 and 9 the item ids are "0" and "1", labelled "7_<name>" and
 * "9_<name>", and choosing the second gives "1", index 1, the event with id 9. When no prompt
 * fragment is returned, the ?. chain skips every step.
 */
fun showRadResponderEventSelection(fragment: SupervisionSettingsFragment, list: List<Event>) {
    if (fragment.context == null) {
        return
    }
    val selectedEvent = drEvent
    showMultipleSelectorPromptFragment(fragment.childFragmentManager)
        ?.isSingleSelection(true)
        ?.title(fragment.getString(R.string.select_event))
        ?.display(list.mapIndexed { index, event ->
            MultipleSelectorPromptDisplayItem(
                index.toString(),
                listOf(event.id.toString(), event.name).joinToString("_"),
                selectedEvent != null && event.id == selectedEvent.id
            )
        })
        ?.onWillTriggerPositiveAction { prompt ->
            val index = prompt.selectedIds().firstOrNull()?.toIntOrNull()
            // An absent or unparsable selection leaves drEvent unchanged. The index refers to the
            // list captured when the prompt was built, not to any later cache content.
            if (index != null) {
                val event = list[index]
                drEvent = event
                fragment.updateRadResponderEventSelection(subtitleText = event.name)
            }
            // The prompt is dismissed whether or not a selection was applied.
            prompt.dismiss()
        }
}

/**
 * Rebuilds the supervision screen's event section from global state: the supervision setting,
 * authorization, whether an access token is present, registration, loading state and the chosen
 * event name. The name falls back to a placeholder string when drEvent is null.
 */
fun refreshSupervisionSettingsFragmentData(fragment: SupervisionSettingsFragment) {
    println("refreshSupervisionSettingsFragmentData")
    val context = fragment.context ?: return
    val isSupervisionEnabled = isRadResponderSupervisionEnabled(context)
    val eventName = drEvent?.name ?: context.getString(R.string.dose_reading_event_null)
    val options = SupervisionSettingsFragment.RadreponderViewOptions(
        isSupervisionEnabled,
        isDrAuthorized,
        drAccessToken.isNotEmpty(),
        isRadResponderEquipmentRegistered(),
        isLoadingRadResponderData(),
        eventName
    )
    // Existing items are removed before new ones are added, so repeated refreshes do not stack
    // copies. The button and the event selection are then set from the same enabled flag.
    fragment.removeRadResponderDisplayItems()
        .addRadResponderDisplayItems(options)
        .updateRadResponderButton(isSupervisionEnabled)
        .updateRadResponderEventSelection(isSupervisionEnabled)
}

fun createSupervisionSettingsFragment() = SupervisionSettingsFragment.newInstance()
    .onResumed(AttachSupervisionEventsListener)
    .onPaused(UnregisterEventListUpdate)
    .onLoaded(SupervisionSettingsFragmentSetup)
    .onPressRadResponderButton(SupervisionRadResponderAction)
    .onPressRadResponderRegister(SupervisionRegistrationWebPage)
    .onPressRadResponderSelectEvent(SupervisionEquipmentCheck)
    .onWillCheckRadResponderState(SupervisionDataRefresh)
    .onChangeRadResponderState(SupervisionEnabledSaver)
    .showInvalidInputMessage(SupervisionToastNotifier)
    .onViewWillDestroy(UnregisterKeptObservers)

fun createReachbackSettingsFragment() = ReachbackSettingsFragment.newInstance()
    .onLoaded(ReachbackFragmentSetup)
    .onViewWillDestroy(ReachbackFragmentTeardown)
    .showInvalidInputMessage(ShowReachbackErrorPrompt)
    .onWillShowRadResponder(ShowRadResponderSettings)
    .onWilShowManageReachbackContacts(ShowManageReachbackContacts)

/**
 * The same RadResponderRefreshAction runs both when the screen loads and on every refresh request.
 */
fun createRadResponderSettingsFragment() = RadResponderSettingsFragment.newInstance()
    .onLoaded(RadResponderRefreshAction)
    .onWillRefresh(RadResponderRefreshAction)
    .onWillRegister(RadResponderWebPageOpener)
    .onViewWillDestroy(RadResponderRefreshCleanup)

/**
 * Starts from the reachback screen's edited values when a fragment is given, so unsaved edits
 * carry over. With no fragment, or when getUpdatedValues returns null, it uses
 * prdSettings.reachbackSettingsItem, which queryReachbackSettingsItem fills.
 */
fun createManageReachbackContactsFragment(fragment: ReachbackSettingsFragment? = null) =
    ManageReachbackContactsFragment(
        fragment?.getUpdatedValues() ?: prdSettings.reachbackSettingsItem
    ).showInvalidInputMessage(ManageReachbackContactsFailurePrompt)

fun createDebugSettingsFragment() = DebugSettingsFragment()
    .onWillDeleteGeneratedMockDoseRate(DeleteMockDoseRatesAction)
    .onWillGenerateMockDoseRateBySize(GenerateMockDoseRatesAction)
    .onPressGenerateMockDoseRate(MockDoseRateDateSelector)
    .onPressExportLocationData(LocationExportStarter)
    .onNeedRestart { fragment ->
        (fragment.context as? AppCompatActivity)?.let { activity ->
            val intent = Intent(
                activity,
                activity::class.java
            )
            // The intent targets the same activity class. CLEAR_TOP with NEW_TASK lets the
            // relaunch open in a fresh task after finishAffinity closes this activity and those
            // below it in the task that share its affinity. Nothing happens when the context is
            // not an AppCompatActivity.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            activity.finishAffinity()
            activity.startActivity(intent)
        }
    }
    .showInvalidInputMessage(DebugToastShower)

/**
 * Applies the file-level PIN flag to a sub-settings screen: it marks the screen locked or unlocked
 * and shows the lock button only when locked. Returns false only for a null fragment, which tells
 * callers that nothing was configured.
 */
internal fun configuredLockedOrUnlocked(fragment: SubSettingsFragment?): Boolean {
    if (fragment == null) {
        return false
    }
    fragment.isLocked(shouldAskForPin)
    if (shouldAskForPin) {
        fragment.showLockButton()
    } else {
        fragment.hideLockButton()
    }
    return true
}

/**
 * JvmName is needed because this extension and the function above would both compile to a static
 * method taking one SubSettingsFragment in the same file class, and the JVM rejects that clash of
 * signatures.
 */
@JvmName("configuredLockedOrUnlockedReceiver")
internal fun SubSettingsFragment.configuredLockedOrUnlocked() = configuredLockedOrUnlocked(this)

/**
 * Answers at once on the caller's thread; nothing is posted, unlike the query functions below.
 */
internal fun hasPRDConnection(completion: (Boolean) -> Unit) {
    completion(isCommunicationOpenedOnPrdPeripheral())
}

/**
 * Handler() binds to the calling thread's Looper, so this must run on a thread that has one,
 * normally the main thread. The fetch result is posted back there before prdSettings is touched
 * and completion runs. A null reply gives false and leaves the stored item unchanged.
 */
internal fun queryIndicatorSettingsData(completion: (Boolean) -> Unit) {
    val handler = Handler()
    fetchIndicatorsData { data ->
        handler.post {
            if (data == null) {
                completion(false)
                return@post
            }
            prdSettings.indicatorSettingsItem = data.toIndicatorsSettingsItem()
            // Every successful query in this file sets its group's flag to true in the same way.
            prdSettings.isNeededToQueryIndicatorsSettingsData = true
            completion(true)
        }
    }
}

/**
 * Regroups the flat PRD flags by mode. Discreet mode takes sound and LED, search mode takes chirp
 * vibration, sound and LED, and the headphone item takes only the volume.
 */
private fun IndicatorsData.toIndicatorsSettingsItem(): IndicatorsSettingsItem {
    return IndicatorsSettingsItem(
        IndicatorDiscreetMode(
            isSoundEnabledInDiscreetMode,
            isLedEnabledInDiscreetMode
        ),
        IndicatorSearchMode(
            isChirpVibrationEnabledInSearchMode,
            isSoundEnabledInSearchMode,
            isLedEnabledInSearchMode
        ),
        IndicatorHeadphone(headphoneVolume)
    )
}

/**
 * A null context fails synchronously, before any Handler is created or any fetch starts.
 */
internal fun queryDisplaySettingsData(context: Context?, completion: (Boolean) -> Unit) {
    if (context == null) {
        completion(false)
        return
    }
    val handler = Handler()
    fetchDisplayData { data ->
        handler.post {
            if (data == null) {
                completion(false)
                return@post
            }
            val item = data.toDisplaySettingsItem(context)
            if (item == null) {
                completion(false)
                return@post
            }
            prdSettings.run {
                isNeededToQueryDisplaySettingsData = true
                displaySettingsItem = item
                // Only the two exact PRD strings change the unit. Any other measurementUnit text
                // keeps the unit already stored on prdSettings, and the alarm texts keep using
                // that unit.
                when (data.measurementUnit) {
                    "Sievert" -> {
                        unit = PrdSettings.Unit.SV
                    }
                    "rem" -> {
                        unit = PrdSettings.Unit.REM
                    }
                }
            }
            completion(true)
        }
    }
}

/**
 * Uses the same threading as the indicator query. On success the unit is also taken from the
 * alarms reply, so whichever of this query and the display query finishes last decides
 * prdSettings.unit.
 */
internal fun queryAlarmsSettingsData(completion: (Boolean) -> Unit) {
    val handler = Handler()
    fetchAlarmsData {
        handler.post {
            if (it == null) {
                completion(false)
                return@post
            }
            val item = it.toAlarmsSettingsItem()
            if (item == null) {
                completion(false)
                return@post
            }
            prdSettings.run {
                isNeededToQueryAlarmsSettingsData = true
                alarmsSettingsItem = item
                unit = it.unitOfMeasure.toPrdSettingsUnit()
            }
            completion(true)
        }
    }
}

/**
 * Option order matters: doseRateUnitText uses a unit multiplier byte as the index into this list,
 * so multiplier 2 reads the micro-per-hour entry in either family. Any unit other than ROENTGEN,
 * including the null default, gives the four sievert entries. The rem family has only three, so
 * index 3 finds nothing there and gives an empty text.
 */
fun doseRateUnitOptions(context: Context, unit: DoseMeasureUnit? = null): List<String> =
    if (unit == DoseMeasureUnit.ROENTGEN) {
        listOf(
            context.getString(R.string.rem_per_h),
            context.getString(R.string.milli_rem_per_h),
            context.getString(R.string.micro_rem_per_h)
        )
    } else {
        listOf(
            context.getString(R.string.sv_per_h),
            context.getString(R.string.milli_sv_per_h),
            context.getString(R.string.micro_sv_per_h),
            context.getString(R.string.nano_sv_per_h),
        )
    }

/**
 * Follows the same index rule as the dose-rate list and is used by doseUnitText. Both families
 * have three entries, so only multipliers 0 to 2 give a text.
 */
fun doseUnitOptions(context: Context, unit: DoseMeasureUnit? = null): List<String> =
    if (unit == DoseMeasureUnit.ROENTGEN) {
        listOf(
            context.getString(R.string.rem),
            context.getString(R.string.milli_rem),
            context.getString(R.string.micro_rem)
        )
    } else {
        listOf(
            context.getString(R.string.sv),
            context.getString(R.string.milli_sv),
            context.getString(R.string.micro_sv)
        )
    }

/**
 * Returns null only for a null context.
 */
private fun DisplayData.toDisplaySettingsItem(context: Context?): DisplaySettingsItem? {
    if (context == null) {
        return null
    }
    val languages = listOf(
        context.getString(R.string.english),
        context.getString(R.string.french),
        context.getString(R.string.spanish),
        context.getString(R.string.nihongo),
        context.getString(R.string.korean),
        context.getString(R.string.simplified_chinese),
        context.getString(R.string.polish),
        context.getString(R.string.arabic),
        context.getString(R.string.german)
    )
    // Maps the PRD's language text to a position in the localized list above; any text not listed,
    // English included, falls to 0. The positions must stay aligned with the list order, because
    // displaySettingsLanguageValidator passes the chosen position as a byte to the firmware check,
    // and reordering either one changes which language is checked.
    val initialLanguageIndex =
        when (language) {
            "Français" -> 1
            "Español" -> 2
            "ニホンゴ" -> 3
            "한국어" -> 4
            "中文简体" -> 5
            "Polski" -> 6
            "عَرَبِيّ" -> 7
            "Deutsch" -> 8
            else -> 0
        }
    // The search unit's second option is the PRD's own measurement-unit text rather than a
    // localized string. The firmware version is stored with the item, and the language validator
    // reads it back as firmwareVersionText.
    return DisplaySettingsItem(
        DisplaySettingsUnits(
            measurementUnit = SelectionItem(
                measurementUnit,
                listOf(
                    context.getString(R.string.rem),
                    context.getString(R.string.sievert),
                )
            ),
            searchUnit = SelectionItem(
                searchUnit,
                listOf(
                    context.getString(R.string.cps),
                    measurementUnit,
                )
            ),
            isZeroNineModeEnabled = isZeroNineModeEnabled
        ),
        DisplaySettingsBehavior(
            shouldSearchAfterAcknowledgementOfAlarm = shouldSearchAfterAcknowledgementOfAlarm,
            shouldSleepDisplay = shouldSleepDisplay,
            timeOutToTurnOffDisplay = timeOutToTurnOffDisplay,
            shouldDisplayBackLight = shouldDisplayBackLight,
            showTrendCurveOn = SelectionItem(
                showTrendCurveWhen,
                listOf(
                    context.getString(R.string.search_only),
                    context.getString(R.string.both),
                )
            ),
            darkMode = darkMode,
            lockKeys = lockKeys
        ),
        SelectionItem(
            languages[initialLanguageIndex],
            languages,
        ),
        firmwareVersion
    )
}

/**
 * Builds the alarms item from PRD values rounded with round(5). Each value is paired with the
 * multiplier byte that relativeValueOf returns as its second element for that value and its unit.
 * Values stay in PRD form; only the multiplier is derived here, and the options provider later
 * turns it into a unit label.
 */
private fun AlarmsData.toAlarmsSettingsItem(): AlarmsSettingsItem {
    val alarmsLowDoseRateValueUnitMultiplier =
        relativeValueOf(low.doseRateValue.round(5), low.doseRateUnit).second
    val alarmsHighDoseRateValueUnitMultiplier =
        relativeValueOf(highAndDanger.highValue.round(5), highAndDanger.highUnit).second
    val alarmsDangerDoseRateValueUnitMultiplier =
        relativeValueOf(highAndDanger.dangerValue.round(5), highAndDanger.dangerUnit).second
    val alarmsHighDoseValueUnitMultiplier =
        relativeValueOf(dose.highValue.round(5), dose.highUnit).second
    val alarmsDangerDoseValueUnitMultiplier =
        relativeValueOf(dose.dangerValue.round(5), dose.dangerUnit).second
    // Uses a fixed unit byte 2 instead of a unit read from the reply.
    // highBackgroundDoseRateUnitText ignores the resulting multiplier anyway.
    val highBackgroundDoseRateValueUnitMultiplier =
        relativeValueOf(low.highBackgroundDoseRateValue.round(5), 2.toByte()).second
    val deviceUnit = unitOfMeasure.value
    val isLowSigmaEnabled = low.isSigmaEnabled
    val isLowVbsEnabled = low.isVbsEnabled
    val isLowDoseRateEnabled = low.isDoseRateEnabled
    val isHighDoseRateEnabled = highAndDanger.isHighEnabled
    val isHighDoseEnabled = dose.isHighEnabled
    val alarmsSigmaValueItem = low.sigmaValue
    val alarmsDoseRateValuesItem = AlarmsSettingsDoseRate(
        low = Pair(
            low.doseRateValue.round(5),
            alarmsLowDoseRateValueUnitMultiplier,
        ),
        high = Pair(
            highAndDanger.highValue.round(5),
            alarmsHighDoseRateValueUnitMultiplier,
        ),
        danger = Pair(
            highAndDanger.dangerValue.round(5),
            alarmsDangerDoseRateValueUnitMultiplier,
        ),
        highBackground = Pair(
            low.highBackgroundDoseRateValue.round(5),
            highBackgroundDoseRateValueUnitMultiplier,
        )
    )
    val alarmsDoseValuesItem = AlarmsSettingsDose(
        high = Pair(dose.highValue.round(5), alarmsHighDoseValueUnitMultiplier),
        danger = Pair(dose.dangerValue.round(5), alarmsDangerDoseValueUnitMultiplier),
    )
    val isZeroNineModeEnabled = zeroNineMode.isEnabled
    // Zero-nine levels are converted to Float one for one, and the high and danger indexes are
    // copied unchanged.
    val alarmsZeroNineModeItem = AlarmsSettingsZeroNineMode(
        zeroNineMode.doseRateLevels.map { it.toFloat() },
        zeroNineMode.indexOfHighDoseRateLevel,
        zeroNineMode.indexOfDangerDoseRateLevel
    )
    return AlarmsSettingsItem(
        deviceUnit,
        isLowSigmaEnabled,
        isLowVbsEnabled,
        alarmsSigmaValueItem,
        isLowDoseRateEnabled,
        isHighDoseRateEnabled,
        isHighDoseEnabled,
        alarmsDoseRateValuesItem,
        alarmsDoseValuesItem,
        isZeroNineModeEnabled,
        alarmsZeroNineModeItem,
    )
}

/**
 * Covers both units exhaustively; toPrdSettingsUnit below is its inverse.
 */
fun PrdSettings.Unit.toDoseMeasureUnit() =
    when (this) {
        PrdSettings.Unit.SV -> DoseMeasureUnit.SIEVERT
        PrdSettings.Unit.REM -> DoseMeasureUnit.ROENTGEN
    }

/**
 * Turns validation results into one message. Other results map to empty strings and are dropped,
 * the rest are joined with ". ", and a closing period is added only when more than one message
 * remains. Both results give "A. B.", one gives "A" with no period, and none gives an empty
 * string. Message order follows the set's iteration order.
 */
private fun Set<DoseRateValuesValidationResult>.toErrorString(context: Context) =
    this.map {
        when (it) {
            DoseRateValuesValidationResult.HIGH_AND_DANGER_IS_THE_SAME ->
                context.getString(R.string.high_and_danger_dose_rate_is_the_same)
            DoseRateValuesValidationResult.HIGH_IS_GREATER_THAN_DANGER ->
                context.getString(R.string.high_is_greater_than_danger_dose_rate)
            else -> ""
        }
    }.filter { str ->
        str.isNotEmpty()
    }.let { messages ->
        messages.joinToString(". ") + if (messages.size > 1) "." else ""
    }

/**
 * Uses the same joining and period rule as toErrorString, applied to dose thresholds.
 */
private fun Set<DoseValuesValidationResult>.toDoseValuesValidationErrorString(context: Context) =
    this.map {
        when (it) {
            DoseValuesValidationResult.HIGH_AND_DANGER_IS_THE_SAME ->
                context.getString(R.string.high_and_danger_dose_is_the_same)
            DoseValuesValidationResult.HIGH_IS_GREATER_THAN_DANGER ->
                context.getString(R.string.high_is_greater_than_danger_dose)
            else -> ""
        }
    }.filter { str ->
        str.isNotEmpty()
    }.let { messages ->
        messages.joinToString(". ") + if (messages.size > 1) "." else ""
    }

/**
 * Uses the same joining and period rule as toErrorString, applied to zero-nine level indexes.
 */
private fun Set<DoseRateLevelIndexesValidationResult>.toDoseRateLevelIndexesValidationErrorString(context: Context) =
    this.map {
        when (it) {
            DoseRateLevelIndexesValidationResult.HIGH_AND_DANGER_IS_THE_SAME ->
                context.getString(R.string.high_and_danger_dose_rate_level_index_is_the_same)
            DoseRateLevelIndexesValidationResult.HIGH_IS_GREATER_THAN_DANGER ->
                context.getString(R.string.high_is_greater_than_danger_dose_rate_level_index)
            else -> ""
        }
    }.filter { str ->
        str.isNotEmpty()
    }.let { messages ->
        messages.joinToString(". ") + if (messages.size > 1) "." else ""
    }

internal fun DoseMeasureUnit.toPrdSettingsUnit() =
    when (this) {
        DoseMeasureUnit.ROENTGEN -> PrdSettings.Unit.REM
        DoseMeasureUnit.SIEVERT -> PrdSettings.Unit.SV
    }

/**
 * Formats with Locale.US so the decimal mark is always a dot, which trimTrailingZeros depends on.
 * With count 2 and trimming, 1.50f gives "1.50" and then "1.5", and 2.0f gives "2.00" and then
 * "2". The count defaults to 1.
 */
fun Float.roundToNearestDecimal(
    count: Int = 1,
    shouldTrimTrailinZeroes: Boolean = false
): String {
    val string = String.format(Locale.US, "%.${count}f", this)
    return if (shouldTrimTrailinZeroes) string.trimTrailingZeros() else string
}

/**
 * Strips trailing zeros and a dangling dot only when the text has a dot. Without that check, an
 * integer text such as "100" would lose its zeros and become "1".
 */
private fun String.trimTrailingZeros(): String {
    return if (this.contains(".")) replace("\\.?0*$".toRegex(), "") else this
}

/**
 * Unit lists and labels are recomputed from prdSettings.unit on every call, so nothing here is
 * cached. A null context yields an empty list or an empty string throughout, and
 * indexForDoseRateUnit then gives -1.
 */
fun alarmsSettingsOptionsProvider(): AlarmsSettingsOptionsProvider = object : AlarmsSettingsOptionsProvider {

    override fun indexForDoseRateUnit(text: String, context: Context?): Int {
        // List.indexOf gives -1 when the text is not one of the current unit's labels, for example
        // a rem label after the unit switched to sievert.
        return doseRateOptionsList(context).indexOf(text)
    }

    override fun doseRateOptionsList(context: Context?): List<String> {
        if (context == null) {
            return emptyList()
        }
        return doseRateUnitOptions(context, prdSettings.unit.toDoseMeasureUnit())
    }

    override fun doseOptionsList(context: Context?): List<String> {
        if (context == null) {
            return emptyList()
        }
        return doseUnitOptions(context, prdSettings.unit.toDoseMeasureUnit())
    }

    override fun lowDoseRateUnitText(value: Pair<Float, Byte>, context: Context?): String {
        return doseRateUnitText(value, context)
    }

    // The value is ignored: the label is fixed per unit family, whatever multiplier was computed
    // for the high-background value.
    override fun highBackgroundDoseRateUnitText(value: Pair<Float, Byte>, context: Context?): String {
        if (context == null) {
            return ""
        }
        return when (prdSettings.unit.toDoseMeasureUnit()) {
            DoseMeasureUnit.ROENTGEN -> context.getString(R.string.micro_rem_per_h)
            DoseMeasureUnit.SIEVERT -> context.getString(R.string.nano_sv_per_h)
        }
    }

    override fun highDoseRateUnitText(value: Pair<Float, Byte>, context: Context?): String {
        return doseRateUnitText(value, context)
    }

    override fun dangerDoseRateUnitText(value: Pair<Float, Byte>, context: Context?): String {
        return doseRateUnitText(value, context)
    }

    override fun highDoseUnitText(value: Pair<Float, Byte>, context: Context?): String {
        return doseUnitText(value, context)
    }

    override fun dangerDoseUnitText(value: Pair<Float, Byte>, context: Context?): String {
        return doseUnitText(value, context)
    }

    // Prefers the unsaved draft levels over the saved ones and shows at most nine. Labels are
    // 1-based: a first level of 0.5 in SV reads "1 (0.5 <unit>)", with two decimals and trailing
    // zeros trimmed. In REM the level passes through convertMicroSvToMicroRem before formatting.
    override fun doseRateLevelOptionsList(context: Context?): List<String> {
        if (context == null) {
            return emptyList()
        }
        return (prdSettings.draftZeroNineLevels ?:
                prdSettings.alarmsSettingsItem.zeroNineMode.levels).take(9)
            .mapIndexed { index, value ->
                val level = value.toFloat()
                val doseText = when (prdSettings.unit) {
                    PrdSettings.Unit.REM -> convertMicroSvToMicroRem(level).roundToNearestDecimal(2, true)
                    PrdSettings.Unit.SV -> level.roundToNearestDecimal(2, true)
                }
                val doseRateText = when (prdSettings.unit) {
                    PrdSettings.Unit.REM -> context.getString(R.string.dose_rate_unit_micro_rem_h)
                    PrdSettings.Unit.SV -> context.getString(R.string.dose_rate_unit_micro_sv_h)
                }
                "${index + 1} (${doseText} ${doseRateText})"
            }
    }

    override fun highDoseRateLevelText(index: Int, context: Context?): String {
        return doseRateLevelText(index, context)
    }

    override fun dangerDoseRateLevelText(index: Int, context: Context?): String {
        return doseRateLevelText(index, context)
    }

    // Takes a 1-based index: 1 reads the first label, while 0, negative values and values past the
    // list give an empty string.
    private fun doseRateLevelText(index: Int, context: Context?): String {
        return doseRateLevelOptionsList(context).let {
            if ((index - 1) in 0 until it.size) {
                it[index - 1]
            } else ""
        }
    }

    // The value is first re-expressed in the current settings unit, and the multiplier that
    // results picks the label by position in doseRateOptionsList. A position outside the list,
    // such as 3 in the rem family, gives an empty string.
    private fun doseRateUnitText(value: Pair<Float, Byte>, context: Context?): String {
        if (context == null) {
            return ""
        }
        val valueUnitMultiplier = relativeUnitMultiplierFor(value)
        doseRateOptionsList(context).also {
            return if (valueUnitMultiplier.toInt() in 0 until it.size) {
                it[valueUnitMultiplier.toInt()]
            } else ""
        }
    }

    private fun doseUnitText(value: Pair<Float, Byte>, context: Context?): String {
        if (context == null) {
            return ""
        }
        val valueUnitMultiplier = relativeUnitMultiplierFor(value)
        doseOptionsList(context).also {
            return if (valueUnitMultiplier.toInt() in 0 until it.size) {
                it[valueUnitMultiplier.toInt()]
            } else ""
        }
    }

    // Converts the value from its own unit byte into the unit set on prdSettings with
    // relativeDoseValue, then lets relativeValueOf pick the multiplier for the converted value.
    // The original byte is passed in both calls.
    private fun relativeUnitMultiplierFor(value: Pair<Float, Byte>): Byte {
        val valueInPrdSettingUnit = relativeDoseValue(
            value.second,
            prdSettings.unit.toDoseMeasureUnit(),
            value.first.toFloat()
        )
        return relativeValueOf(valueInPrdSettingUnit, value.second).second
    }
}

/**
 * Every text is empty for a null context. Otherwise values go through relativeValueTextOf, which
 * depends on prdSettings.unit at call time.
 */
fun alarmsSettingsValueConverter(): AlarmsSettingsValueConverter = object : AlarmsSettingsValueConverter {

    // Sigma is shown with one decimal and no trimming, so 3.0f reads "3.0".
    override fun sigmaValueText(value: Float, context: Context?): String {
        if (context == null) {
            return ""
        }
        return value.roundToNearestDecimal()
    }

    override fun highBackgroundDoseRateValueText(value: Pair<Float, Byte>, context: Context?): String {
        if (context == null) {
            return ""
        }
        // Before formatting, the pair goes through the compareForMinMaxHighBkgAlarmDoseRate helper
        // for the current unit family, and that helper's result is what relativeValueTextOf
        // receives.
        val doseRate = when (prdSettings.unit.toDoseMeasureUnit()) {
            DoseMeasureUnit.SIEVERT -> compareForMinMaxHighBkgAlarmDoseRateInSievert(value.first, value.second)
            DoseMeasureUnit.ROENTGEN -> compareForMinMaxHighBkgAlarmDoseRateInRoentgen(value.first, value.second)
        }
        return relativeValueTextOf(doseRate)
    }

    override fun lowDoseRateValueText(value: Pair<Float, Byte>, context: Context?): String {
        if (context == null) {
            return ""
        }
        return relativeValueTextOf(value)
    }

    override fun highDoseRateValueText(value: Pair<Float, Byte>, context: Context?): String {
        if (context == null) {
            return ""
        }
        return relativeValueTextOf(value)
    }

    override fun dangerDoseRateValueText(value: Pair<Float, Byte>, context: Context?): String {
        if (context == null) {
            return ""
        }
        return relativeValueTextOf(value)
    }

    override fun highDoseValueText(value: Pair<Float, Byte>, context: Context?): String {
        if (context == null) {
            return ""
        }
        return relativeValueTextOf(value)
    }

    override fun dangerDoseValueText(value: Pair<Float, Byte>, context: Context?): String {
        if (context == null) {
            return ""
        }
        return relativeValueTextOf(value)
    }
}

/**
 * Converts the value into the current settings unit, rescales it with relativeValueOf and shows
 * the first element with one decimal, keeping trailing zeros, so a whole value reads "2.0" and not
 * "2". prdSettings.unit must be set before this runs, since it is read here on every call.
 */
fun relativeValueTextOf(value: Pair<Float, Byte>): String {
    val valueInPrdSettingUnit = relativeDoseValue(
        value.second,
        prdSettings.unit.toDoseMeasureUnit(),
        value.first.toFloat()
    )
    return relativeValueOf(valueInPrdSettingUnit, value.second).first.roundToNearestDecimal(
        shouldTrimTrailinZeroes = false
    )
}

/**
 * Formats with two decimals and trims zeros, so 1.10f reads "1.1" in SV. In REM the value first
 * passes through convertMicroSvToMicroRem.
 */
internal fun Float.alarmLevelToText(): String {
    val value = this
    return when (prdSettings.unit) {
        PrdSettings.Unit.SV -> value.roundToNearestDecimal(2, true)
        PrdSettings.Unit.REM -> convertMicroSvToMicroRem(value).roundToNearestDecimal(2, true)
    }
}

/**
 * Unlike the indicator, display and alarms queries, this one writes prdSettings inside the fetch
 * callback itself and posts only the completion to the caller's Handler. The app version comes
 * from the app, not the PRD, and the battery text is the filtered reading in millivolts followed
 * by " mV".
 */
internal fun queryAboutSettingsData(completion: (Boolean) -> Unit) {
    val handler = Handler()
    fetchAboutData {
        if (it == null) {
            handler.post {
                completion(false)
            }
            return@fetchAboutData
        }
        prdSettings.run {
            isNeededToQueryAboutSettingsData = true
            aboutSettingsItem = AboutSettingsItem(
                appVersionText = versionName(),
                nameText = it.device.nameText(),
                serialNumberText = it.device.serialNumberText(),
                partNumberText = it.device.partNumberText(),
                firmwareReleaseText = it.softwareVersionText(),
                hardwareReleaseText = it.hardwareVersionText(),
                batteryVoltageText = "${it.battery.filtered.milliVolt} mV"
            )
        }
        handler.post {
            completion(true)
        }
    }
}

/**
 * A null context fails at once without posting anything. The connection text is the open label
 * only when isOpen is true, and the manual label otherwise.
 */
internal fun queryBluetoothSettingsData(context: Context?, completion: (Boolean) -> Unit) {
    if (context == null) {
        completion(false)
        return
    }
    val handler = Handler()
    fetchBluetoothData {
        if (it == null) {
            handler.post {
                completion(false)
            }
            return@fetchBluetoothData
        }
        prdSettings.run {
            isNeededToQueryBluetoothSettingsData = true
            bluetoothSettingsItem = BluetoothSettingsItem(
                 connectionTypeText =  context.getString(
                     when (it.isOpen) {
                         true -> R.string.open
                         else -> R.string.manual
                     }
                ),
                bluetoothNameText = it.bluetoothName,
                bluetoothMacAddressText = it.bluetoothMacAddress
            )
        }
        handler.post {
            completion(true)
        }
    }
}

internal fun queryBatterySettingsData(context: Context?, completion: (Boolean) -> Unit) {
    if (context == null) {
        completion(false)
        return
    }
    val handler = Handler()
    fetchBatteryType {
        // Only bytes 0, 1 and 2 are accepted, and each picks the option at the same position, so 1
        // gives the NiMH label. Null or any other byte reports false and leaves the stored battery
        // item unchanged.
        val batteryTypeOptionsValuesList = listOf<Byte>(0, 1, 2)
        if (it != null && batteryTypeOptionsValuesList.contains(it)) {
            val batteryTypeOptionsList = listOf(
                context.getString(R.string.battery_alkaline),
                context.getString(R.string.battery_nimh),
                context.getString(R.string.battery_lithium),
            )
            val settingsItemBatteryTypeOptionsIndex = batteryTypeOptionsValuesList.indexOf(it)
            prdSettings.run {
                isNeededToQueryBatterySettingsData = true
                batterySettingsItem = BatterySettingsItem(
                    optionTexts = batteryTypeOptionsList,
                    valueText = batteryTypeOptionsList[settingsItemBatteryTypeOptionsIndex]
                )
            }
            handler.post {
                completion(true)
            }
            return@fetchBatteryType
        }
        handler.post {
            completion(false)
        }
    }
}

internal fun queryDateTimeSettingsData(context: Context?, completion: (Boolean) -> Unit) {
    if (context == null) {
        completion(false)
        return
    }
    val handler = Handler()
    fetchDateTimeData {
        if (it == null) {
            handler.post {
                completion(false)
            }
            return@fetchDateTimeData
        }
        // The timezone comes from the connected PRD's HMI parameters, not from this reply, and is
        // converted through toPrdTimeZone.
        val timeZone = getConnectedPrdInfo().hmiParams.dateTime.timezone.toPrdTimeZone().timeZone
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply {
            this.timeZone = timeZone
        }
        // The date and time fields are read through a Calendar in the phone's default zone, while
        // the date text below is built in the PRD timezone from these fields.
        val prdDate = Calendar.getInstance().apply {
            time = it.date
        }
        val prdDateYear = prdDate.get(Calendar.YEAR)
        val prdDateMonth = prdDate.get(Calendar.MONTH)
        val prdDateDayOfMonth = prdDate.get(Calendar.DAY_OF_MONTH)
        val prdTimeHour = prdDate.get(Calendar.HOUR_OF_DAY)
        val prdTimeMinute = prdDate.get(Calendar.MINUTE)
        val formatter = dateTimeSettingsFormatter()
        val prdDateFormatOptions = dateFormats(context)
        val prdTimeFormatOptions = timeFormats(context)
        val prdTimeZoneOptions = prdTimezoneDisplayTexts()
        // Format indexes outside the option lists fall back to the first option, so a date-format
        // byte of 9 against six options gives option 0. An unknown timezone index falls back to
        // the AccraCasablancaDakarDublinLisbonLondon display text.
        val prdDateFormatText = prdDateFormatOptions.getOrNull(it.dateFormat.toInt()) ?: prdDateFormatOptions.first()
        val prdTimeFormatText = prdTimeFormatOptions.getOrNull(it.timeFormat.toInt()) ?: prdTimeFormatOptions.first()
        val prdTimeZoneText = prdTimeZoneOptions.getOrNull(it.timezone.toInt()) ?: PrdTimezone.AccraCasablancaDakarDublinLisbonLondon.toDisplayText()
        val prdDateText = formatter.toDateText(
            context,
            prdDateYear,
            prdDateMonth,
            prdDateDayOfMonth,
            prdDateFormatText,
            timeZone
        )
        // The option lists are stored alongside the selected texts, so the item holds both the
        // current choices and every available one.
        prdSettings.run {
            isNeededToQueryDateTimeSettingsData = true
            val prdTimeText = formatter.toTimeText(
                context,
                prdTimeHour,
                prdTimeMinute,
                prdTimeFormatText
            )
            dateTimeSettingsItem = DateTimeSettingsItem(
                date = prdDateText,
                dateFormat = prdDateFormatText,
                time = prdTimeText,
                timeFormat = prdTimeFormatText,
                timezone = prdTimeZoneText,
                dateFormats = prdDateFormatOptions,
                timeFormats = prdTimeFormatOptions,
                timezones = prdTimeZoneOptions
            )
        }
        handler.post {
            completion(true)
        }
    }
}

/**
 * The reply is a JSON text. A null reply, or one that JSONObject rejects (any Throwable is
 * caught), reports false, and only a parsed object replaces the stored supervision item.
 */
internal fun querySupervisionSettingsData(completion: (Boolean) -> Unit) {
    val handler = Handler()
    fetchSupervisionData {
        if (it == null) {
            handler.post {
                completion(false)
            }
            return@fetchSupervisionData
        }
        val jsonObject = try {
            JSONObject(it)
        } catch (t: Throwable) {
            null
        }
        if (jsonObject == null) {
            handler.post {
                completion(false)
            }
            return@fetchSupervisionData
        }
        prdSettings.run {
            isNeededToQuerySupervisionSettingsData = true
            supervisionSettingsItem = jsonObject.toSupervisionSettingsItem()
        }
        handler.post {
            completion(true)
        }
    }
}

/**
 * Position 0 is the 24-hour option. is24HourFormat, toTimeText and reformatTimeText all test
 * indexOf(...) == 0, so this order must stay. A null context gives an empty list, which makes
 * every format read as 12-hour.
 */
fun timeFormats(context: Context?): List<String> {
    if (context == null) {
        return emptyList()
    }
    return listOf(
        context.getString(R.string.time_format_twenty_four_hours),
        context.getString(R.string.time_format_twelve_hours),
    )
}

/**
 * Positions match the PRD's date-format byte read in queryDateTimeSettingsData. The option text
 * itself becomes a SimpleDateFormat pattern in toDateText after its DD and YYYY are lowercased.
 */
fun dateFormats(context: Context?): List<String> {
    if (context == null) {
        return emptyList()
    }
    return listOf(
        context.getString(R.string.date_format_first),
        context.getString(R.string.date_format_second),
        context.getString(R.string.date_format_third),
        context.getString(R.string.date_format_fourth),
        context.getString(R.string.date_format_fifth),
        context.getString(R.string.date_format_sixth),
    )
}

/**
 * True only when the selected text is the first option; a text missing from the list gives -1 and
 * reads as 12-hour.
 */
fun dateTimeSettingsValidator(): DateTimeSettingsValidator =
    object : DateTimeSettingsValidator {
        override fun is24HourFormat(
            context: Context?,
            selected: String,
            options: List<String>
        ): Boolean {
            return when {
                options.indexOf(selected) == 0 -> true
                else -> false
            }
        }
    }

/**
 * Handles formatting and re-parsing for the date/time screen. Date patterns come from the
 * dateFormats text, and time patterns depend only on whether the chosen text is the first entry of
 * timeFormats.
 */
fun dateTimeSettingsFormatter(): DateTimeSettingsFormatter =
       object : DateTimeSettingsFormatter {
            override fun toDateText(
                context: Context?,
                year: Int,
                month: Int,
                dayOfMonth: Int,
                format: String,
                timeZone: TimeZone?
            ): String {
                // In SimpleDateFormat, D means day of year and Y means week year, so DD and YYYY
                // are lowercased to day of month and calendar year; all other letters are kept.
                val pattern = format.replace("DD", "dd").replace("YYYY", "yyyy")
                val dateFormat = SimpleDateFormat(pattern, Locale.US)
                // When a timezone is given, both the formatter and the calendar use it, so the
                // fields set below come back out unchanged. Otherwise the phone's default zone is
                // used for both.
                val prdDate: Calendar = if (timeZone != null) {
                    dateFormat.timeZone = timeZone
                    Calendar.getInstance(timeZone)
                } else {
                    Calendar.getInstance()
                }
                // Month is 0-based, as in Calendar.MONTH. The time of day is zeroed so only the
                // date part matters.
                prdDate.apply {
                    set(Calendar.YEAR, year)
                    set(Calendar.MONTH, month)
                    set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                }
                return dateFormat.format(prdDate.time)
            }

            override fun toDateText(
                context: Context?,
                date: Date,
                format: String,
                timeZone: TimeZone?
            ): String {
                val pattern = format.replace("DD", "dd").replace("YYYY", "yyyy")
                val dateFormat = SimpleDateFormat(pattern, Locale.US)
                val dateTime: Calendar? = timeZone?.let {
                    dateFormat.timeZone = it
                    Calendar.getInstance(it)
                }
                val calendar = dateTime ?: Calendar.getInstance()
                // The date is placed in the chosen zone before the time of day is cleared, so the
                // day shown is the day in that zone.
                calendar.apply {
                    time = date
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                }
                return dateFormat.format(calendar.time)
            }

            // Option 0 gives "HH:mm" and any other text "h:mm a", so hour 14 and minute 5 give
            // "14:05", or "2:05" with the locale's PM marker. The other fields keep today's date
            // in the default zone, which does not affect the output.
            override fun toTimeText(
                context: Context?,
                hour: Int,
                minute: Int,
                format: String
            ): String {
                val pattern = when {
                    timeFormats(context).indexOf(format) == 0 -> "HH:mm"
                    else -> "h:mm a" // Note, text for AM | PM choice is based on device locale and NOT set package locale
                }
                val timeFormat = SimpleDateFormat(pattern, Locale.getDefault())
                val prdTime = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, hour)
                    set(Calendar.MINUTE, minute)
                    set(Calendar.SECOND, 0)
                }
                return timeFormat.format(prdTime.time)
            }

            // Formats the given instant in the phone's default zone; the Calendar only carries the
            // date through.
            override fun toTimeText(
                context: Context?,
                date: Date,
                format: String
            ): String {
                val pattern = when {
                    timeFormats(context).indexOf(format) == 0 -> "HH:mm"
                    else -> "h:mm a" // Note, text for AM | PM choice is based on device locale and NOT set package locale
                }
                val timeFormat = SimpleDateFormat(pattern, Locale.getDefault())
                val prdTimeCalendar = Calendar.getInstance().apply {
                    time = date
                }
                return timeFormat.format(prdTimeCalendar.time)
            }

            // Turns a UTC offset into its timezone display text via prdTimezoneWithUtc, passing
            // displayOffset on to toDisplayText; the context is not used.
            override fun toTimezoneText(
                context: Context?,
                offset: Int,
                displayOffset: Int
            ): String =
                prdTimezoneWithUtc(offset)
                    .toDisplayText(displayOffset)

            // An empty text gives an empty string. Here every single D and Y is lowercased, not
            // only DD and YYYY as in toDateText. One formatter parses with the old pattern and
            // then formats with the new one. A null parse returns the input, and text that does
            // not fit the old pattern makes SimpleDateFormat.parse throw ParseException to the
            // caller.
            override fun reformatDateText(
                context: Context?,
                dateText: String,
                oldFormat: String,
                newFormat: String
            ): String {
                if (dateText.isEmpty()) {
                    return ""
                }
                val formatChangedPrdDateFormat = oldFormat.replace("D", "d").replace("Y", "y")
                val reformedPrdDateFormat = newFormat.replace("D", "d").replace("Y", "y")
                val dateFormat = SimpleDateFormat(formatChangedPrdDateFormat, Locale.getDefault())
                val date = dateFormat.parse(dateText) ?: return dateText
                dateFormat.applyPattern(reformedPrdDateFormat)
                return dateFormat.format(date)
            }

            // Works like reformatDateText but picks "HH:mm" or "h:mm a" by position in
            // timeFormats, so "14:05" moved from 24-hour to 12-hour gives "2:05" with the locale's
            // PM marker. The formatter uses the default locale, and an empty or mismatched text
            // makes parse throw.
            override fun reformatTimeText(
                context: Context?,
                timeText: String,
                oldFormat: String,
                newFormat: String
            ): String {
                val timeFormats = timeFormats(context)
                val formatChangedPrdTimeFormat = when {
                    timeFormats.indexOf(oldFormat) == 0 -> "HH:mm"
                    else -> "h:mm a" // Note, text for AM | PM choice is based on device locale and NOT set package locale
                }
                val dateFormat = SimpleDateFormat(formatChangedPrdTimeFormat)
                val date  = dateFormat.parse(timeText)
                val reformedPrdTimeFormat = when {
                    timeFormats.indexOf(newFormat) == 0 -> "HH:mm"
                    else -> "h:mm a" // Note, text for AM | PM choice is based on device locale and NOT set package locale
                }
                dateFormat.applyPattern(reformedPrdTimeFormat)
                return dateFormat.format(date)
            }
        }

/**
 * A null context fails at once. Otherwise each PRD message becomes an item titled by its option
 * and decoded by its content, and an empty reply still succeeds with an empty item list.
 */
internal fun queryCustomMessagesSettingsData(context: Context?, completion: (Boolean) -> Unit) {
    if (context == null) {
        completion(false)
        return
    }
    // Options 0 to 3 have their own titles; every other value, 4 included, gets the dose-danger
    // title.
    fun optionsText(prdOptionsValue: Int, context: Context): String =
        when (prdOptionsValue) {
            0 -> context.getString(R.string.low_alarm)
            1 -> context.getString(R.string.high_alarm)
            2 -> context.getString(R.string.danger_alarm)
            3 -> context.getString(R.string.dose_high_alarm)
            else -> context.getString(R.string.dose_danger_alarm)
        }
    val handler = Handler()
    fetchCustomMessagesData {
        if (it == null) {
            handler.post {
                completion(false)
            }
            return@fetchCustomMessagesData
        }
        prdSettings.run {
            isNeededToQueryCustomMessagesSettingsData = true
            customMessagesSettingsItem = CustomMessagesSettingsItem(
                items = it.map { prdCustomMessage ->
                    CustomMessageItem(
                        id = prdCustomMessage.option,
                        titleText = optionsText(prdCustomMessage.option, context),
                        isEnabled = prdCustomMessage.isEnabled(),
                        messageText = when {
                            // Messages for which containsKatagana is true are read with
                            // toTextUnicode, and all others with toTextUtf8.
                            prdCustomMessage.containsKatagana() -> prdCustomMessage.toTextUnicode()
                            else -> prdCustomMessage.toTextUtf8()
                        },
                        flags = prdCustomMessage.flags
                    )
                }
            )
        }
        handler.post {
            completion(true)
        }
    }
}

fun queryReachbackSettingsItem(completion: (Boolean) -> Unit) {

    val handler = Handler()
    fetchReachbackData { data ->
        if (data == null) {
            handler.post {
                completion(false)
            }
            return@fetchReachbackData
        }
        // The item always holds exactly five email slots and five phone slots. Missing entries
        // become empty strings and entries past the fifth are dropped, so two emails give [a, b,
        // "", "", ""].
        val prdEmailRecipientAddresses = mutableListOf<String>().apply {
            repeat(5) {
                add("")
            }
        }
        val prdPhoneRecipientNumbers = mutableListOf<String>().apply {
            repeat(5) {
                add("")
            }
        }
        repeat(5) { index ->
            if (index < data.emails.size) {
                prdEmailRecipientAddresses[index] = data.emails[index]
            }
            if (index < data.mobilePhoneNumbers.size) {
                prdPhoneRecipientNumbers[index] = data.mobilePhoneNumbers[index]
            }
        }
        prdSettings.run {
            isNeededToQueryReachbackSettingsData = true
            reachbackSettingsItem = ReachbackSettingsItem(
                emails = prdEmailRecipientAddresses,
                mobilePhoneNumbers = prdPhoneRecipientNumbers,
                isRadResponderEnabled = data.isRadResponderEnabled,
                serialNumber = data.serialNumber
            )
        }
        handler.post {
            completion(true)
        }
    }
}

/**
 * Runs three steps in order: read the serial number, request a token, then ask whether that serial
 * is registered. Each step's result is posted to the caller's Handler, and any failure ends with
 * completion(null). On success the pair holds the registration flag, with a null answer counted as
 * false, and the cached events as display items read when the answer arrives. The same Handler is
 * returned to the caller.
 */
internal fun queryRadResponderSettingsData(completion: (Pair<Boolean, List<RadResponderSettingsEventDisplayItem>>?) -> Unit): Handler {
    val handler = Handler()
    fetchSerialNumber { serialNumber ->
        if (serialNumber == null) {
            handler.post {
                completion(null)
            }
            return@fetchSerialNumber
        }
        handler.post {
            requestToken { success ->
                if (!success) {
                    handler.post {
                        completion(null)
                    }
                    return@requestToken
                }
                isEquipmentRegistered(serialNumber) { isRegistered ->
                    handler.post {
                        completion(
                            Pair(
                                isRegistered == true,
                                getRadResponderEvents().map { event -> event.toRadResponderSettingsEventDisplayItem() }
                            )
                        )
                    }
                }
            }
        }
    }
    return handler
}

/**
 * Maps an event to its display item, with the numeric id turned into text.
 */
internal fun Event.toRadResponderSettingsEventDisplayItem() =
    RadResponderSettingsEventDisplayItem(
        id = id.toString(),
        name = name
    )

/**
 * Passes the selected language's position in the option list as a byte, together with the stored
 * firmware version text, to isLanguageSupportedByFirmware; a text missing from the list becomes
 * -1. When the language is unsupported, a default error prompt shows the not-yet-supported message
 * and false is returned.
 */
private fun displaySettingsLanguageValidator(): LanguageValidator =
    object : LanguageValidator {
        override fun isLanguageSupported(
            data: Pair<String, List<String>>,
            fragment: Fragment?
        ): Boolean {
            val isSupported = isLanguageSupportedByFirmware(
                data.second.indexOf(data.first).toByte(),
                prdSettings.displaySettingsItem.firmwareVersionText
            )
            if (!isSupported) {
                fragment?.context.showDefaultErrorMessagePrompt(
                    fragment?.childFragmentManager,
                    fragment?.context?.getString(R.string.language_not_yet_supported) ?: ""
                )
            }
            return isSupported
        }
    }

/**
 * The only writer of the file-level PIN flag; configuredLockedOrUnlocked reads it the next time a
 * screen is configured.
 */
fun shouldAskForPin(value: Boolean) {
    shouldAskForPin = value
}

internal fun handleOnAppDataAlertSizeSelected(context: Context, size: AppDataAlertSize) {
    setPreferredAppDataAlertSize(context, size)
}

/**
 * The cutoff is now minus 30, 60 or 90 days in milliseconds, and rows older than it are deleted
 * from six tables in turn inside the database's coroutine scope. When AccuradDb.getInstance
 * returns null, nothing runs and the completion is never called. Otherwise the completion is
 * posted to the main looper after compaction.
 */
internal fun deleteAppDataByAge(context: Context, age: AgeOfAppData, completion: (() -> Unit)? = null) {
    val days = when (age) {
        AgeOfAppData.DAYS_30 -> -30
        AgeOfAppData.DAYS_60 -> -60
        AgeOfAppData.DAYS_90 -> -90
    }
    // With DAYS_30 the calendar moves back 30 days from now and keeps the current time of day.
    val ageLimit = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, days)
    }.timeInMillis
    AccuradDb.getInstance(context)?.let { database ->
        database.scope().launch {
            database.doseRateDao().deleteAllThatAreOlderThan(ageLimit)
            database.appAlarmDao().deleteAllThatAreOlderThan(ageLimit)
            database.appGradientMapLocationDao().deleteAllThatAreOlderThan(ageLimit)
            database.appAlarmPhotoDao().deleteAllThatAreOlderThan(ageLimit)
            database.appAlarmSharePhotoDao().deleteAllThatAreOlderThan(ageLimit)
            database.spirViewQueueItemDao().deleteAllThatAreOlderThan(ageLimit)
            // Reclaim the freed space in the database file
            database.rawExecutorDao().performRawQuery(SimpleSQLiteQuery("VACUUM"))
            // A full WAL checkpoint copies pending write-ahead log pages into the main database
            // file, so the file measured by getDatabaseFileSize holds the compacted content.
            database.rawExecutorDao().performRawQuery(SimpleSQLiteQuery("pragma wal_checkpoint(full)"))
            Handler(Looper.getMainLooper()).post {
                completion?.invoke()
            }
        }
    }
}

/**
 * Follows the same order as deleteAppDataByAge without a cutoff: every listed table is emptied,
 * the queue table through clear(), then the file is vacuumed and checkpointed before the
 * completion is posted to the main looper.
 */
internal fun deleteAllAppData(context: Context, completion: (() -> Unit)? = null) {
    AccuradDb.getInstance(context)?.let { database ->
        database.scope().launch {
            database.doseRateDao().deleteAll()
            database.appAlarmDao().deleteAll()
            database.appGradientMapLocationDao().deleteAll()
            database.appAlarmPhotoDao().deleteAll()
            database.appAlarmSharePhotoDao().deleteAll()
            database.spirViewQueueItemDao().clear()
            // Reclaim the freed space in the database file
            database.rawExecutorDao().performRawQuery(SimpleSQLiteQuery("VACUUM"))
            database.rawExecutorDao().performRawQuery(SimpleSQLiteQuery("pragma wal_checkpoint(full)"))
            Handler(Looper.getMainLooper()).post {
                completion?.invoke()
            }
        }
    }
}

/**
 * Stores the enum's toString under the alert-size key; apply() commits the edit without blocking
 * the caller.
 */
private fun setPreferredAppDataAlertSize(context: Context, value: AppDataAlertSize) {
    val editor = Security.getSharedPreferences(context, APP_DATA_PREFERENCES).edit()
    editor.putString(PREF_APP_DATA_ALERT_SIZE, value.toString())
    editor.apply()
}

/**
 * Matches the stored text against each enum's toString. A missing key becomes an empty string and,
 * like any unknown text, falls back to AppDataAlertSize.defaultCase().
 */
fun getPreferredAppDataAlertSize(context: Context): AppDataAlertSize {
    val value = Security.getSharedPreferences(context, APP_DATA_PREFERENCES)
        .getString(PREF_APP_DATA_ALERT_SIZE, null) ?: ""
    return when (value) {
        AppDataAlertSize.NONE.toString() -> AppDataAlertSize.NONE
        AppDataAlertSize.MB_64.toString() -> AppDataAlertSize.MB_64
        AppDataAlertSize.MB_128.toString() -> AppDataAlertSize.MB_128
        AppDataAlertSize.MB_256.toString() -> AppDataAlertSize.MB_256
        else -> AppDataAlertSize.defaultCase()
    }
}

/**
 * Counts the length of the main database file only; File.length() gives 0 when the file does not
 * exist, and separate journal files are not counted.
 */
fun getDatabaseFileSize(context: Context): Long {
    return context.getDatabasePath("AccuradDbE").length()
}

/**
 * Divides by 1024 twice, so 134217728 bytes give 128.0.
 */
fun getDatabaseFileSizeInMegabytes(context: Context): Float {
    return getDatabaseFileSize(context) / 1024f / 1024f
}

/**
 * "%.2f".format uses the default locale, so the decimal mark follows the phone's settings: 1.5
 * reads "1.50" or "1,50" before it is placed into the megabytes string resource.
 */
fun formatFileSizeInMegabytes(context: Context, megabytes: Float): String {
    return context.getString(R.string.number_of_megabytes_string, "%.2f".format(megabytes))
}
