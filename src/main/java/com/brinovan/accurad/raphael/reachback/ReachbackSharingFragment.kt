package com.brinovan.accurad.raphael.reachback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * One action string serves sender and filter alike.
 */
private const val INTENT_EVENT_SHARE_SENT = "com.brinovan.accurad.raphael.reachback"

/**
 * Register the pair with LocalBroadcastManager; the sender below broadcasts only in-process.
 */
fun onEventShareSentObserver(action: () -> Unit): Pair<BroadcastReceiver, IntentFilter> =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                action.invoke()
            }
        } to IntentFilter(INTENT_EVENT_SHARE_SENT)

fun notifyEventShareSent(context: Context) {
    val localIntent = Intent(INTENT_EVENT_SHARE_SENT)
    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent)
}
