/*
 * Starts a location data export covering the last 24 hours. It shows a wait toast, queries the
 * database for the selected device's dose rates in that window, and lets the callback export them.
 */
package com.brinovan.accurad.settings

import android.widget.Toast
import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.models.getSelectedPrdAddress
import java.util.Calendar

internal object LocationExportStarter : (DebugSettingsFragment) -> Unit
{
    override fun invoke(fragment: DebugSettingsFragment) {
        val context = fragment.context

        if (context == null)
            return

        Toast.makeText(context, "Exporting location data, please wait...", Toast.LENGTH_LONG).show()

        val end = Calendar.getInstance()
        // This is 24 hours in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
        val start = 1000L * 60 * 60 * 24

        val startTime = end.timeInMillis - start
        val endTime = end.timeInMillis

        // If no database instance is available, the toast has already appeared but no export
        // follows.
        val db = AccuradDb.getInstance(context) ?: return

        db.getDoseRatesForLocationRange(getSelectedPrdAddress() ?: "", startTime, endTime, 10000L, LocationExportItemsCallback(context))
    }
}
