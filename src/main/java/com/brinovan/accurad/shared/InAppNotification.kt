package com.brinovan.accurad.shared

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

private const val INTENT_SHOW_INAPP_NOTIFICATION = "com.brinovan.accurad.shared.INTENT_SHOW_INAPP_NOTIFICATION"
private const val INTENT_HIDE_INAPP_NOTIFICATION = "com.brinovan.accurad.shared.INTENT_HIDE_INAPP_NOTIFICATION"

/**
 * Data for the In-App Notification view, with its setter, getter and reset.
 */
private var notificationData: InAppNotificationData? = null
/**
 * One process-wide slot: each set replaces the previous data. The broadcasts carry no extras, so
 * receivers read the data through getInAppNotificationData.
 */
fun setInAppNotificationData(data: InAppNotificationData) { notificationData = data }
fun getInAppNotificationData() = notificationData
fun clearInAppNotificationData() { notificationData = null }

/**
 * Show the In-App Notification view.
 *
 * @param    context        Android context for broadcasting the event.
 */
fun notifyShowInAppNotification(context: Context) {
    // LocalBroadcastManager delivers only to receivers registered in this process.
    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(INTENT_SHOW_INAPP_NOTIFICATION) )
}

/**
 * Call *action* when the In-App Notification is to be displayed.
 *
 * @param    action         Action to perform.
 */
fun onReceiveShowInAppNotification(action: () -> Unit) = Pair(
    (object : BroadcastReceiver() {
        // Each call builds a new receiver paired with its filter. The caller registers the pair
        // and must unregister the same receiver instance.
        override fun onReceive(context: Context, intent: Intent) {
            action()
        }
    }), IntentFilter(INTENT_SHOW_INAPP_NOTIFICATION)
)


/**
 * Hide the In-App Notification view.
 *
 * @param    context        Android context for broadcasting the event.
 */
fun notifyHideInAppNotification(context: Context) {
    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(INTENT_HIDE_INAPP_NOTIFICATION) )
}

/**
 * Call *action* when the In-App Notification is to be hidden.
 *
 * @param    action         Action to perform.
 */
fun onReceiveHideInAppNotification(action: () -> Unit) = Pair(
    (object : BroadcastReceiver() {
        // Runs on the main thread, as LocalBroadcastManager delivers there.
        override fun onReceive(context: Context, intent: Intent) {
            action()
        }
    }), IntentFilter(INTENT_HIDE_INAPP_NOTIFICATION)
)
