package com.brinovan.accurad.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brinovan.accurad.prdtools.IDebugWriter
import com.brinovan.accurad.raiden.shared.initializeRaiden
import com.brinovan.accurad.shared.DebugUtil

/**
 *  BootListener is a class which implements the functionality to execute when the device has booted.
 */
class BootListener: BroadcastReceiver()
{
    /**
     * Initialize Raiden with the debug writer and starts the PRD data service.
     *
     * @param context The Android context used to initialize the library
     * @param intent The intent ignored
     */
    override fun onReceive(context: Context?, intent: Intent?)
    {
        // Only when the service ran before: the user's stop turns autostart off.
        if (context != null && isPrdServiceAutoStartEnabled(context)) {
            // The application context is used because the receiver's own context is valid only
            // during onReceive.
            initializeRaiden(context, DebugUtil.getInstance(context.applicationContext) as IDebugWriter)
            // Raiden is initialized first so it is ready when the service starts.
            startPrdDataService(context)
        }
    }
}
