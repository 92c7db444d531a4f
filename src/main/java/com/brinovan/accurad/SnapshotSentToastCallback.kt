/*
 * Callback handed to share: it posts the event-share-sent notification, then shows a custom toast,
 * using the activity as context, saying the snapshot went to reachback.
 */
package com.brinovan.accurad

import android.content.Context
import com.brinovan.accurad.raphael.reachback.notifyEventShareSent
import com.brinovan.accurad.shared.notifyOnShowCustomToast

internal class SnapshotSentToastCallback(
    private val activity: MainActivity
) : (Boolean) -> Unit {

    override fun invoke(eventDetailsSent: Boolean) {
        notifyEventShareSent(activity.applicationContext)
        notifyOnShowCustomToast(activity as Context, activity.getString(R.string.snapshot_sent_to_reachback))
    }
}
