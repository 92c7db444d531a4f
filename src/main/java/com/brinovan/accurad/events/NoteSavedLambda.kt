/*
 * Handles a saved note: the fragment shows the text at once, then the note is stored and the
 * change is broadcast.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.raphael.events.EventDetailFragment
import com.brinovan.accurad.shared.notifyDidSetEventNotes

internal class NoteSavedLambda(val fragment: EventDetailFragment, val alarm: Alarm) : NoteDidSave {
    override operator fun invoke(notes: String) {
        fragment.updateNotes(notes)
        // Without a context, or when the alarm id is not an integer such as "abc", storing and
        // notifying are skipped, but the fragment already shows the text.
        fragment.context?.let { context ->
            alarm.id.toIntOrNull()?.let { alarmId ->
                saveEventNotes(context, alarmId, notes)
                notifyDidSetEventNotes(context,
                    alarm.eventId,
                    alarm.category.toString(),
                    notes)
            }
        }
    }
}
