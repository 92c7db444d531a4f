/*
 * Pairs a local-broadcast sender with a receiver factory: the caller registers the returned
 * receiver and filter, and then notifyOnWillConnect runs the action of each registered receiver.
 */
package com.brinovan.accurad.raphael.models

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * The sent intent and the filter both use this action, so they match.
 */
private const val WILL_CONNECT_PRD_OBSERVER_NAME = "notification.observers.name.will.connect.prd"

fun onWillConnectPrdObserver(action: () -> Unit): Pair<BroadcastReceiver, IntentFilter> {
    val observer = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            action()
        }
    }
    val filter = IntentFilter(WILL_CONNECT_PRD_OBSERVER_NAME)
    return Pair(observer, filter)
}

fun notifyOnWillConnect(context: Context): Boolean {
    val intent = Intent(WILL_CONNECT_PRD_OBSERVER_NAME)
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    // Returns true regardless of the sendBroadcast result.
    return true
}
