/*
 * An open broadcast receiver whose onReceive ignores every broadcast; a subclass may override it
 * to react.
 */
package com.brinovan.accurad.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal open class LocationServiceChangedBroadcastReceiver : BroadcastReceiver() {
    // Intentionally does nothing.
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
