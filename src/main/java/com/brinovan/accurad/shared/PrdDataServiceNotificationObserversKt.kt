/*
 * Local-broadcast helpers. Each observer function pairs a receiver that runs the given action with
 * the filter for its action name, for the caller to register. Each notify function sends the
 * matching intent through LocalBroadcastManager. Event photo and note broadcasts carry event id,
 * category and payload as extras, and these are read back with empty defaults. Action names and
 * extra keys are private, so only these functions send or match them.
 */
@file:JvmName("PrdDataServiceNotificationObserversKt")

package com.brinovan.accurad.shared

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

fun prdAlarmsListItemsLoadedRequestObserver(action: () -> Unit) =
	object : BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent?) {
			action()
		}
	} to IntentFilter(PRD_ALARMS_ITEMS_LOADED_OBSERVER_NAME)

fun requestLocationUpdatesStartObserver(action: () -> Unit) =
	object : BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent?) {
			action()
		}
	} to IntentFilter(REQUEST_LOCATION_UPDATES_START_OBSERVER_NAME)

fun didAddEventPhotosObserver(action: (String, String, List<String>) -> Unit) =
	object : BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent?) {
			// Missing extras become empty values, so the action never gets null; for example, an
			// intent without photos gives emptyList().
			action(
				intent?.getStringExtra(EXTRA_EVENT_ID) ?: "",
				intent?.getStringExtra(EXTRA_EVENT_CATEGORY) ?: "",
				intent?.getStringArrayListExtra(EXTRA_EVENT_PHOTOS) ?: emptyList()
			)
		}
	} to IntentFilter(DID_ADD_EVENT_PHOTOS_OBSERVER_NAME)

/**
 * Listens on the set-notes action, the one notifyDidSetEventNotes sends.
 */
fun didAddEventNotesObserver(action: (String, String, String) -> Unit) =
	object : BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent?) {
			action(
				intent?.getStringExtra(EXTRA_EVENT_ID) ?: "",
				intent?.getStringExtra(EXTRA_EVENT_CATEGORY) ?: "",
				intent?.getStringExtra(EXTRA_EVENT_NOTES) ?: ""
			)
		}
	} to IntentFilter(DID_SET_EVENT_NOTES_OBSERVER_NAME)

fun syncPrdDateTimeObserver(action: () -> Unit) =
	object : BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent?) {
			action()
		}
	} to IntentFilter(SYNC_PRD_DATE_TIME_OBSERVER_NAME)

/**
 * Returns true after sending, whether or not any receiver is registered.
 */
fun notifyOnAlarmsItemsLoaded(context: Context): Boolean {
	val intent = Intent(PRD_ALARMS_ITEMS_LOADED_OBSERVER_NAME)
	LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
	return true
}

fun notifyRequestLocationUpdatesStart(context: Context): Boolean {
	val intent = Intent(REQUEST_LOCATION_UPDATES_START_OBSERVER_NAME)
	LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
	return true
}

fun notifyDidAddEventPhotos(context: Context, alarmId: String, category: String, photos: List<String>) {
	val intent = Intent(DID_ADD_EVENT_PHOTOS_OBSERVER_NAME)
	intent.putExtra(EXTRA_EVENT_ID, alarmId)
	intent.putExtra(EXTRA_EVENT_CATEGORY, category)
	// Copied into an ArrayList because putStringArrayListExtra takes that type.
	intent.putStringArrayListExtra(EXTRA_EVENT_PHOTOS, ArrayList(photos))
	LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

fun notifyDidSetEventNotes(context: Context, alarmId: String, category: String, notes: String) {
	val intent = Intent(DID_SET_EVENT_NOTES_OBSERVER_NAME)
	intent.putExtra(EXTRA_EVENT_ID, alarmId)
	intent.putExtra(EXTRA_EVENT_CATEGORY, category)
	intent.putExtra(EXTRA_EVENT_NOTES, notes)
	LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
}

fun notifySyncPrdDateTime(context: Context) {
	LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(SYNC_PRD_DATE_TIME_OBSERVER_NAME))
}

/**
 * Each name is used by both its notify function and its observer, so a broadcast reaches only the
 * filter built from the same constant.
 */
private const val PRD_ALARMS_ITEMS_LOADED_OBSERVER_NAME =
	"notification.observers.name.prd.alarms_items_loaded"

private const val REQUEST_LOCATION_UPDATES_START_OBSERVER_NAME =
	"notification.observers.name.location_updates.request_start"

private const val DID_ADD_EVENT_PHOTOS_OBSERVER_NAME =
	"notification.observers.name.event.add_photos"

private const val EXTRA_EVENT_ID =
	"notification.observers.name.event.extra.event.id"

private const val EXTRA_EVENT_CATEGORY =
	"notification.observers.name.event.extra.event.category"

private const val EXTRA_EVENT_PHOTOS =
	"notification.observers.name.event.extra.event.photos"

private const val DID_SET_EVENT_NOTES_OBSERVER_NAME =
	"notification.observers.name.event.set_notes"

private const val EXTRA_EVENT_NOTES =
	"notification.observers.name.event.extra.event.notes"

private const val SYNC_PRD_DATE_TIME_OBSERVER_NAME =
	"notification.observers.name.sync.prd.date.time"

/**
 * The distinct JVM name keeps this extension from clashing with the top-level function, since both
 * compile to static methods taking a Context.
 */
@JvmName("notifyOnAlarmsItemsLoadedFrom")
fun Context.notifyOnAlarmsItemsLoaded() = notifyOnAlarmsItemsLoaded(this)
