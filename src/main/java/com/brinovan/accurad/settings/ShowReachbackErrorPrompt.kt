/*
 * Shows an error prompt through the reachback fragment's child fragment manager. The prompt is
 * titled with the error string, carries the given message as its subtitle, and has a single OK
 * button that dismisses it.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.settings.ReachbackSettingsFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment

internal object ShowReachbackErrorPrompt: Function2<ReachbackSettingsFragment, String, Unit> {

    override operator fun invoke(
        fragment: ReachbackSettingsFragment,
        message: String,
    ) {

        // If no prompt fragment is returned, nothing is shown and the message is dropped.
        fragment.childFragmentManager.showSimplePromptFragment()?.let { promptFragment ->

            val err = fragment.getString(R.string.error)
            val okButton = fragment.getString(R.string.ok)

            promptFragment
                .title(err)
                .subtitle(message)
                .positiveButton(okButton)
                .subtitleText(4)
                .onWillTriggerPositiveAction(DismissPromptFragment)
        }
    }
}
