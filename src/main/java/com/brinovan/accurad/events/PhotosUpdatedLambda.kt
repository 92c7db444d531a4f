/*
 * Handles photos added from the library: the fragment shows the paths, they are saved against the
 * alarm id with the alarm's timestamp, a notice is broadcast, and the UI reloads.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.raphael.events.EventDetailFragment
import com.brinovan.accurad.shared.notifyDidAddEventPhotos

internal class PhotosUpdatedLambda(val info: Pair<EventDetailFragment, List<String>>, val alarm: Alarm) :
    PhotoLibraryDidAddPhotos {
    override operator fun invoke(photos: List<String>) {
        info.first.updatePhotos(photos)
        // A missing context or a non-integer alarm id skips saving, notifying and reloading; the
        // list in the pair is never read.
        info.first.context?.let { context ->
            alarm.id.toIntOrNull()?.let { alarmId ->
                saveEventPhotos(context, alarmId, alarm.timestamp, photos)
                notifyDidAddEventPhotos(context,
                    alarm.eventId,
                    alarm.category.toString(),
                    photos)

                info.first.reloadUi()
            }
        }
    }
}
