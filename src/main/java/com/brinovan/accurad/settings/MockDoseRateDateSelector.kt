/*
 * Lets a debug user pick a date and fills that day with random dose rate records for the selected
 * device. Once a date is chosen, it computes the day's first and last second. Then, on the IO
 * dispatcher, it reads the last known location and inserts one record per five-second slot. It
 * posts custom toasts when generation starts and when it finishes. Nothing is generated when no
 * device is selected or the database is unavailable.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.database.entities.DoseRate
import com.brinovan.accurad.models.getSelectedPrdAddress
import com.brinovan.accurad.raphael.shared.DatePickerFragment
import com.brinovan.accurad.services.getLastLocation
import com.brinovan.accurad.shared.notifyOnShowCustomToast
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object MockDoseRateDateSelector: (DebugSettingsFragment) -> Unit
{
    override fun invoke(fragment: DebugSettingsFragment) {
        val activity_ = fragment.activity ?: return

        val datePickerFragment = DatePickerFragment

        datePickerFragment.show(activity_, fragment.childFragmentManager, Calendar.getInstance().time) {
                _, year, month, dayOfMonth ->
            val date = Calendar.getInstance()

            // This is midnight of the picked day in the default time zone; set does not clear
            // milliseconds, so both bounds keep the current millisecond value.
            date.set(year, month, dayOfMonth, 0, 0, 0)
            val millis = date.timeInMillis

            date.set(year, month, dayOfMonth, 23, 59, 59)
            val millis2 = date.timeInMillis

            val prdAddress = getSelectedPrdAddress()

            if (prdAddress == null)
                return@show

            CoroutineScope(Dispatchers.IO).launch {
                val location = getLastLocation(activity_)

                // Records get 0.0 coordinates when no last location is available.
                val latitude = location?.latitude ?: 0.0
                val longitude = location?.longitude ?: 0.0

                val sdf = SimpleDateFormat("MMMM d, yyyy").apply { timeZone = date.timeZone }

                val db = AccuradDb.getInstance(activity_)

                val doseRateDao = db?.doseRateDao() ?: return@launch

                println("MockDoseRate start generation")
                activity_.notifyOnShowCustomToast("Started generating mock dose rates for ${sdf.format(date.time)}")

                // One mock record per 5 second slot over the selected day
                var stamp = millis
                val delta = 1000L * 5
                // Slots start every 5,000 ms from midnight, and the last one starts at 23:59:55,
                // so a normal day yields 86,400 / 5 = 17,280 inserted records.
                while (stamp < millis2)
                {
                    // Each record spans stamp to stamp + 4,999 ms, so consecutive slots never
                    // overlap.
                    val doseRate = DoseRate(null, prdAddress, 0, "dr_888",
                        Random.nextDouble(0.00000001, 0.06), Random.nextDouble(100.0), Random.nextDouble(0.00000001, 0.06), Random.nextDouble(100.0),
                        stamp, stamp + delta - 1, latitude, longitude)

                    doseRateDao.insert(doseRate)

                    stamp += delta
                }

                println("MockDoseRate finished generation")

                activity_.notifyOnShowCustomToast("Finished generating mock dose rates for ${sdf.format(date.time)}")
            }
        }
    }
}
