/*
 * Handles an edited note: the fragment shows the new text, the alarm's stored notes are deleted
 * and saved again, a change notice is sent, and the UI reloads.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.raphael.events.EventDetailFragment
import com.brinovan.accurad.shared.notifyDidSetEventNotes

internal class NoteUpdatedLambda(val info: Pair<EventDetailFragment, String>, val alarm: Alarm) : NoteDidSave {
    override operator fun invoke(notes: String) {
        info.first.updateNotes(notes)
        // Without a context or an integer alarm id, only the fragment's text changes: nothing is
        // stored and the UI does not reload. The pair's String is never read.
        info.first.context?.let { context ->
            alarm.id.toIntOrNull()?.let { alarmId ->
                deleteEventNotes(context, alarmId)
                saveEventNotes(context, alarmId, notes)
                notifyDidSetEventNotes(context,
                    alarm.eventId,
                    alarm.category.toString(),
                    notes)

                info.first.reloadUi()
            }
        }
    }
}
