/*
 * Last step of loading an event's media: it pushes the photo paths fetched earlier and the first
 * note's content into the detail fragment.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.database.entities.AppAlarmNote
import com.brinovan.accurad.database.entities.AppAlarmPhoto
import com.brinovan.accurad.raphael.events.EventDetailFragment

internal class EventNotesAndPhotosLambda(
    val reference: EventDetailFragment,
    val alarmPhotos: List<AppAlarmPhoto>
) : QueryEventNotes {
    override operator fun invoke(alarmNotes: List<AppAlarmNote>) {
        reference.updatePhotos(alarmPhotos.map {
            it.path
        })

        // Only the first note is shown; with no notes, or with null content, the notes are not
        // updated.
        alarmNotes.firstOrNull()?.let {
            it.content?.let { it2 -> reference.updateNotes(it2) }
        }
    }
}
