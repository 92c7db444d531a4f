/*
 * Broadcast receiver that calls the supplied callback with the receiving context on each
 * broadcast.
 */
package com.brinovan.accurad.home

import android.content.Context
import android.content.Intent

internal class LocationServiceChangedReceiver(
    val toggleStatusInfoTextView: (Context) -> Unit
) : LocationServiceChangedBroadcastReceiver() {


    override fun onReceive(context: Context?, intent: Intent?) {
        // If either the context or the intent is null, the callback is not called.
        if (context == null || intent == null) return
        toggleStatusInfoTextView(context)
    }

}
