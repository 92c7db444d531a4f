/*
 * Shows an error prompt asking the user to provide a reachback sender; its OK button dismisses it.
 */
package com.brinovan.accurad

import android.content.Context
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment

internal fun showReachbackSenderErrorPrompt(activity: MainActivity, context: Context) {
    // If no prompt fragment comes back, this block is skipped and nothing is shown.
    showSimplePromptFragment(activity.supportFragmentManager)?.let { promptFragment ->
        promptFragment.title(context.getString(R.string.error))
            .subtitle(context.getString(R.string.provide_reachback_sender))
            .positiveButton(context.getString(R.string.ok))
            .subtitleText(4)
            .onWillTriggerPositiveAction(ReachbackPromptDismissCallback)
    }
}
