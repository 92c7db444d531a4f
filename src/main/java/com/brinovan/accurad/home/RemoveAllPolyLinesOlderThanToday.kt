/*
 * Removes polylines older than the start of today, but first stores the device timezone and the
 * next-day cutoff on the fragment.
 */
package com.brinovan.accurad.home

import com.brinovan.accurad.raphael.events.EventsGradientMapFragment
import com.brinovan.accurad.shared.writeDebugLog
import java.text.SimpleDateFormat
import java.util.Date

internal suspend fun EventsGradientMapFragment.removeAllPolyLinesOlderThanToday(
    simpleDateFormat: SimpleDateFormat,
    startOfTodayInMillis: Long,
    prdTimezone: Int,
    startOfNextDayInMillis: Long
) {
    // The flag stops a second call from starting while a removal is still suspended.
    if (isRemovingPolyLinesOlderThanGivenTime) return
    writeDebugLog("HomeBuilder EventsGradientMapFragment onLoaded removeAllPolyLinesOlderThan ${simpleDateFormat.format(Date(startOfTodayInMillis))}")
    isRemovingPolyLinesOlderThanGivenTime = true
    userInfo("user.info.key.clear.all.polylines.time.zone", prdTimezone)
    userInfo("user.info.key.clear.all.polylines.time", startOfNextDayInMillis)
    removeAllPolyLinesOlderThan(startOfTodayInMillis)
    isRemovingPolyLinesOlderThanGivenTime = false
}
