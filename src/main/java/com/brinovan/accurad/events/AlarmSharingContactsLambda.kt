/*
 * Fills the reachback sharing fragment's selector with queried contacts, but only if the fragment
 * still exists. Contacts are sorted and turned into display items, then handed to the fragment's
 * accessory view. That view also gets an id resolver built over the list exactly as it was
 * received.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.ReachbackContact
import com.brinovan.accurad.models.reachbackContactComparator
import com.brinovan.accurad.models.toReachbackSelectorDisplayItem
import com.brinovan.accurad.raphael.models.ReachbackSelectorDisplayItem
import com.brinovan.accurad.raphael.reachback.ReachbackSharingFragment
import java.lang.ref.WeakReference

internal class AlarmSharingContactsLambda(val weakFragment: WeakReference<ReachbackSharingFragment>) : QueryReachbackContacts {

    override operator fun invoke(list: List<ReachbackContact>) {
        val fragment = weakFragment.get()
        if (fragment != null) {
            val accessoryView = fragment.hideLoadingView()
            val sorted = list.sortedWith(reachbackContactComparator())
            val items: MutableList<ReachbackSelectorDisplayItem> = mutableListOf()
            for (contact in sorted) {
                val item = contact.toReachbackSelectorDisplayItem(fragment.context)
                // Contacts whose display item comes back null are left out of the selector.
                if (item != null) {
                    items.add(item)
                }
            }
            accessoryView.reachbackDisplay(
                items
            ).reachbackContactIdForIndexTitle(AlarmSharingContactIdLambda(list))
        }

        // The reference is cleared after the first call, so a later call on this same instance
        // leaves the fragment untouched.
        weakFragment.clear()
    }
}
