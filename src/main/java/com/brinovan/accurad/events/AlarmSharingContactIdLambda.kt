/*
 * Resolves an index title to a contact id by calling idForIndex on the captured contact list.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.ReachbackContact

internal class AlarmSharingContactIdLambda(val list: List<ReachbackContact>) : ReachbackContactIdForIndexTitle {
    override operator fun invoke(title: String) : String {
        return list.idForIndex(title)
    }
}
