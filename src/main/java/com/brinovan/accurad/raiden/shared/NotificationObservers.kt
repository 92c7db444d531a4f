/*
 * Passes app events and device-setting changes between components through LocalBroadcastManager.
 * Each topic has a private action string and, where it carries data, one or more extra keys. A
 * notify… function packs its arguments into an Intent with that action and sends it. The matching
 * …Observer factory builds a BroadcastReceiver and IntentFilter that unpack the same keys and pass
 * typed values to a callback. No state is held: the constants are the whole contract, so a key or
 * action changed on one side must change on the other. Receivers must be registered with the
 * LocalBroadcastManager before sending, because local broadcasts are not kept for later
 * subscribers.
 */
package com.brinovan.accurad.raiden.shared

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.raiden.models.PrdCommunicationPhase
import com.brinovan.accurad.raiden.models.PrdCommunicationResult
import com.brinovan.accurad.raiden.models.PrdConnectionFailure
import com.brinovan.accurad.raiden.models.PrdConnectionPhase
import com.brinovan.accurad.raiden.models.PrdConnectionResult
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raiden.models.PrdSearchPhase
import com.brinovan.accurad.raiden.models.PrdSearchResult
import com.brinovan.accurad.raiden.models.datatransferobject.ClockFormat
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite

import java.io.Serializable
import java.util.Date

/**
 * These bare request actions carry no extras. Their observers call back without reading the
 * intent, so the action string is the whole message.
 */
private const val PRD_START_SCAN_REQUEST_OBSERVER_NAME            = "notification.observers.name.prd.start_scan_request"
private const val PRD_STOP_SCAN_REQUEST_OBSERVER_NAME             = "notification.observers.name.prd.stop_scan_request"
private const val PRD_CLEAR_SELECTED_REQUEST_OBSERVER_NAME    = "notification.observers.name.prd.clear_selected_request"
/**
 * No enabled flag travels with this action despite its name. notifyPrdOnWarningStateChanged sends
 * it with no extras, and prdWarningStateObserver reads none.
 */
private const val PRD_WARNING_STATE_ENABLED_OBSERVER_NAME         = "notification.observers.name.prd.warning.state.notification"

/**
 * All search phases share this one action. The PrdSearchPhase stored under PRD_SEARCH_PHASE_KEY
 * decides which of the two keys below the receiver reads, if any.
 */
private const val PRD_SEARCH_OBSERVER_NAME     = "notification.observers.name.prd.search"
private const val PRD_SEARCH_PHASE_KEY         = "notification.observers.key.prd.search.phase"
/**
 * Holds an Int that is read only for FAILED_SEARCHING. A receiver that finds it missing uses -1
 * instead.
 */
private const val PRD_SEARCH_ERROR_CODE_KEY    = "notification.observers.key.prd.search.error.code"
/**
 * Holds an Array of PrdPeripheral cast to Serializable, written only for FOUND_DEVICES. The
 * receiver rebuilds a List from it.
 */
private const val PRD_SEARCH_FOUND_PERIPHERALS_KEY = "notification.observers.key.found.peripherals"

/**
 * On the connection topic, the phase picks the branch and address and name go with every phase.
 * The failure reason and message are read only for FAILED_TO_CONNECT.
 */
private const val PRD_CONNECTION_OBSERVER_NAME           = "notification.observers.name.connection.observer.name"
private const val PRD_CONNECTION_PHASE_KEY               = "notification.observers.key.prd.connection.phase"
/**
 * The connection, communication and flush topics all use this key and PRD_NAME_KEY. Intents are
 * matched by action, so the shared key does not mix up these topics.
 */
private const val PRD_ADDRESS_KEY                        = "notification.observers.key.prd.address"
private const val PRD_NAME_KEY                           = "notification.observers.key.prd.name"
/**
 * Holds a PrdConnectionFailure stored as a Serializable extra. The receiver's as? cast turns a
 * missing or foreign value into null rather than throwing.
 */
private const val PRD_CONNECTION_FAILURE_KEY             = "notification.observers.key.prd.connection.failure"
private const val PRD_CONNECTION_FAILURE_MESSAGE_KEY     = "notification.observers.key.prd.connection.failure.message"
/**
 * A bare request, sent by notifyStartCommunicationRequested and handled by
 * prdCommunicationStartRequestObserver, which ignores the intent.
 */
private const val PRD_START_COMMUNICATION_REQUEST_OBSERVER_NAME = "notification.observers.name.communication.start.observer.name"


/**
 * A bare action. Its observer drops deliveries whose Context is null but never looks at the intent
 * itself.
 */
private const val WILL_OPEN_NFC_PENDING_PRD_SREEN_OBSERVER_NAME    = "notification.observers.name.will.open.prd.peripherals"

/**
 * The communication topic carries a PrdCommunicationPhase plus the shared address and name keys.
 * Unlike the connection topic it has no failure details, even for FAILED_TO_COMMUNICATE.
 */
private const val PRD_COMMUNICATION_OBSERVER_NAME    = "notification.observers.name.communication.observer.name"
private const val PRD_COMMUNICATION_PHASE_KEY        = "notification.observers.key.prd.communication.phase"

/**
 * A bare action with no extras. It is separate from PRD_EVENTS_HISTORY_LOADED, which is the action
 * that carries event data.
 */
private const val PRD_EVENTS_HISTORY_REQUEST_LOAD = "notification.observers.name.prd.events_request_load"

/**
 * Carries an Array of EventDescriptionLite under the key below. The receiver turns a missing or
 * wrongly typed extra into an empty list instead of skipping its callback.
 */
private const val PRD_EVENTS_HISTORY_LOADED            = "notification.observers.name.prd.events_history_loaded"
private const val PRD_EVENTS_HISTORY_LOADED_EVENTS_KEY = "notification.observers.key.loaded.events"

/**
 * Same shape as the events history topic, but the array under the key below holds DoseLogData
 * elements even though the key name mentions events.
 */
private const val PRD_DOSE_RECORDS_HISTORY_LOADED  = "notification.observers.name.prd.dose_records_history_loaded"
private const val PRD_DOSERECORD_HISTORY_LOADED_EVENTS_KEY = "notification.observers.key.loaded.dose_record"


/**
 * Carries only a device address, stored under PRD_ADDRESS_KEY.
 */
private const val FLUSH_OBSERVER_NAME  = "notification.observers.name.flush"


/**
 * Battery percentage as an Int. This observer does not check hasExtra, so a missing value arrives
 * as the default of 100.
 */
private const val BATTERY_PERCENTAGE_OBSERVER_NAME     = "notification.observers.name.battery.percentage"
private const val BATTERY_PERCENTAGE_KEY               = "notification.observers.key.battery.percentage"

/**
 * Dose rate as a Double stored under DOSE_RATE_KEY.
 */
private const val DOSE_RATE_OBSERVER_NAME  = "notification.observers.name.dose.rate"
/**
 * The low, high and danger dose rate value topics reuse this key with a Float. Bundle getters
 * return their default instead of converting between Double and Float, so each reader must use the
 * type its own sender wrote.
 */
private const val DOSE_RATE_KEY            = "notification.observers.key.dose.rate"
/**
 * The high and danger dose value topics store a Float under this key.
 */
private const val DOSE_KEY                 = "notification.observers.key.dose"


/**
 * The unit travels as a Serializable DoseMeasureUnit, and the observer drops anything that fails
 * the as? cast.
 */
private const val UNIT_OF_MEASURE_OBSERVER_NAME  = "notification.observers.name.unit.of.measure"
private const val UNIT_OF_MEASURE_KEY            = "notification.observers.key.unit.of.measure"

/**
 * ClockFormat travels as a Serializable extra, checked with an as? cast on receipt.
 */
private const val CLOCK_FORMAT_OBSERVER_NAME   = "notification.observers.name.clock.format"
private const val CLOCK_FORMAT_KEY             = "notification.observers.key.clock.format"

private const val DARK_MODE_OBSERVER_NAME      = "notification.observers.name.dark.mode"

/**
 * VBS, sigma usability, sigma value and display style each use a key of their own rather than
 * IS_ENABLED_KEY. If sender and observer used different keys, hasExtra would fail and the update
 * would be dropped silently.
 */
private const val VBS_USABILITY_OBSERVER_NAME        = "notification.observers.name.vbs.usability"
private const val VBS_USABILITY_IS_ENABLED_KEY       = "notification.observers.key.vbs.usability.is.enabled"

private const val SIGMA_USABILITY_OBSERVER_NAME      = "notification.observers.name.sigma.usability"
private const val SIGMA_USABILITY_IS_ENABLED_KEY     = "notification.observers.key.sigma.usability.is.enabled"

/**
 * Sigma value as a Float.
 */
private const val SIGMA_VALUE_OBSERVER_NAME          = "notification.observers.name.sigma.value"
private const val SIGMA_VALUE_KEY                    = "notification.observers.key.sigma.value"

/**
 * The display style topic carries one Boolean under the key below. The key's text is the wire
 * contract and must be written the same, letter for letter, on both sides.
 */
private const val DISPLAY_STYLE_OBSERVER_NAME        = "notification.observers.name.display.style"
private const val ZERO_NINE_MODE_USABILITY_IS_ENABLED_KEY = "notification.observers.key.zero.nine.mode.usaability.is.enabled"

/**
 * These Boolean topics, and several further down, share IS_ENABLED_KEY. Only the action string
 * tells them apart.
 */
private const val DISCREET_MODE_SOUND_USABILITY_OBSERVER_NAME = "notification.observers.name.discreet.mode.sound.usability"
private const val DISCREET_MODE_LED_USABILITY_OBSERVER_NAME   = "notification.observers.name.discreet.mode.led.usability"

private const val SEARCH_MODE_CHIRP_VIBRATION_USABILITY_OBSERVER_NAME = "notification.observers.name.search.mode.chirp.vibration.usability"
private const val SEARCH_MODE_SOUND_USABILITY_OBSERVER_NAME           = "notification.observers.name.search.mode.sound.usability"
private const val SEARCH_MODE_LED_USABILITY_OBSERVER_NAME             = "notification.observers.name.search.mode.led.usability"

/**
 * Volume as an Int. The observer calls back only when the key is present, so its default of 0
 * appears only if the stored value is not an Int.
 */
private const val HEADPHONE_VOLUME_OBSERVER_NAME        = "notification.observers.name.headphone.volume"
private const val VOLUME_KEY                            = "notification.observers.key.volume"

/**
 * Search unit as a String, passed through without parsing.
 */
private const val SEARCH_UNIT_OBSERVER_NAME             = "notification.observers.name.search.unit"
private const val SEARCH_UNIT_KEY                       = "notification.observers.key.search.unit"

/**
 * Three of these four topics carry a Boolean under IS_ENABLED_KEY. The timeout topic uses
 * TIMEOUT_KEY with an Int instead.
 */
private const val SHOULD_SEARCH_AFTER_ACKNOWLEDGEMENT_OF_ALARM_OBSERVER_NAME = "notification.observers.name.should.search.after.acknowledgement.of.alarm"
private const val SHOULD_SLEEP_DISPLAY_OBSERVER_NAME           = "notification.observers.name.should.sleep.display"
private const val TIMEOUT_TO_TURN_OFF_DISPLAY_OBSERVER_NAME    = "notification.observers.name.timeout.to.turn.off.display"
private const val SHOULD_DISPLAY_BACKLIGHT_OBSERVER_NAME       = "notification.observers.name.should.display.backlight"

/**
 * Trend curve setting as a String, passed through unchanged.
 */
private const val TREND_CURVE_DISPLAY_OBSERVER_NAME     = "notification.observers.name.trend.curve.display"
private const val TREND_CURVE_KEY                       = "notification.observers.key.trend.curve"

/**
 * Language as a String, passed through unchanged.
 */
private const val LANGUAGE_OBSERVER_NAME                = "notification.observers.name.language"
private const val LANGUAGE_KEY                          = "notification.observers.key.language"

/**
 * Each threshold usability topic carries a Boolean under IS_ENABLED_KEY, and each dose rate value
 * a Float under DOSE_RATE_KEY. Each dose value carries a Float under DOSE_KEY, and each unit a
 * Byte under UNIT_MULTIPLIER_KEY.
 */
private const val LOW_DOSE_RATE_USABILITY_OBSERVER_NAME     = "notification.observers.name.low.dose.rate.usability"
private const val LOW_DOSE_RATE_VALUE_OBSERVER_NAME         = "notification.observers.name.low.dose.rate.value"
private const val LOW_DOSE_RATE_UNIT_OBSERVER_NAME          = "notification.observers.name.low.dose.rate.unit"
private const val HIGH_DOSE_RATE_USABILITY_OBSERVER_NAME    = "notification.observers.name.high.dose.rate.usability"
private const val HIGH_DOSE_RATE_VALUE_OBSERVER_NAME        = "notification.observers.name.high.dose.rate.value"
private const val HIGH_DOSE_RATE_UNIT_OBSERVER_NAME         = "notification.observers.name.high.dose.rate.unit"
private const val DANGER_DOSE_RATE_VALUE_OBSERVER_NAME      = "notification.observers.name.danger.dose.rate.value"
private const val DANGER_DOSE_RATE_UNIT_OBSERVER_NAME       = "notification.observers.name.danger.dose.rate.unit"
private const val HIGH_DOSE_USABILITY_OBSERVER_NAME         = "notification.observers.name.high.dose.usability"
private const val HIGH_DOSE_VALUE_OBSERVER_NAME             = "notification.observers.name.high.dose.value"
private const val HIGH_DOSE_UNIT_OBSERVER_NAME              = "notification.observers.name.high.dose.unit"
private const val DANGER_DOSE_VALUE_OBSERVER_NAME           = "notification.observers.name.danger.dose.value"
private const val DANGER_DOSE_UNIT_OBSERVER_NAME            = "notification.observers.name.danger.dose.unit"
/**
 * Both level index topics carry an Int under INDEX_KEY. Their observers fall back to -1 when the
 * stored value is not an Int.
 */
private const val HIGH_DOSE_RATE_LEVEL_INDEX_OBSERVER_NAME  = "notification.observers.name.high.dose.rate.level.index"
private const val DANGER_DOSE_RATE_LEVEL_INDEX_OBSERVER_NAME  = "notification.observers.name.danger.dose.rate.level.index"

/**
 * Battery voltage in millivolts as an Int.
 */
private const val BATTERY_MILLI_VOLT_OBSERVER_NAME     = "notification.observers.name.battery.milli.volt"
private const val BATTERY_MILLI_VOLT_KEY               = "notification.observers.key.battery.milli.volt"
/**
 * Battery type as a Byte, passed on without being interpreted here.
 */
private const val BATTERY_TYPE_OBSERVER_NAME     = "notification.observers.name.battery.type"
private const val BATTERY_TYPE_KEY               = "notification.observers.key.battery.type"


/**
 * Device date and time as a java.util.Date, which can be stored as a Serializable extra.
 */
private const val PRD_DATE_TIME_OBSERVER_NAME          = "notification.observers.name.prd.date.time"
private const val DATE_TIME_KEY                        = "notification.observers.key.date.time"
/**
 * Date and time formats travel as raw Bytes, and nothing here maps them to meanings.
 */
private const val PRD_DATE_FORMAT_OBSERVER_NAME        = "notification.observers.name.prd.date.format"
private const val DATE_FORMAT_KEY                      = "notification.observers.key.date.format"
private const val PRD_TIME_FORMAT_OBSERVER_NAME        = "notification.observers.name.prd.time.format"
private const val TIME_FORMAT_KEY                      = "notification.observers.key.time.format"

/**
 * A bare request with no extras, like the scan requests.
 */
private const val PRD_DATE_TIME_SYNC_CHECK_OBSERVER_NAME = "notification.observers.name.prd.date.time.sync.check"

/**
 * Timezone as an Int, passed through unchanged.
 */
private const val TIMEZONE_OBSERVER_NAME     = "notification.observers.name.timezone"
private const val TIMEZONE_KEY               = "notification.observers.key.timezone"

/**
 * These generic keys are shared by many topics. A new topic can reuse one safely only under its
 * own action string.
 */
private const val DISCREET_MODE_USABILITY_OBSERVER_NAME   = "notification.observers.name.discreet.mode.usability"
private const val IS_ENABLED_KEY              = "notification.observers.key.is.enabled"
private const val INDEX_KEY              = "notification.observers.key.index"
private const val TIMEOUT_KEY              = "notification.observers.key.timeout"

/**
 * The Byte key used by every threshold unit topic.
 */
private const val UNIT_MULTIPLIER_KEY       = "notification.observers.key.unit.multiplier"

/**
 * Builds, but does not register, a receiver that runs action for each start-scan broadcast. The
 * return type allows null, but this body returns a pair in every case.
 */
fun prdStartScanRequestObserver(action: () -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            action()
        }
    }
    // The filter matches on the action alone, with no data, scheme or category, so any intent
    // carrying this action is delivered.
    val iFilter = IntentFilter(PRD_START_SCAN_REQUEST_OBSERVER_NAME)
    return Pair(receiver,iFilter)
}
/**
 * Pairs with notifyOnPrdStopScanRequested. The intent is ignored, so any extras a sender adds are
 * dropped.
 */
fun prdStopScanRequestObserver(action: () -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            action()
        }
    }
    val iFilter = IntentFilter(PRD_STOP_SCAN_REQUEST_OBSERVER_NAME)
    return Pair(receiver,iFilter)
}

/**
 * Pairs with notifyOnClearSelected, and runs action for each broadcast whatever the intent
 * contains.
 */
fun prdClearSelectedRequestObserver(action: () -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            action()
        }
    }
    val iFilter = IntentFilter(PRD_CLEAR_SELECTED_REQUEST_OBSERVER_NAME)
    return Pair(receiver,iFilter)
}


/**
 * Pairs with notifyPrdOnWarningStateChanged. No payload is read, so the callback must look up the
 * current warning state itself.
 */
fun prdWarningStateObserver(action: () -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            action()
        }
    }
    val iFilter = IntentFilter(PRD_WARNING_STATE_ENABLED_OBSERVER_NAME)
    return Pair(receiver,iFilter)
}


/**
 * Decodes the search topic into a PrdSearchResult. An intent whose phase extra is missing or not a
 * PrdSearchPhase is dropped without calling action.
 */
fun prdSearchObserver(action: (PrdSearchResult) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                (intent.getSerializableExtra(PRD_SEARCH_PHASE_KEY) as? PrdSearchPhase)?.let {
                    // This when has no else branch, so it covers every PrdSearchPhase constant,
                    // and adding a constant will need a new branch here.
                    val result = when (it) {
                        // The started and stopped phases carry no payload, so only the phase goes
                        // into the result.
                        PrdSearchPhase.STARTED_SEARCHING -> {
                            PrdSearchResult(it)
                        }
                        PrdSearchPhase.STOPPED_SEARCHING -> {
                            PrdSearchResult(it)
                        }
                        PrdSearchPhase.FAILED_SEARCHING -> {
                            // For example, notifyOnFailedToSearchForPrds(ctx, 7) gives errorCode
                            // 7, and an intent holding only the phase gives -1. A sender that
                            // really passes -1 looks the same as a missing code.
                            val errorCode = intent.getIntExtra(PRD_SEARCH_ERROR_CODE_KEY,-1)
                            PrdSearchResult(it,errorCode)
                        }
                        PrdSearchPhase.FOUND_DEVICES -> {
                            // Elements are checked one by one: items that are not PrdPeripheral
                            // are discarded, and a missing array becomes an empty list. An array
                            // of two peripherals plus a null yields a two-item list.
                            val peripherals: List<PrdPeripheral> =
                                (intent.getSerializableExtra(PRD_SEARCH_FOUND_PERIPHERALS_KEY) as? Array<*>)
                                    ?.mapNotNull { new -> new as? PrdPeripheral } ?: listOf()

                            // The error code is null here, unlike the failure branch, which always
                            // passes an Int.
                            PrdSearchResult(it, null, peripherals)
                        }
                    }

                    // Runs once per decoded intent, on the thread LocalBroadcastManager delivers
                    // on, which is the main thread.
                    action(result)
                }
            }
        }
    }
    val iFilter = IntentFilter(PRD_SEARCH_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Decodes the connection topic into a PrdConnectionResult holding the phase, a PrdPeripheral built
 * from address and name, and the failure details when there are any. Intents without a valid
 * PrdConnectionPhase are ignored.
 */
fun prdConnectionObserver(action: (PrdConnectionResult) -> Unit): Pair<BroadcastReceiver, IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                (intent.getSerializableExtra(PRD_CONNECTION_PHASE_KEY) as? PrdConnectionPhase)?.let {

                    // Address and name default to empty strings, so every phase can still build a
                    // PrdPeripheral. The connection senders in this file write both keys for all
                    // four phases.
                    val address = intent.getStringExtra(PRD_ADDRESS_KEY) ?: ""
                    val name = intent.getStringExtra(PRD_NAME_KEY) ?: ""

                    // This when has no else branch, so every PrdConnectionPhase constant must have
                    // a branch of its own.
                    val result = when(it) {
                        PrdConnectionPhase.CONNECTING -> {
                            PrdConnectionResult(
                                it,
                                PrdPeripheral(address, name),
                                null,
                                null
                            )
                        }
                        PrdConnectionPhase.FAILED_TO_CONNECT -> {
                            // A missing or foreign reason becomes null through the as? cast. The
                            // message can be null only if the key is absent, because
                            // notifyOnFailedToConnectPrd defaults it to an empty string.
                            val reason = intent.getSerializableExtra(PRD_CONNECTION_FAILURE_KEY) as? PrdConnectionFailure
                            val errorMessage = intent.getStringExtra(PRD_CONNECTION_FAILURE_MESSAGE_KEY)
                            PrdConnectionResult(
                                it,
                                PrdPeripheral(address, name),
                                reason,
                                errorMessage
                            )
                        }
                        // The connected and disconnected branches, like connecting, pass null for
                        // both reason and message.
                        PrdConnectionPhase.CONNECTED -> {
                            PrdConnectionResult(
                                it,
                                PrdPeripheral(address, name),
                                null,
                                null
                            )
                        }
                        PrdConnectionPhase.DISCONNECTED -> {
                            PrdConnectionResult(
                                it,
                                PrdPeripheral(address, name),
                                null,
                                null
                            )
                        }
                    }

                    action(result)
                }
            }
        }
    }
    val iFilter = IntentFilter(PRD_CONNECTION_OBSERVER_NAME)
    return Pair(receiver, iFilter)

}

/**
 * Pairs with notifyStartCommunicationRequested, and runs action for each broadcast without reading
 * the intent.
 */
fun prdCommunicationStartRequestObserver(action: () -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            action()
        }
    }
    val iFilter = IntentFilter(PRD_START_COMMUNICATION_REQUEST_OBSERVER_NAME)
    return Pair(receiver,iFilter)
}


/**
 * Decodes the communication topic. Every phase maps to the same result shape, so there is no when,
 * and a new PrdCommunicationPhase constant needs no change here.
 */
fun prdCommunicationObserver(action: (PrdCommunicationResult) -> Unit): Pair<BroadcastReceiver, IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                (intent.getSerializableExtra(PRD_COMMUNICATION_PHASE_KEY) as? PrdCommunicationPhase)?.let {
                    // Missing address or name become empty strings, as on the connection topic.
                    val address = intent.getStringExtra(PRD_ADDRESS_KEY) ?: ""
                    val name = intent.getStringExtra(PRD_NAME_KEY) ?: ""
                    action(
                        PrdCommunicationResult(
                            it,
                            PrdPeripheral(address, name)
                        )
                    )
                }
            }
        }
    }
    val iFilter = IntentFilter(PRD_COMMUNICATION_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Unlike most factories in this file, the return type here is non-null. The intent is ignored.
 */
fun prdEventsHistoryRequestLoadObserver(action: () -> Unit) : Pair<BroadcastReceiver, IntentFilter>{
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            action()
        }
    }
    val iFilter = IntentFilter(PRD_EVENTS_HISTORY_REQUEST_LOAD)
    return Pair(receiver,iFilter)
}

/**
 * Calls action even when the intent is null, passing an empty list. A receiver therefore cannot
 * tell an empty history from an intent with no data.
 */
fun prdEventsHistoryLoadedObserver(action: (List<EventDescriptionLite>) -> Unit) : Pair<BroadcastReceiver, IntentFilter>{
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            var events = listOf<EventDescriptionLite>()
            if(intent != null){
                val eventsArray = intent.getSerializableExtra(PRD_EVENTS_HISTORY_LOADED_EVENTS_KEY)
                // For example, an array [e1, e2] yields [e1, e2], while a missing extra or a value
                // that is not an array yields an empty list. Non-EventDescriptionLite elements are
                // skipped.
                events =  (eventsArray as? Array<*>)?.mapNotNull { item -> item as? EventDescriptionLite } ?: listOf()
            }
            action(events)
        }
    }
    val iFilter = IntentFilter(PRD_EVENTS_HISTORY_LOADED)
    return Pair(receiver,iFilter)
}

/**
 * Mirrors prdEventsHistoryLoadedObserver with DoseLogData elements and the same rule that an empty
 * list stands for missing data.
 */
fun prdDoseRecordHistoryLoadedObserver(action: (List<DoseLogData>) -> Unit) : Pair<BroadcastReceiver, IntentFilter>{
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            var events = listOf<DoseLogData>()
            if(intent != null){
                val eventsArray = intent.getSerializableExtra(PRD_DOSERECORD_HISTORY_LOADED_EVENTS_KEY)
                // Elements that are not DoseLogData are filtered out, so the list can be shorter
                // than the array that was sent.
                events =  (eventsArray as? Array<*>)?.mapNotNull { item -> item as? DoseLogData } ?: listOf()
            }
            action(events)
        }
    }
    val iFilter = IntentFilter(PRD_DOSE_RECORDS_HISTORY_LOADED)
    return Pair(receiver,iFilter)
}

/**
 * Passes the flushed device address to action. The intent's other contents are not read.
 */
fun flushObserver(action: (String) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                // orEmpty turns a missing address into an empty string, so action still runs and
                // receives an empty string.
                val address = intent.getStringExtra(PRD_ADDRESS_KEY).orEmpty()
                action(address)
            }
        }
    }
    val iFilter = IntentFilter(FLUSH_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Unlike most value observers here, there is no hasExtra check, so any intent on this action
 * triggers a callback.
 */
fun batteryPercentageObserver(action: (Int) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, inent: Intent?) {
            if (inent != null) {
                // A missing percentage reports 100, so a malformed broadcast looks like a full
                // battery.
                val percentage = inent.getIntExtra(BATTERY_PERCENTAGE_KEY, 100)
                action(percentage)
            }
        }
    }
    val iFilter = IntentFilter(BATTERY_PERCENTAGE_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Reports 0.0 when the Double extra is missing or stored as another type, for example a Float
 * under DOSE_RATE_KEY.
 */
fun doseRateObserver(action: (Double) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, inent: Intent?) {
            if (inent != null) {
                val doseRate = inent.getDoubleExtra(DOSE_RATE_KEY, 0.0)
                action(doseRate)
            }
        }
    }
    val iFilter = IntentFilter(DOSE_RATE_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Calls back only when the extra is a DoseMeasureUnit, so a missing unit causes no callback rather
 * than a default.
 */
fun unitOfMeasureObserver(action: (DoseMeasureUnit) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, inent: Intent?) {
            if (inent != null) {
                (inent.getSerializableExtra(UNIT_OF_MEASURE_KEY) as? DoseMeasureUnit)?.let {
                    action(it)
                }
            }
        }
    }
    val iFilter = IntentFilter(UNIT_OF_MEASURE_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Both Context and Intent must be non-null, and the extra must be a ClockFormat, before action
 * runs.
 */
fun clockFormatObserver(action: (ClockFormat) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent != null)) {
                (intent.getSerializableExtra(CLOCK_FORMAT_KEY) as? ClockFormat)?.let {
                    action(it)
                }
            }
        }
    }
    val iFilter = IntentFilter(CLOCK_FORMAT_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Checks hasExtra first, so a missing flag is not passed on as false.
 */
fun vbsUsabilityObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // This null guard on Context and Intent is repeated in each value observer below, and
            // deliveries failing it are dropped silently.
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(VBS_USABILITY_IS_ENABLED_KEY)){
                    val isEnabled = intent.getBooleanExtra(VBS_USABILITY_IS_ENABLED_KEY, false)
                    action(isEnabled)
                }
            }
        }
    }
    val iFilter = IntentFilter(VBS_USABILITY_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Same pattern as vbsUsabilityObserver but with SIGMA_USABILITY_IS_ENABLED_KEY. It is fed by
 * notifyOnUpdatedSigmaUsability.
 */
fun sigmaUsabilityObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(SIGMA_USABILITY_IS_ENABLED_KEY)){
                    val isEnabled = intent.getBooleanExtra(SIGMA_USABILITY_IS_ENABLED_KEY, false)
                    action(isEnabled)
                }
            }
        }
    }
    val iFilter = IntentFilter(SIGMA_USABILITY_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Delivers the Float from notifyOnUpdatedSigmaValue. The 0.0f default applies only when the key
 * holds a non-Float value.
 */
fun sigmaValueObserver(action: (Float) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(SIGMA_VALUE_KEY)){
                    val value = intent.getFloatExtra(SIGMA_VALUE_KEY, 0.0f)
                    action(value)
                }
            }
        }
    }
    val iFilter = IntentFilter(SIGMA_VALUE_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Reads the Boolean written by notifyOnUpdatedDisplayStyle under its own dedicated key.
 */
fun displayStyleObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(ZERO_NINE_MODE_USABILITY_IS_ENABLED_KEY)){
                    val isEnabled = intent.getBooleanExtra(ZERO_NINE_MODE_USABILITY_IS_ENABLED_KEY, false)
                    action(isEnabled)
                }
            }
        }
    }
    val iFilter = IntentFilter(DISPLAY_STYLE_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Reads IS_ENABLED_KEY. Only the filter's action keeps this topic apart from the other topics that
 * use the same key.
 */
fun discreetModeSoundUsabilityObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(IS_ENABLED_KEY)){
                    val value = intent.getBooleanExtra(IS_ENABLED_KEY, false)
                    action(value)
                }
            }
        }
    }
    val iFilter = IntentFilter(DISCREET_MODE_SOUND_USABILITY_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}


/**
 * Same as the discreet-mode sound observer but filtered on the LED action.
 */
fun discreetModeLedUsabilityObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(IS_ENABLED_KEY)){
                    val value = intent.getBooleanExtra(IS_ENABLED_KEY, false)
                    action(value)
                }
            }
        }
    }
    val iFilter = IntentFilter(DISCREET_MODE_LED_USABILITY_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Reads IS_ENABLED_KEY from intents on the chirp and vibration action sent by
 * notifyOnUpdatedSearchModeChirpVibrationUsability.
 */
fun searchModeChirpVibrationUsabilityObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(IS_ENABLED_KEY)){
                    val value = intent.getBooleanExtra(IS_ENABLED_KEY, false)
                    action(value)
                }
            }
        }
    }
    val iFilter= IntentFilter(SEARCH_MODE_CHIRP_VIBRATION_USABILITY_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Reads IS_ENABLED_KEY on the search-mode sound action.
 */
fun searchModeSoundUsabilityObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(IS_ENABLED_KEY)){
                    val value = intent.getBooleanExtra(IS_ENABLED_KEY, false)
                    action(value)
                }
            }
        }
    }
    val iFilter = IntentFilter(SEARCH_MODE_SOUND_USABILITY_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Reads IS_ENABLED_KEY on the search-mode LED action.
 */
fun searchModeLedUsabilityObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(IS_ENABLED_KEY)){
                    val value = intent.getBooleanExtra(IS_ENABLED_KEY, false)
                    action(value)
                }
            }
        }
    }
    val iFilter = IntentFilter(SEARCH_MODE_LED_USABILITY_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Delivers the Int volume sent by notifyOnUpdatedHeadphoneVolume, with no range check.
 */
fun headphoneVolumeObserver(action: (Int) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(VOLUME_KEY)){
                    val value = intent.getIntExtra(VOLUME_KEY, 0)
                    action(value)
                }
            }
        }
    }
    val iFilter = IntentFilter(HEADPHONE_VOLUME_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Passes on the String exactly as sent, including an empty string.
 */
fun searchUnitObserver(action: (String) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(SEARCH_UNIT_KEY)) {
                    // getStringExtra can still return null when the key is present but holds a
                    // non-String. The let then skips action.
                    intent.getStringExtra(SEARCH_UNIT_KEY)?.let { action(it) }
                }
            }
        }
    }
    val iFilter = IntentFilter(SEARCH_UNIT_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Reads IS_ENABLED_KEY on the alarm-acknowledgement search action.
 */
fun shouldSearchAfterAcknowledgementOfAlarmObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(IS_ENABLED_KEY)){
                    val value = intent.getBooleanExtra(IS_ENABLED_KEY, false)
                    action(value)
                }
            }
        }
    }
    val iFilter = IntentFilter(SHOULD_SEARCH_AFTER_ACKNOWLEDGEMENT_OF_ALARM_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Reads IS_ENABLED_KEY on the display-sleep action.
 */
fun shouldSleepDisplayObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(IS_ENABLED_KEY)){
                    val value = intent.getBooleanExtra(IS_ENABLED_KEY, false)
                    action(value)
                }
            }
        }
    }
    val iFilter = IntentFilter(SHOULD_SLEEP_DISPLAY_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Delivers the timeout Int under TIMEOUT_KEY without any unit conversion or range check.
 */
fun timeOutToTurnOffDisplayObserver(action: (Int) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(TIMEOUT_KEY)){
                    val value = intent.getIntExtra(TIMEOUT_KEY, 0)
                    action(value)
                }
            }
        }
    }
    val iFilter = IntentFilter(TIMEOUT_TO_TURN_OFF_DISPLAY_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Reads IS_ENABLED_KEY on the backlight action.
 */
fun shouldDisplayBacklightObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(IS_ENABLED_KEY)){
                    val value = intent.getBooleanExtra(IS_ENABLED_KEY, false)
                    action(value)
                }
            }
        }
    }
    val iFilter = IntentFilter(SHOULD_DISPLAY_BACKLIGHT_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Uses the same String handling as searchUnitObserver: a non-String value under the key yields no
 * callback.
 */
fun trendCurveDisplayObserver(action: (String) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(TREND_CURVE_KEY)) {
                    intent.getStringExtra(TREND_CURVE_KEY)?.let { action(it) }
                }
            }
        }
    }
    val iFilter = IntentFilter(TREND_CURVE_DISPLAY_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Delivers the language String unchanged. A null or non-String value under the key causes no
 * callback.
 */
fun languageObserver(action: (String) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(LANGUAGE_KEY)) {
                    intent.getStringExtra(LANGUAGE_KEY)?.let { action(it) }
                }
            }
        }
    }
    val iFilter = IntentFilter(LANGUAGE_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Calls back with the low dose rate alarm flag only when IS_ENABLED_KEY is present.
 */
fun lowDoseRateUsabilityObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(IS_ENABLED_KEY)) {
                    action(intent.getBooleanExtra(IS_ENABLED_KEY, false))
                }
            }
        }
    }
    val iFilter = IntentFilter(LOW_DOSE_RATE_USABILITY_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Reads a Float under DOSE_RATE_KEY. The notifyOnUpdatedLowDoseRateValue sender writes a Float, so
 * getFloatExtra matches.
 */
fun lowDoseRateValueObserver(action: (Float) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(DOSE_RATE_KEY)) {
                    action(intent.getFloatExtra(DOSE_RATE_KEY, 0.0f))
                }
            }
        }
    }
    val iFilter = IntentFilter(LOW_DOSE_RATE_VALUE_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * The unit multiplier Byte is passed on as is. The 0 default appears only if the stored value is
 * not a Byte.
 */
fun lowDoseRateUnitObserver(action: (Byte) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(UNIT_MULTIPLIER_KEY)) {
                    action(intent.getByteExtra(UNIT_MULTIPLIER_KEY, 0))
                }
            }
        }
    }
    val iFilter = IntentFilter(LOW_DOSE_RATE_UNIT_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Calls back with the high dose rate alarm flag from IS_ENABLED_KEY.
 */
fun highDoseRateUsabilityObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(IS_ENABLED_KEY)) {
                    action(intent.getBooleanExtra(IS_ENABLED_KEY, false))
                }
            }
        }
    }
    val iFilter = IntentFilter(HIGH_DOSE_RATE_USABILITY_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Reads the Float high dose rate threshold under DOSE_RATE_KEY.
 */
fun highDoseRateValueObserver(action: (Float) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(DOSE_RATE_KEY)) {
                    action(intent.getFloatExtra(DOSE_RATE_KEY, 0.0f))
                }
            }
        }
    }
    val iFilter = IntentFilter(HIGH_DOSE_RATE_VALUE_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Delivers the high dose rate unit multiplier Byte.
 */
fun highDoseRateUnitObserver(action: (Byte) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(UNIT_MULTIPLIER_KEY)) {
                    action(intent.getByteExtra(UNIT_MULTIPLIER_KEY, 0))
                }
            }
        }
    }
    val iFilter = IntentFilter(HIGH_DOSE_RATE_UNIT_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Reads the Float danger dose rate threshold under DOSE_RATE_KEY.
 */
fun dangerDoseRateValueObserver(action: (Float) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(DOSE_RATE_KEY)) {
                    action(intent.getFloatExtra(DOSE_RATE_KEY, 0.0f))
                }
            }
        }
    }
    val iFilter = IntentFilter(DANGER_DOSE_RATE_VALUE_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Delivers the danger dose rate unit multiplier Byte.
 */
fun dangerDoseRateUnitObserver(action: (Byte) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(UNIT_MULTIPLIER_KEY)) {
                    action(intent.getByteExtra(UNIT_MULTIPLIER_KEY, 0))
                }
            }
        }
    }
    val iFilter = IntentFilter(DANGER_DOSE_RATE_UNIT_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}


/**
 * Calls back with the high dose alarm flag from IS_ENABLED_KEY.
 */
fun highDoseUsabilityObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(IS_ENABLED_KEY)) {
                    action(intent.getBooleanExtra(IS_ENABLED_KEY, false))
                }
            }
        }
    }
    val iFilter = IntentFilter(HIGH_DOSE_USABILITY_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Reads DOSE_KEY, not DOSE_RATE_KEY. A sender that wrote the rate key would fail hasExtra and
 * cause no callback.
 */
fun highDoseValueObserver(action: (Float) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(DOSE_KEY)) {
                    action(intent.getFloatExtra(DOSE_KEY, 0.0f))
                }
            }
        }
    }
    val iFilter = IntentFilter(HIGH_DOSE_VALUE_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Delivers the high dose unit multiplier Byte.
 */
fun highDoseUnitObserver(action: (Byte) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(UNIT_MULTIPLIER_KEY)) {
                    action(intent.getByteExtra(UNIT_MULTIPLIER_KEY, 0))
                }
            }
        }
    }
    val iFilter = IntentFilter(HIGH_DOSE_UNIT_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Reads the Float danger dose threshold under DOSE_KEY.
 */
fun dangerDoseValueObserver(action: (Float) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(DOSE_KEY)) {
                    action(intent.getFloatExtra(DOSE_KEY, 0.0f))
                }
            }
        }
    }
    val iFilter = IntentFilter(DANGER_DOSE_VALUE_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Delivers the danger dose unit multiplier Byte.
 */
fun dangerDoseUnitObserver(action: (Byte) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(UNIT_MULTIPLIER_KEY)) {
                    action(intent.getByteExtra(UNIT_MULTIPLIER_KEY, 0))
                }
            }
        }
    }
    val iFilter = IntentFilter(DANGER_DOSE_UNIT_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Delivers the Int under INDEX_KEY, or -1 if the key holds a value of another type.
 */
fun highDoseRateLevelIndexObserver(action: (Int) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(INDEX_KEY)) {
                    action(intent.getIntExtra(INDEX_KEY, -1))
                }
            }
        }
    }
    val iFilter = IntentFilter(HIGH_DOSE_RATE_LEVEL_INDEX_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Same as the high dose rate level index observer but on the danger action.
 */
fun dangerDoseRateLevelIndexObserver(action: (Int) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(INDEX_KEY)) {
                    action(intent.getIntExtra(INDEX_KEY, -1))
                }
            }
        }
    }
    val iFilter = IntentFilter(DANGER_DOSE_RATE_LEVEL_INDEX_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Delivers the battery millivolt Int sent by notifyOnUpdatedBatteryMilliVoltage.
 */
fun batteryMilliVoltObserver(action: (Int) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(BATTERY_MILLI_VOLT_KEY)) {
                    action(intent.getIntExtra(BATTERY_MILLI_VOLT_KEY, 0))
                }
            }
        }
    }

    val iFilter = IntentFilter(BATTERY_MILLI_VOLT_OBSERVER_NAME)
    return Pair(receiver, iFilter)

}

/**
 * Delivers the battery type Byte sent by notifyOnUpdatedBatteryType.
 */
fun batteryTypeObserver(action: (Byte) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(BATTERY_TYPE_KEY)) {
                    action(intent.getByteExtra(BATTERY_TYPE_KEY, 0))
                }
            }
        }
    }

    val iFilter = IntentFilter(BATTERY_TYPE_OBSERVER_NAME)
    return Pair(receiver, iFilter)

}

/**
 * Needs both the key and a Date value. Any other Serializable under DATE_TIME_KEY is dropped by
 * the as? cast.
 */
fun prdDateTimeObserver(action: (Date) -> Unit): Pair<BroadcastReceiver, IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent != null)) {
                if (intent.hasExtra(DATE_TIME_KEY)) {
                    (intent.getSerializableExtra(DATE_TIME_KEY) as? Date)?.let {
                        action(it)
                    }
                }
            }
        }
    }
    val iFilter = IntentFilter(PRD_DATE_TIME_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Delivers the date format Byte without interpreting it.
 */
fun prdDateFormatObserver(action: (Byte) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(DATE_FORMAT_KEY)) {
                    action(intent.getByteExtra(DATE_FORMAT_KEY, 0))
                }
            }
        }
    }
    val iFilter = IntentFilter(PRD_DATE_FORMAT_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Delivers the time format Byte without interpreting it.
 */
fun prdTimeFormatObserver(action: (Byte) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(TIME_FORMAT_KEY)) {
                    action(intent.getByteExtra(TIME_FORMAT_KEY, 0))
                }
            }
        }
    }
    val iFilter = IntentFilter(PRD_TIME_FORMAT_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Delivers the timezone Int, or 0 if the key holds a non-Int.
 */
fun timezoneObserver(action: (Int) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(TIMEZONE_KEY)) {
                    action(intent.getIntExtra(TIMEZONE_KEY, 0))
                }
            }
        }
    }
    val iFilter = IntentFilter(TIMEZONE_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Reads IS_ENABLED_KEY on the general discreet-mode action, which is separate from the sound and
 * LED discreet-mode actions.
 */
fun discreetModeUsabilityObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ((context != null) && (intent !=null)) {
                if (intent.hasExtra(IS_ENABLED_KEY)){
                    val value = intent.getBooleanExtra(IS_ENABLED_KEY, false)
                    action(value)
                }
            }
        }
    }
    val iFilter= IntentFilter(DISCREET_MODE_USABILITY_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}

/**
 * Calls back for each broadcast whose Context is non-null, without reading the intent.
 */
fun willOpenNfcPendingPrdScreenObserver(action: () -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null) return
            action()
        }
    }
    val iFilter = IntentFilter(WILL_OPEN_NFC_PENDING_PRD_SREEN_OBSERVER_NAME)
    return Pair(receiver, iFilter)

}

/**
 * Pairs with notifyOnPrdDateTimeSyncCheckRequested, and runs action for each broadcast.
 */
fun prdDateTimeSyncCheckObserver(action: () -> Unit): Pair<BroadcastReceiver,IntentFilter>? {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            action()
        }
    }
    val iFilter = IntentFilter(PRD_DATE_TIME_SYNC_CHECK_OBSERVER_NAME)
    return Pair(receiver, iFilter)
}



/**
 * Returns true whether or not any receiver matched, discarding sendBroadcast's own result.
 */
fun notifyOnPrdScanRequested(context: Context): Boolean {
    // sendBroadcast only queues the intent. Matching receivers run later on the main thread, not
    // inside this call.
    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(PRD_START_SCAN_REQUEST_OBSERVER_NAME))
    return true
}
fun notifyOnPrdStopScanRequested(context: Context): Boolean {
    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(PRD_STOP_SCAN_REQUEST_OBSERVER_NAME))
    return true
}

fun notifyOnClearSelected(context: Context): Boolean {
    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(PRD_CLEAR_SELECTED_REQUEST_OBSERVER_NAME))
    return true
}

/**
 * Unlike the other bare senders, this one returns Unit.
 */
fun notifyPrdOnWarningStateChanged(context: Context) {
    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(PRD_WARNING_STATE_ENABLED_OBSERVER_NAME))
}

/**
 * Sends the bare events-history request and returns true in every case.
 */
fun notifyEventsHistoryRequestLoad(context: Context): Boolean {
    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(PRD_EVENTS_HISTORY_REQUEST_LOAD))
    return true
}
/**
 * Converts the list to an array and casts it to Serializable so it fits putExtra.
 * prdEventsHistoryLoadedObserver reverses this with Array<*> and mapNotNull.
 */
fun notifyEventsHistoryLoaded(context: Context, list: List<EventDescriptionLite>): Boolean {
    val intent = Intent(PRD_EVENTS_HISTORY_LOADED)
    intent.putExtra(PRD_EVENTS_HISTORY_LOADED_EVENTS_KEY,list.toTypedArray() as Serializable)
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    // Runs after sending and passes log a message with the count, for example
    // "notifyEventsHistoryLoaded 3" for three events.
    log("notifyEventsHistoryLoaded ${list.size}")
    return true
}

/**
 * Same packing as notifyEventsHistoryLoaded, but the array holds DoseLogData and is read back by
 * prdDoseRecordHistoryLoadedObserver.
 */
fun notifyDoseRecordHistoryLoaded(context: Context, list: List<DoseLogData>): Boolean {
    val intent = Intent(PRD_DOSE_RECORDS_HISTORY_LOADED)
    intent.putExtra(PRD_DOSERECORD_HISTORY_LOADED_EVENTS_KEY,list.toTypedArray() as Serializable)
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    log("notifyDoseRecordHistoryLoaded ${list.size}")
    return true
}


/**
 * Sends the bare start-communication request and returns true in every case.
 */
fun notifyStartCommunicationRequested(context: Context): Boolean {
    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(PRD_START_COMMUNICATION_REQUEST_OBSERVER_NAME))
    return true
}

/**
 * Returns sendBroadcast's own result, which is true only when at least one registered receiver's
 * filter matched.
 */
fun notifyOnWillOpenNfcPendingPrdScreen(context: Context) : Boolean = LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(WILL_OPEN_NFC_PENDING_PRD_SREEN_OBSERVER_NAME))

/**
 * Sends only the STARTED_SEARCHING phase. prdSearchObserver builds a result from the phase alone.
 */
fun notifyOnStartedSearchingForPrds(context: Context): Boolean {
    val iTentNotifyObservers = Intent(PRD_SEARCH_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(PRD_SEARCH_PHASE_KEY, PrdSearchPhase.STARTED_SEARCHING)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Sends only the STOPPED_SEARCHING phase.
 */
fun notifyOnStoppedSearchingForPrds(context: Context): Boolean {
    val iTentNotifyObservers = Intent(PRD_SEARCH_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(PRD_SEARCH_PHASE_KEY, PrdSearchPhase.STOPPED_SEARCHING)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * The error code is written as an Int. If it is -1, the receiver cannot tell it from a missing
 * code.
 */
fun notifyOnFailedToSearchForPrds(context: Context, errorCode: Int): Boolean {
    val iTentNotifyObservers = Intent(PRD_SEARCH_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(PRD_SEARCH_PHASE_KEY, PrdSearchPhase.FAILED_SEARCHING)
    iTentNotifyObservers.putExtra(PRD_SEARCH_ERROR_CODE_KEY, errorCode)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * An empty list still sends FOUND_DEVICES with an empty array, which the receiver delivers as an
 * empty peripheral list.
 */
fun notifyOnFoundPrds(context: Context, list: List<PrdPeripheral>): Boolean {
    val iTentNotifyObservers = Intent(PRD_SEARCH_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(PRD_SEARCH_PHASE_KEY, PrdSearchPhase.FOUND_DEVICES)
    iTentNotifyObservers.putExtra(PRD_SEARCH_FOUND_PERIPHERALS_KEY, list.toTypedArray() as Serializable)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Address and name default to empty strings, which the observer would also produce if the keys
 * were missing.
 */
fun notifyOnPrdPeripheralConnecting(context: Context, address: String = "", name: String = ""): Boolean {
    val iTentNotifyObservers = Intent(PRD_CONNECTION_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(PRD_CONNECTION_PHASE_KEY, PrdConnectionPhase.CONNECTING)
    iTentNotifyObservers.putExtra(PRD_ADDRESS_KEY, address)
    iTentNotifyObservers.putExtra(PRD_NAME_KEY, name)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}


/**
 * The reason is required, while message, address and name default to empty strings. All five
 * values are written to the intent.
 */
fun notifyOnFailedToConnectPrd(context: Context, reason: PrdConnectionFailure, message: String = "", address: String = "", name: String = ""): Boolean {
    val iTentNotifyObservers = Intent(PRD_CONNECTION_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(PRD_CONNECTION_PHASE_KEY, PrdConnectionPhase.FAILED_TO_CONNECT)
    iTentNotifyObservers.putExtra(PRD_CONNECTION_FAILURE_KEY, reason)
    iTentNotifyObservers.putExtra(PRD_CONNECTION_FAILURE_MESSAGE_KEY, message)
    iTentNotifyObservers.putExtra(PRD_ADDRESS_KEY, address)
    iTentNotifyObservers.putExtra(PRD_NAME_KEY, name)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Address and name are required here, unlike the connecting and failure senders.
 */
fun notifyOnPrdConnected(context: Context, address: String, name: String): Boolean {
    val iTentNotifyObservers = Intent(PRD_CONNECTION_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(PRD_CONNECTION_PHASE_KEY, PrdConnectionPhase.CONNECTED)
    iTentNotifyObservers.putExtra(PRD_ADDRESS_KEY, address)
    iTentNotifyObservers.putExtra(PRD_NAME_KEY, name)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Sends the DISCONNECTED phase with the peripheral's address and name.
 */
fun notifyOnPrdDisconnected(context: Context, address: String, name: String): Boolean {
    val iTentNotifyObservers = Intent(PRD_CONNECTION_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(PRD_CONNECTION_PHASE_KEY, PrdConnectionPhase.DISCONNECTED)
    iTentNotifyObservers.putExtra(PRD_ADDRESS_KEY, address)
    iTentNotifyObservers.putExtra(PRD_NAME_KEY, name)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Sends the COMMUNICATING phase with the peripheral's address and name.
 */
fun notifyOnCommunicating(context: Context, address: String, name: String): Boolean {
    val iTentNotifyObservers = Intent(PRD_COMMUNICATION_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(PRD_COMMUNICATION_PHASE_KEY, PrdCommunicationPhase.COMMUNICATING)
    iTentNotifyObservers.putExtra(PRD_ADDRESS_KEY, address)
    iTentNotifyObservers.putExtra(PRD_NAME_KEY, name)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Sends FAILED_TO_COMMUNICATE with only address and name, since this topic has no failure reason
 * key.
 */
fun notifyOnFailedToCommunicate(context: Context, address: String, name: String): Boolean {
    val iTentNotifyObservers = Intent(PRD_COMMUNICATION_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(PRD_COMMUNICATION_PHASE_KEY, PrdCommunicationPhase.FAILED_TO_COMMUNICATE)
    iTentNotifyObservers.putExtra(PRD_ADDRESS_KEY, address)
    iTentNotifyObservers.putExtra(PRD_NAME_KEY, name)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Sends the COMMUNICATION_OPENED phase with the peripheral's address and name.
 */
fun notifyOnOpenedCommunication(context: Context, address: String, name: String): Boolean {
    val iTentNotifyObservers = Intent(PRD_COMMUNICATION_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(PRD_COMMUNICATION_PHASE_KEY, PrdCommunicationPhase.COMMUNICATION_OPENED)
    iTentNotifyObservers.putExtra(PRD_ADDRESS_KEY, address)
    iTentNotifyObservers.putExtra(PRD_NAME_KEY, name)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Sends the COMMUNICATION_CLOSED phase with the peripheral's address and name.
 */
fun notifyOnClosedCommunication(context: Context, address: String, name: String): Boolean {
    val iTentNotifyObservers = Intent(PRD_COMMUNICATION_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(PRD_COMMUNICATION_PHASE_KEY, PrdCommunicationPhase.COMMUNICATION_CLOSED)
    iTentNotifyObservers.putExtra(PRD_ADDRESS_KEY, address)
    iTentNotifyObservers.putExtra(PRD_NAME_KEY, name)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Writes the unit as a Serializable extra. unitOfMeasureObserver casts it back to DoseMeasureUnit.
 */
fun notifyOnUpdatedUnitOfMeasure(context: Context, unit: DoseMeasureUnit): Boolean {
    val iTentNotify = Intent(UNIT_OF_MEASURE_OBSERVER_NAME)
    iTentNotify.putExtra(UNIT_OF_MEASURE_KEY, unit)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotify)
    return true
}

/**
 * Writes the percentage without clamping, so values outside 0–100 reach observers unchanged.
 */
fun notifyOnUpdatedBatteryPercentage(context: Context, percentage: Int): Boolean {
    val iTentNotify = Intent(BATTERY_PERCENTAGE_OBSERVER_NAME)
    iTentNotify.putExtra(BATTERY_PERCENTAGE_KEY, percentage)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotify)
    return true
}

/**
 * Writes the millivolt Int read by batteryMilliVoltObserver.
 */
fun notifyOnUpdatedBatteryMilliVoltage(context: Context, milliVolt: Int): Boolean {
    val iTentNotify = Intent(BATTERY_MILLI_VOLT_OBSERVER_NAME)
    iTentNotify.putExtra(BATTERY_MILLI_VOLT_KEY, milliVolt)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotify)
    return true
}

/**
 * Writes a Double, which doseRateObserver reads with getDoubleExtra under the same key.
 */
fun notifyOnUpdatedDoseRate(context: Context, doseRate: Double): Boolean {
    val iTentNotify = Intent(DOSE_RATE_OBSERVER_NAME)
    iTentNotify.putExtra(DOSE_RATE_KEY, doseRate)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotify)
    return true
}

/**
 * Writes only the address, which flushObserver passes to its callback.
 */
fun notifyOnFlush(context: Context, address: String): Boolean {
    val iTentNotifyObservers = Intent(FLUSH_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(PRD_ADDRESS_KEY, address)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Writes the ClockFormat as a Serializable extra.
 */
fun notifyOnUpdatedClockFormat(context: Context, clockFormat: ClockFormat): Boolean {
    val iTentNotifyObservers = Intent(CLOCK_FORMAT_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(CLOCK_FORMAT_KEY, clockFormat)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Writes the flag under the VBS-specific key, not IS_ENABLED_KEY.
 */
fun notifyOnUpdatedVbsUsability(context: Context, isEnabled: Boolean): Boolean {
    val iTentNotifyObservers = Intent(VBS_USABILITY_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(VBS_USABILITY_IS_ENABLED_KEY, isEnabled)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Writes the flag under the sigma-specific key.
 */
fun notifyOnUpdatedSigmaUsability(context: Context, isEnabled: Boolean): Boolean {
    val iTentNotifyObservers = Intent(SIGMA_USABILITY_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(SIGMA_USABILITY_IS_ENABLED_KEY, isEnabled)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Writes the sigma Float read by sigmaValueObserver.
 */
fun notifyOnUpdatedSigmaValue(context: Context, value: Float): Boolean {
    val iTentNotifyObservers = Intent(SIGMA_VALUE_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(SIGMA_VALUE_KEY, value)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Writes the flag under ZERO_NINE_MODE_USABILITY_IS_ENABLED_KEY on the display style action.
 */
fun notifyOnUpdatedDisplayStyle(context: Context, zeroNineModeIsEnabled: Boolean): Boolean {
    val iTentNotifyObservers = Intent(DISPLAY_STYLE_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(ZERO_NINE_MODE_USABILITY_IS_ENABLED_KEY, zeroNineModeIsEnabled)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Writes IS_ENABLED_KEY on the discreet-mode sound action.
 */
fun notifyOnUpdatedDiscreetModeSoundUsability(context: Context, isEnabled: Boolean): Boolean {
    val iTentNotifyObservers = Intent(DISCREET_MODE_SOUND_USABILITY_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(IS_ENABLED_KEY, isEnabled)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Writes IS_ENABLED_KEY on the discreet-mode LED action.
 */
fun notifyOnUpdatedDiscreetModeLedUsability(context: Context, isEnabled: Boolean): Boolean {
    val iTentNotifyObservers = Intent(DISCREET_MODE_LED_USABILITY_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(IS_ENABLED_KEY, isEnabled)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Writes IS_ENABLED_KEY on the chirp and vibration action.
 */
fun notifyOnUpdatedSearchModeChirpVibrationUsability(context: Context, isEnabled: Boolean): Boolean {
    val iTentNotifyObservers = Intent(SEARCH_MODE_CHIRP_VIBRATION_USABILITY_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(IS_ENABLED_KEY, isEnabled)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Writes IS_ENABLED_KEY on the search-mode sound action.
 */
fun notifyOnUpdatedSearchModeSoundUsability(context: Context, isEnabled: Boolean): Boolean {
    val iTentNotifyObservers = Intent(SEARCH_MODE_SOUND_USABILITY_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(IS_ENABLED_KEY, isEnabled)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Writes IS_ENABLED_KEY on the search-mode LED action.
 */
fun notifyOnUpdatedSearchModeLedUsability(context: Context, isEnabled: Boolean): Boolean {
    val iTentNotifyObservers = Intent(SEARCH_MODE_LED_USABILITY_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(IS_ENABLED_KEY, isEnabled)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * Writes the volume Int under VOLUME_KEY.
 */
fun notifyOnUpdatedHeadphoneVolume(context: Context, volume: Int): Boolean {
    val iTentNotifyObservers = Intent(HEADPHONE_VOLUME_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(VOLUME_KEY, volume)
    LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
    return true
}

/**
 * From here through notifyOnUpdatedDiscreetModeUsability, senders return sendBroadcast's result
 * instead of a fixed true. False means no registered receiver matched the action.
 */
fun notifyOnUpdatedSearchUnit(context: Context, searchUnit: String): Boolean {
    val intent = Intent(SEARCH_UNIT_OBSERVER_NAME)
    intent.putExtra(SEARCH_UNIT_KEY, searchUnit)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes IS_ENABLED_KEY on the alarm-acknowledgement search action.
 */
fun notifyOnUpdatedSearchAfterAcknowledgementOfAlarmUsability(context: Context, isEnabled: Boolean): Boolean {
    val intent = Intent(SHOULD_SEARCH_AFTER_ACKNOWLEDGEMENT_OF_ALARM_OBSERVER_NAME)
    intent.putExtra(IS_ENABLED_KEY, isEnabled)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes IS_ENABLED_KEY on the display-sleep action.
 */
fun notifyOnUpdatedSleepDisplayUsability(context: Context, isEnabled: Boolean): Boolean {
    val intent = Intent(SHOULD_SLEEP_DISPLAY_OBSERVER_NAME)
    intent.putExtra(IS_ENABLED_KEY, isEnabled)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes the timeout Int under TIMEOUT_KEY.
 */
fun notifyOnUpdatedTimeOutToTurnOffDisplay(context: Context, timeout: Int): Boolean {
    val intent = Intent(TIMEOUT_TO_TURN_OFF_DISPLAY_OBSERVER_NAME)
    intent.putExtra(TIMEOUT_KEY, timeout)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes IS_ENABLED_KEY on the backlight action.
 */
fun notifyOnUpdatedDisplayBacklightUsability(context: Context, isEnabled: Boolean): Boolean {
    val intent = Intent(SHOULD_DISPLAY_BACKLIGHT_OBSERVER_NAME)
    intent.putExtra(IS_ENABLED_KEY, isEnabled)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes the trend curve String under TREND_CURVE_KEY.
 */
fun notifyOnUpdatedTrendCurveDisplay(context: Context, trendCurveDisplay: String): Boolean {
    val intent = Intent(TREND_CURVE_DISPLAY_OBSERVER_NAME)
    intent.putExtra(TREND_CURVE_KEY, trendCurveDisplay)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes the language String under LANGUAGE_KEY.
 */
fun notifyOnUpdatedLanguage(context: Context, language: String): Boolean {
    val intent = Intent(LANGUAGE_OBSERVER_NAME)
    intent.putExtra(LANGUAGE_KEY, language)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes IS_ENABLED_KEY on the low dose rate usability action.
 */
fun notifyOnUpdatedLowDoseRateUsability(context: Context, isEnabled: Boolean): Boolean {
    val intent = Intent(LOW_DOSE_RATE_USABILITY_OBSERVER_NAME)
    intent.putExtra(IS_ENABLED_KEY, isEnabled)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes a Float under DOSE_RATE_KEY, the same key the Double dose rate topic uses. Only the
 * action string separates the two.
 */
fun notifyOnUpdatedLowDoseRateValue(context: Context, value: Float): Boolean {
    val intent = Intent(LOW_DOSE_RATE_VALUE_OBSERVER_NAME)
    intent.putExtra(DOSE_RATE_KEY, value)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * The unit multiplier Byte is written unchanged, and lowDoseRateUnitObserver reads it back with
 * getByteExtra.
 */
fun notifyOnUpdatedLowDoseRateUnit(context: Context, unitMultiplier: Byte): Boolean {
    val intent = Intent(LOW_DOSE_RATE_UNIT_OBSERVER_NAME)
    intent.putExtra(UNIT_MULTIPLIER_KEY, unitMultiplier)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}




/**
 * Writes IS_ENABLED_KEY on the high dose rate usability action.
 */
fun notifyOnUpdatedHighDoseRateUsability(context: Context, isEnabled: Boolean): Boolean {
    val intent = Intent(HIGH_DOSE_RATE_USABILITY_OBSERVER_NAME)
    intent.putExtra(IS_ENABLED_KEY, isEnabled)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes the high dose rate Float threshold under DOSE_RATE_KEY.
 */
fun notifyOnUpdatedHighDoseRateValue(context: Context, value: Float): Boolean {
    val intent = Intent(HIGH_DOSE_RATE_VALUE_OBSERVER_NAME)
    intent.putExtra(DOSE_RATE_KEY, value)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes the high dose rate unit multiplier Byte.
 */
fun notifyOnUpdatedHighDoseRateUnit(context: Context, unitMultiplier: Byte): Boolean {
    val intent = Intent(HIGH_DOSE_RATE_UNIT_OBSERVER_NAME)
    intent.putExtra(UNIT_MULTIPLIER_KEY, unitMultiplier)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes the danger dose rate Float threshold under DOSE_RATE_KEY.
 */
fun notifyOnUpdatedDangerDoseRateValue(context: Context, value: Float): Boolean {
    val intent = Intent(DANGER_DOSE_RATE_VALUE_OBSERVER_NAME)
    intent.putExtra(DOSE_RATE_KEY, value)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes the danger dose rate unit multiplier Byte.
 */
fun notifyOnUpdatedDangerDoseRateUnit(context: Context, unitMultiplier: Byte): Boolean {
    val intent = Intent(DANGER_DOSE_RATE_UNIT_OBSERVER_NAME)
    intent.putExtra(UNIT_MULTIPLIER_KEY, unitMultiplier)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes IS_ENABLED_KEY on the high dose usability action.
 */
fun notifyOnUpdatedHighDoseUsability(context: Context, isEnabled: Boolean): Boolean {
    val intent = Intent(HIGH_DOSE_USABILITY_OBSERVER_NAME)
    intent.putExtra(IS_ENABLED_KEY, isEnabled)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes the Float under DOSE_KEY, which is what highDoseValueObserver checks with hasExtra.
 */
fun notifyOnUpdatedHighDoseValue(context: Context, value: Float): Boolean {
    val intent = Intent(HIGH_DOSE_VALUE_OBSERVER_NAME)
    intent.putExtra(DOSE_KEY, value)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes the high dose unit multiplier Byte.
 */
fun notifyOnUpdatedHighDoseUnit(context: Context, unitMultiplier: Byte): Boolean {
    val intent = Intent(HIGH_DOSE_UNIT_OBSERVER_NAME)
    intent.putExtra(UNIT_MULTIPLIER_KEY, unitMultiplier)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes the danger dose Float under DOSE_KEY.
 */
fun notifyOnUpdatedDangerDoseValue(context: Context, value: Float): Boolean {
    val intent = Intent(DANGER_DOSE_VALUE_OBSERVER_NAME)
    intent.putExtra(DOSE_KEY, value)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}



/**
 * Writes the danger dose unit multiplier Byte.
 */
fun notifyOnUpdatedDangerDoseUnit(context: Context, unitMultiplier: Byte): Boolean {
    val intent = Intent(DANGER_DOSE_UNIT_OBSERVER_NAME)
    intent.putExtra(UNIT_MULTIPLIER_KEY, unitMultiplier)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes the index Int. A real index of -1 looks the same to the observer as a wrongly typed
 * value.
 */
fun notifyOnUpdatedHighDoseRateLevelIndex(context: Context, index: Int): Boolean {
    val intent = Intent(HIGH_DOSE_RATE_LEVEL_INDEX_OBSERVER_NAME)
    intent.putExtra(INDEX_KEY, index)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes the danger level index Int under INDEX_KEY.
 */
fun notifyOnUpdatedDangerDoseRateLevelIndex(context: Context, index: Int): Boolean {
    val intent = Intent(DANGER_DOSE_RATE_LEVEL_INDEX_OBSERVER_NAME)
    intent.putExtra(INDEX_KEY, index)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Writes the battery type Byte under BATTERY_TYPE_KEY.
 */
fun notifyOnUpdatedBatteryType(context: Context, type: Byte): Boolean {
    val iTentNotify = Intent(BATTERY_TYPE_OBSERVER_NAME)
    iTentNotify.putExtra(BATTERY_TYPE_KEY, type)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotify)
}

/**
 * Writes the Date as a Serializable extra, which prdDateTimeObserver casts back with as? Date.
 */
fun notifyOnUpdatedPrdDateTime(context: Context, date: Date): Boolean {
    val iTentNotify = Intent(PRD_DATE_TIME_OBSERVER_NAME)
    iTentNotify.putExtra(DATE_TIME_KEY, date)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotify)
}

/**
 * Writes the date format Byte under DATE_FORMAT_KEY.
 */
fun notifyOnUpdatedPrdDateFormat(context: Context, format: Byte): Boolean {
    val iTentNotify = Intent(PRD_DATE_FORMAT_OBSERVER_NAME)
    iTentNotify.putExtra(DATE_FORMAT_KEY, format)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotify)
}

/**
 * Writes the time format Byte under TIME_FORMAT_KEY.
 */
fun notifyOnUpdatedPrdTimeFormat(context: Context, format: Byte): Boolean {
    val iTentNotify = Intent(PRD_TIME_FORMAT_OBSERVER_NAME)
    iTentNotify.putExtra(TIME_FORMAT_KEY, format)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotify)
}

/**
 * Writes the timezone Int under TIMEZONE_KEY.
 */
fun notifyOnUpdatedTimezone(context: Context, timezone: Int): Boolean {
    val iTentNotifyObservers = Intent(TIMEZONE_OBSERVER_NAME)
    iTentNotifyObservers.putExtra(TIMEZONE_KEY, timezone)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(iTentNotifyObservers)
}

/**
 * Writes IS_ENABLED_KEY on the general discreet-mode action.
 */
fun notifyOnUpdatedDiscreetModeUsability(context: Context, isEnabled: Boolean): Boolean {
    val intent = Intent(DISCREET_MODE_USABILITY_OBSERVER_NAME)
    intent.putExtra(IS_ENABLED_KEY, isEnabled)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

/**
 * Unlike the senders just above, this one discards sendBroadcast's result and returns true in
 * every case.
 */
fun notifyOnPrdDateTimeSyncCheckRequested(context: Context): Boolean {
    val intent = Intent(PRD_DATE_TIME_SYNC_CHECK_OBSERVER_NAME)
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    return true
}
