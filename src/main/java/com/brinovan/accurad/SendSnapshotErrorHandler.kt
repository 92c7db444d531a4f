/*
 * Handles a failed snapshot send by updating the send-snapshot button with its default label, then
 * showing the error text in the activity's default error prompt.
 */
package com.brinovan.accurad

import com.brinovan.accurad.shared.notifyOnUpdateSendSnapshotButton

internal fun handleSendSnapshotError(activity: MainActivity, errorMessage: String) {
    notifyOnUpdateSendSnapshotButton(
        activity,
        true,
        activity.getString(R.string.send_snapshot),
        false
    )

    activity.showDefaultErrorMessagePrompt(
        activity.supportFragmentManager,
        errorMessage
    )
}
