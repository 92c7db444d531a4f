/*
 * Inserts the locations one at a time, each replacing any row with a conflicting key, then posts
 * the optional completion to the main thread; an empty list still posts it.
 */
package com.brinovan.accurad.database

import android.os.Handler
import android.os.Looper

import com.brinovan.accurad.database.entities.AppGradientMapLocation

internal suspend fun saveAppGradientMapLocations(list: List<AppGradientMapLocation>, db: AccuradDb, completion: (() -> Unit)?) {

    for (location in list) {
        db.appGradientMapLocationDao().insert(location)
    }

    val handler = Handler(Looper.getMainLooper())

    handler.post { completion?.invoke() }
}
