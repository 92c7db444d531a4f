/*
 * First step of the RadResponder query, run once it is known whether the serial number is
 * registered. A registered device goes on to fetch active events through
 * QueryRadResponderEventsCallback; otherwise the query finishes at once on the UI handler.
 */
package com.brinovan.accurad.settings

import android.os.Handler
import com.brinovan.accurad.raphael.models.RadResponderSettingsEventDisplayItem
import com.brinovan.accurad.richie.radresponder.fetchActiveEvents

internal class QueryRadResponderRegisteredCallback internal constructor(
    private val uiHandler: Handler,
    private val serialNumber: String,
    private val completion: (Pair<Boolean, List<RadResponderSettingsEventDisplayItem>>?) -> Unit
) : (Boolean?) -> Unit {

    override fun invoke(isRegistered: Boolean?) {
        // An unknown (null) registration status ends the query with a null result.
        if (isRegistered == null) {
            uiHandler.post { completion(null) }
        } else if (isRegistered) {
            fetchActiveEvents(serialNumber,
                QueryRadResponderEventsCallback(
                    uiHandler,
                    completion,
                    isRegistered
                )
            )
        } else {
            // An unregistered device skips the fetch and completes with (false, empty list).
            val completionParams = Pair<Boolean, List<RadResponderSettingsEventDisplayItem>>(isRegistered, emptyList())
            uiHandler.post { completion(completionParams) }
        }
    }
}
