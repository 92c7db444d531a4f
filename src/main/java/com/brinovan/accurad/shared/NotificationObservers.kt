/*
 * Carries one-way, in-process messages between parts of the app through LocalBroadcastManager.
 * Each observer factory builds a BroadcastReceiver and pairs it with an IntentFilter on one
 * private action string, and the caller registers that pair with LocalBroadcastManager. Each
 * matching notify function puts the same private extra keys into an Intent with that action and
 * sends it. A receiver checks that every extra it needs is present, and drops the message if one
 * is missing, so the callback never sees a made-up default. Delivery happens later on the main
 * looper, not inside the notify call.
 */
package com.brinovan.accurad.shared

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location

import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Both sides share these extra keys: the notify functions write them and the observers read them,
 * so renaming a key on one side only makes every message silently fail the observer's hasExtra
 * check.
 */
private const val TAB_INDEX_KEY = "observer.key.tab.index"
private const val CUSTOM_TOAST_MESSAGE_KEY = "observer.key.custom.toast.message"
private const val WAS_ABLE_TO_CLONE = "observer.key.was.able.to.clone"
private const val PIN_REQUEST_ID = "observer.key.pin.request.id"
private const val IS_ENABLED = "observer.key.is.enabled"
private const val IS_LOADING = "observer.key.is.loading"
private const val IS_VISIBLE = "observer.key.is.visible"
private const val ALARM_ID = "observer.key.alarm.id"
private const val TEXT = "observer.key.text"
private const val LOCATION_KEY = "observer.key.location"
private const val DOSE_RATE_KEY = "observer.key.dose.rate"

// Observer names
private const val TAB_INDEX_SELECTION_OBSERVER_NAME = "observer.name.tab.index.selection"
/**
 * The IntentFilters match on action alone, so each of these names must stay distinct. Two actions
 * with the same string would make each observer run on the other's messages, and may fail their
 * extra checks.
 */
private const val SHOW_CUSTOM_TOAST_OBSERVER_NAME = "observer.name.show.custom.toast"
private const val ON_WILL_SHOW_PRD_BATCH_SETUP_SETTINGS_OBSERVER_NAME = "observer.name.on.will.show.prd.batc.setup.settings"
private const val ON_DONE_WITH_BATCH_SETUP_OBSERVER_NAME = "observer.name.on.done.with.batch.setup"
private const val ON_WILL_SHOW_PIN_REQUESTER_OBSERVER_NAME = "observer.name.on.will.show.pin.requester"
private const val ON_PIN_REQUEST_SUCCESSFUL_OBSERVER_NAME = "observer.name.on.pin.request.successful"
private const val ON_WILL_SEND_SNAPSHOT_OBSERVER_NAME = "observer.name.on.will.send.snapshot"
private const val ON_WILL_SHARE_TO_RAD_RESPONDER = "observer.name.on.will.share.to.rad.responder"
private const val ON_WILL_SHOW_OR_HIDE_RAD_RESPONDER_SHARE_LOADING_VIEW = "observer.name.on.will.show.or.hide.rad.responder.share.loading.view"
private const val ON_UPDATE_SEND_SNAPSHOT_BUTTON_OBSERVER_NAME = "observer.name.on.will.update.send.snapshot.button"
private const val ON_OKAY_USE_THE_GRADIENT_MAP_OBSERVER_NAME = "observer.name.on.okay.to.use.the.gradient.map"
private const val ON_LOCATION_UPDATE_OBSERVER_NAME = "observer.name.on.location.update.observer.name"
private const val ON_GRADIENT_MAP_UPDATE_OBSERVER_NAME = "observer.name.on.gradient.map.update"
private const val ON_RESET_EVENTS_SCREEN_INTERVAL = "observer.name.on.reset.events.screen.interval"

// Tab index observer
fun tabIndexSelectionObserver(action: (Int) -> Unit): Pair<BroadcastReceiver, IntentFilter> {
    // Example: notifyOnTabIndexSelection(ctx, 2) sends the tab action with the key set to 2, and
    // this receiver calls action(2).
    val observer = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context ?: return
            intent ?: return

            // The hasExtra check keeps the -1 fallback from reaching action as a real index when
            // the extra is absent.
            if (!intent.hasExtra(TAB_INDEX_KEY)) return
            val index = intent.getIntExtra(TAB_INDEX_KEY, -1)

            action(index)
        }
    }
    return Pair(observer, IntentFilter(TAB_INDEX_SELECTION_OBSERVER_NAME))
}

// Custom toast message observer
fun customToastObserver(action: (String) -> Unit): Pair<BroadcastReceiver, IntentFilter>  {
    val observer = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context ?: return
            intent ?: return

            if (!intent.hasExtra(CUSTOM_TOAST_MESSAGE_KEY)) return
            // A null string is turned into an empty one, so the empty check below drops both a
            // null and an empty message.
            val message = ( intent.getStringExtra(CUSTOM_TOAST_MESSAGE_KEY) ) ?: ""

            if (message.isEmpty()) return

            action(message)
        }
    }
    return Pair(observer, IntentFilter(SHOW_CUSTOM_TOAST_OBSERVER_NAME))
}

fun onWillShowPrdBatchSetupSettingsObserver(action: () -> Unit): Pair<BroadcastReceiver, IntentFilter>  {
    // This receiver checks neither context nor intent, so any broadcast that matches the action
    // runs the callback.
    val observer = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            action()
        }
    }
    return Pair(observer, IntentFilter(ON_WILL_SHOW_PRD_BATCH_SETUP_SETTINGS_OBSERVER_NAME))
}

// Could / Couldn't clone PRD settings for batch setup
fun onDoneWithBatchSetupObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver, IntentFilter>  {
    val observer = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context ?: return
            intent ?: return

            // Without this check a missing extra would read as false, which the callback could not
            // tell apart from a reported clone failure.
            if (!intent.hasExtra(WAS_ABLE_TO_CLONE)) return
            val wasAbleToClone = intent.getBooleanExtra(WAS_ABLE_TO_CLONE, false)

            action(wasAbleToClone)
        }
    }
    return Pair(observer, IntentFilter(ON_DONE_WITH_BATCH_SETUP_OBSERVER_NAME))
}

fun onWillShowPinRequesterObserver(action: (Int) -> Unit): Pair<BroadcastReceiver, IntentFilter>  {
    // The request id is passed through unchanged, so the listener for the successful-PIN action
    // below can match a success to the request that asked for it.
    val observer = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context ?: return
            intent ?: return

            if (!intent.hasExtra(PIN_REQUEST_ID)) return
            val pinRequestId = intent.getIntExtra(PIN_REQUEST_ID, -1)

            action(pinRequestId)
        }
    }
    return Pair(observer, IntentFilter(ON_WILL_SHOW_PIN_REQUESTER_OBSERVER_NAME))
}

fun onPinRequestSuccessfulObserver(action: (Int) -> Unit): Pair<BroadcastReceiver, IntentFilter>  {
    val observer = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context ?: return
            intent ?: return

            if (!intent.hasExtra(PIN_REQUEST_ID)) return
            val pinRequestId = intent.getIntExtra(PIN_REQUEST_ID, -1)

            action(pinRequestId)
        }
    }
    return Pair(observer, IntentFilter(ON_PIN_REQUEST_SUCCESSFUL_OBSERVER_NAME))
}

fun onWillSendSnapshotObserver(action: (Boolean) -> Unit): Pair<BroadcastReceiver, IntentFilter>  {
    val observer = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context ?: return
            intent ?: return

            // IS_ENABLED is also read by the send-snapshot-button observer, but the two receivers
            // filter on different actions, so one never handles the other's messages.
            if (!intent.hasExtra(IS_ENABLED)) return

            val isRadResponderEnabled = intent.getBooleanExtra(IS_ENABLED, false)

            action(isRadResponderEnabled)
        }
    }
    return Pair(observer, IntentFilter(ON_WILL_SEND_SNAPSHOT_OBSERVER_NAME))
}

fun onWillShareToRadResponderObserver(action: (String) -> Unit): Pair<BroadcastReceiver, IntentFilter>  {
    val observer = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context ?: return
            intent ?: return

            if (!intent.hasExtra(ALARM_ID)) return

            // An extra under this key that is not a String reads as null here, and the message is
            // dropped.
            val alarmId = intent.getStringExtra(ALARM_ID) ?: return

            action(alarmId)
        }
    }
    return Pair(observer, IntentFilter(ON_WILL_SHARE_TO_RAD_RESPONDER))
}

fun onWillToggleRadResponderShareLoadingView(action: (Pair<String, Boolean>) -> Unit): Pair<BroadcastReceiver, IntentFilter>  {
    val observer = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context ?: return
            intent ?: return

            // Both extras must be present. Without the IS_VISIBLE check, a missing flag would read
            // as false and hide the loading view.
            if (!intent.hasExtra(ALARM_ID)) return
            if (!intent.hasExtra(IS_VISIBLE)) return

            val alarmId = intent.getStringExtra(ALARM_ID)
                ?: return

            val isVisible = intent.getBooleanExtra(IS_VISIBLE, false)

            val pair = Pair(alarmId, isVisible)

            action(pair)
        }
    }
    return Pair(observer, IntentFilter(ON_WILL_SHOW_OR_HIDE_RAD_RESPONDER_SHARE_LOADING_VIEW))
}

fun onUpdateSendSnapshotButtonObserver(action: (Triple<Boolean, String, Boolean>) -> Unit): Pair<BroadcastReceiver, IntentFilter>  {
    val observer = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context ?: return
            intent ?: return

            // All three extras are required, so a sender that leaves out any one of them updates
            // nothing.
            if (!intent.hasExtra(IS_ENABLED)) return
            if (!intent.hasExtra(IS_LOADING)) return
            if (!intent.hasExtra(TEXT)) return

            val isEnabled = intent.getBooleanExtra(IS_ENABLED, false)
            val isLoading = intent.getBooleanExtra(IS_LOADING, false)
            val text = intent.getStringExtra(TEXT) ?: return

            // The Triple is ordered (isEnabled, text, isLoading), which matches the parameter
            // order of notifyOnUpdateSendSnapshotButton and not the order of the checks above.
            val triple = Triple(isEnabled, text, isLoading)
            action(triple)
        }
    }
    return Pair(observer, IntentFilter(ON_UPDATE_SEND_SNAPSHOT_BUTTON_OBSERVER_NAME))
}

// === Observers ===
fun onOkayToUseTheGradientMapObserver(action: () -> Unit): Pair<BroadcastReceiver, IntentFilter>  {
    val observer = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only the context is checked, because the callback needs nothing from the intent.
            context ?: return

            action()
        }
    }
    return Pair(observer, IntentFilter(ON_OKAY_USE_THE_GRADIENT_MAP_OBSERVER_NAME))
}

fun onLocationUpdateObserver(action: (Location) -> Unit): Pair<BroadcastReceiver, IntentFilter>  {
    val observer = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context ?: return
            intent ?: return

            if (!intent.hasExtra(LOCATION_KEY)) return

            // A Location parcel that cannot be read under this key returns null and is dropped
            // rather than passed on.
            val location = intent.getParcelableExtra<Location>(LOCATION_KEY) ?: return
            action(location)
        }
    }
    return Pair(observer, IntentFilter(ON_LOCATION_UPDATE_OBSERVER_NAME))
}

fun onGradientMapUpdateObserver(action: (Pair<Location, Float>) -> Unit): Pair<BroadcastReceiver, IntentFilter>  {
    val observer = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context ?: return
            intent ?: return

            if (!intent.hasExtra(LOCATION_KEY)) return
            if (!intent.hasExtra(DOSE_RATE_KEY)) return

            val location = intent.getParcelableExtra<Location>(LOCATION_KEY) ?: return
            // The 0F fallback is used only when the extra exists with a type other than Float,
            // because hasExtra has already confirmed the key.
            val doseRate = intent.getFloatExtra(DOSE_RATE_KEY, 0F)

            val pair = Pair(location, doseRate)
            action(pair)
        }
    }
    return Pair(observer, IntentFilter(ON_GRADIENT_MAP_UPDATE_OBSERVER_NAME))
}

fun onResetEventsScreenInterval(action: () -> Unit) : Pair<BroadcastReceiver, IntentFilter> {
    // Like the batch setup observer, this runs for any matching broadcast with no checks.
    val observer = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            action()
        }
    }
    return Pair(observer,  IntentFilter(ON_RESET_EVENTS_SCREEN_INTERVAL))
}

// === Notifications ===
fun notifyOnOkayToUseTheGradientMap(context: Context?): Boolean  {
    // A null context sends nothing and reports false, the same result as a send that no receiver
    // matched.
    context ?: return false
    val broadcaster = Intent(ON_OKAY_USE_THE_GRADIENT_MAP_OBSERVER_NAME)
    // sendBroadcast returns true when at least one registered receiver's filter matched. A true
    // result does not mean that receiver's extra checks will pass.
    return LocalBroadcastManager.getInstance(context).sendBroadcast(broadcaster)
}

// Show selected tab index
fun notifyOnTabIndexSelection(context: Context?, selectedIndex: Int): Boolean {
    context ?: return false

    val broadcaster = Intent(TAB_INDEX_SELECTION_OBSERVER_NAME)
    // Example: a selectedIndex of 2 reaches tabIndexSelectionObserver's action as 2.
    broadcaster.putExtra(TAB_INDEX_KEY, selectedIndex)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(broadcaster)
}

// Show custom toast
fun notifyOnShowCustomToast(context: Context?, messageText: String): Boolean {
    context ?: return false

    val broadcaster = Intent(SHOW_CUSTOM_TOAST_OBSERVER_NAME)
    // An empty messageText is still sent, but customToastObserver drops it.
    broadcaster.putExtra(CUSTOM_TOAST_MESSAGE_KEY, messageText)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(broadcaster)
}

// Show PRD Batch Setup Settings
fun notifyOnWillShowPrdBatchSetupSettings(context: Context?): Boolean {
    context ?: return false
    val broadcaster = Intent(ON_WILL_SHOW_PRD_BATCH_SETUP_SETTINGS_OBSERVER_NAME)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(broadcaster)
}

// Could / Couldn't clone PRD settings for batch setup
fun notifyOnDoneWithBatchSetup(context: Context?, didClone: Boolean): Boolean {
    context ?: return false
    val broadcaster = Intent(ON_DONE_WITH_BATCH_SETUP_OBSERVER_NAME)
    // The flag is always written, so onDoneWithBatchSetupObserver's hasExtra check passes for
    // every message sent from here.
    broadcaster.putExtra(WAS_ABLE_TO_CLONE, didClone)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(broadcaster)
}

fun notifyOnWillShowPinRequester(context: Context?, requestId: Int): Boolean {
    context ?: return false
    val broadcaster = Intent(ON_WILL_SHOW_PIN_REQUESTER_OBSERVER_NAME)
    // Both PIN notifications write the id under PIN_REQUEST_ID, and their actions keep the two
    // observers apart.
    broadcaster.putExtra(PIN_REQUEST_ID, requestId)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(broadcaster)
}

fun notifyOnPinRequestSuccessful(context: Context?, requestId: Int): Boolean {
    context ?: return false
    val broadcaster = Intent(ON_PIN_REQUEST_SUCCESSFUL_OBSERVER_NAME)
    broadcaster.putExtra(PIN_REQUEST_ID, requestId)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(broadcaster)
}

fun notifyOnWillSendSnapshot(context: Context?, isRadResponderEnabled: Boolean): Boolean {
    context ?: return false
    val broadcaster = Intent(ON_WILL_SEND_SNAPSHOT_OBSERVER_NAME)
    // The flag goes under IS_ENABLED, the key that onWillSendSnapshotObserver reads.
    broadcaster.putExtra(IS_ENABLED, isRadResponderEnabled)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(broadcaster)
}

fun notifyOnWillShareToRadResponder(context: Context?, alarmId: String): Boolean {
    context ?: return false
    val broadcaster = Intent(ON_WILL_SHARE_TO_RAD_RESPONDER)
    broadcaster.putExtra(ALARM_ID, alarmId)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(broadcaster)
}

/**
 * alarmId and isVisible travel together so that a listener showing several alarms can toggle only
 * the view for this alarm.
 */
fun notifyOnWillToggleRadResponderShareLoadingView(context: Context?, alarmId: String, isVisible: Boolean): Boolean {
    context ?: return false

    val broadcaster = Intent(ON_WILL_SHOW_OR_HIDE_RAD_RESPONDER_SHARE_LOADING_VIEW)

    broadcaster.putExtra(ALARM_ID, alarmId)
    broadcaster.putExtra(IS_VISIBLE, isVisible)

    return LocalBroadcastManager.getInstance(context).sendBroadcast(broadcaster)
}

fun notifyOnUpdateSendSnapshotButton(context: Context?, isEnabled: Boolean, text: String, isLoading: Boolean): Boolean {
    context ?: return false

    // All three extras are written every time. Removing one would make
    // onUpdateSendSnapshotButtonObserver drop every message.
    val broadcaster = Intent(ON_UPDATE_SEND_SNAPSHOT_BUTTON_OBSERVER_NAME)
    broadcaster.putExtra(IS_ENABLED, isEnabled)
    broadcaster.putExtra(TEXT, text)
    broadcaster.putExtra(IS_LOADING, isLoading)

    return LocalBroadcastManager.getInstance(context).sendBroadcast(broadcaster)
}

fun notifyOnLocationUpdated(context: Context?, location: Location): Boolean {
    context ?: return false

    val broadcaster = Intent(ON_LOCATION_UPDATE_OBSERVER_NAME)
    // The Location travels as a Parcelable extra, which the observers read back with
    // getParcelableExtra.
    broadcaster.putExtra(LOCATION_KEY, location)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(broadcaster)
}

fun notifyOnGradientMapUpdate(context: Context?, location: Location, doseRate: Float): Boolean {
    context ?: return false

    val broadcaster = Intent(ON_GRADIENT_MAP_UPDATE_OBSERVER_NAME)
    broadcaster.putExtra(LOCATION_KEY, location)
    // The dose rate is stored as a Float, which is the type onGradientMapUpdateObserver reads with
    // getFloatExtra.
    broadcaster.putExtra(DOSE_RATE_KEY, doseRate)
    return LocalBroadcastManager.getInstance(context).sendBroadcast(broadcaster)
}

/**
 * Unlike the other notify functions, this one needs a non-null context and discards the send
 * result, so callers cannot tell whether any receiver matched.
 */
fun notifyResetEventsSceenInterval(context: Context) {
    val broadcaster = Intent(ON_RESET_EVENTS_SCREEN_INTERVAL)
    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcaster)
}

/*
 * The same notifications, for callers that send them from their context.
 */
@JvmName("notifyOnShowCustomToastFrom")
fun Context?.notifyOnShowCustomToast(messageText: String) = notifyOnShowCustomToast(this, messageText)

/**
 * Each extension with a Context? receiver compiles to the same JVM signature as the top-level
 * function it forwards to, so the JvmName annotations are what keep the two from clashing. The
 * two-argument call inside each extension resolves to the top-level function, not back to the
 * extension.
 */
@JvmName("notifyOnWillShowPinRequesterFrom")
fun Context?.notifyOnWillShowPinRequester(requestId: Int) = notifyOnWillShowPinRequester(this, requestId)

@JvmName("notifyOnPinRequestSuccessfulFrom")
fun Context?.notifyOnPinRequestSuccessful(requestId: Int) = notifyOnPinRequestSuccessful(this, requestId)

@JvmName("notifyOnWillShareToRadResponderFrom")
fun Context?.notifyOnWillShareToRadResponder(alarmId: String) = notifyOnWillShareToRadResponder(this, alarmId)
