/*
 * Starts the reachback contact query for a sharing fragment: it shows the loading view, then
 * queries with a callback that holds the fragment only weakly.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.raphael.reachback.ReachbackSharingFragment
import java.lang.ref.WeakReference

internal object AlarmSharingFragmentLambda : ReachbackSharingFragmentClosure {

    override operator fun invoke(fragment: ReachbackSharingFragment) {
        // Nothing happens when the fragment has no activity.
        fragment.activity?.let { activity->

            fragment.showLoadingView()
            val weakFragment = WeakReference(fragment)
            queryReachbackContacts(
                activity,
                AlarmSharingContactsLambda(
                    weakFragment
                )
            )
        }
    }
}
