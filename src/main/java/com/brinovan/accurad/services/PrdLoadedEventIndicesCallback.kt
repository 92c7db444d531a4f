/*
 * Callback that copies stored event-history indices into the given PrdAllInfo when a lookup
 * returns data; a null result leaves the existing prdInfo indices unchanged.
 */
package com.brinovan.accurad.services

import com.brinovan.accurad.database.entities.AppEventIndicesData
import com.brinovan.accurad.raiden.shared.PrdAllInfo

class PrdLoadedEventIndicesCallback(private val prdInfo: PrdAllInfo) :
    (AppEventIndicesData?) -> Unit {
    override fun invoke(eventIndicesData: AppEventIndicesData?) {
        if (eventIndicesData != null) {
            // All three indices come from the same stored record and are copied together.
            prdInfo.prevLastEventIndex = eventIndicesData.prevLastEventIndex
            prdInfo.startEventHistoryIndex = eventIndicesData.startEventHistoryIndex
            prdInfo.remainingEventHistoryIndex =
                eventIndicesData.remainingEventHistoryIndex
        }
    }
}
