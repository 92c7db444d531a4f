/*
 * Chains the event data loads: once an event's photos arrive, it queries that event's notes and
 * passes both lists to EventNotesAndPhotosLambda for display.
 */
package com.brinovan.accurad.events

import android.content.Context
import com.brinovan.accurad.database.entities.AppAlarmPhoto
import com.brinovan.accurad.raphael.events.EventDetailFragment

internal class EventNotesQueryLambda(val context: Context, val id: Int, val reference: EventDetailFragment) :
    QueryEventPhotos {
    override operator fun invoke(alarmPhotos: List<AppAlarmPhoto>) {
        queryEventNotes(
            context,
            id,
            EventNotesAndPhotosLambda(
                reference,
                alarmPhotos
            )
        )
    }
}
