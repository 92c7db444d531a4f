/*
 * Turns stored alarms into an id-to-coordinate map on exportScope and hands it to the completion.
 */
package com.brinovan.accurad.prd

import com.brinovan.accurad.database.entities.AppAlarm
import kotlinx.coroutines.launch

internal class AlarmLocationCollector(
    private val completion: (Map<Int, Pair<Float, Float>>?) -> Unit
) : (List<AppAlarm>) -> Unit {
    override fun invoke(appAlarms: List<AppAlarm>) {
        exportScope.launch {
            // An empty list sends null, not an empty map.
            if (appAlarms.isEmpty()) return@launch completion(null)

            // Alarms without an id are left out of the location map
            val locationMap =
                appAlarms
                    .mapNotNull {
                        // Coordinates are narrowed to Float, and for duplicate ids toMap keeps the
                        // last alarm's pair.
                        it.id?.run { this to Pair(it.latitude.toFloat(), it.longitude.toFloat()) }
                    }
                    .toMap()

            completion(locationMap)
        }
    }
}
