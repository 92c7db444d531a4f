/*
 * Converts fetched events to display items and passes them to the completion, paired with the
 * registration flag, on the UI handler's thread.
 */
package com.brinovan.accurad.settings

import android.os.Handler
import com.brinovan.accurad.raphael.models.RadResponderSettingsEventDisplayItem
import com.brinovan.accurad.richie.radresponder.models.Event

internal class QueryRadResponderEventsCallback internal constructor(
    private val uiHandler: Handler,
    private val completion: (Pair<Boolean, List<RadResponderSettingsEventDisplayItem>>?) -> Unit,
    private val isRegistered: Boolean
) : (List<Event>?) -> Unit {

    override fun invoke(events: List<Event>?) {
        // A null list is passed on as a null result, while an empty list yields a pair with no
        // items.
        if (events == null) {
            uiHandler.post { completion(null) }
        } else {
            uiHandler.post {
                completion(Pair(isRegistered, events.map { it.toRadResponderSettingsEventDisplayItem() }))
            }
        }
    }
}
