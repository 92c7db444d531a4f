package com.brinovan.accurad.raphael.events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Returns the receiver paired with its filter, ready for registration; the action string must
 * match the one sent by notifyGroupedAlarmReachedListStart.
 */
fun groupedAlarmReachedListStartObserver(action: () -> Unit) = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) = action()
} to IntentFilter("broadcastReachedListStart")

/**
 * Sent through LocalBroadcastManager, so only receivers registered in this app process get it.
 */
fun notifyGroupedAlarmReachedListStart(context: Context) {
    LocalBroadcastManager
        .getInstance(context)
        .sendBroadcast(Intent("broadcastReachedListStart"))
}

/**
 * Action string must match the one sent by notifyGroupedAlarmReachedListEnd.
 */
fun groupedAlarmReachedListEndObserver(action: () -> Unit) = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) = action()
} to IntentFilter("broadcastReachedListEnd")

fun notifyGroupedAlarmReachedListEnd(context: Context) {
    LocalBroadcastManager
        .getInstance(context)
        .sendBroadcast(Intent("broadcastReachedListEnd"))
}
