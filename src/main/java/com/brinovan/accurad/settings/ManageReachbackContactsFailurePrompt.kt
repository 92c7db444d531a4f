/*
 * Shows an error prompt on a ManageReachbackContactsFragment with the message the caller passes
 * in. The prompt lives in the fragment's child fragment manager, has one OK button and wires its
 * positive action to DismissPrompt.
 */
package com.brinovan.accurad.settings

import android.view.View
import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.settings.ManageReachbackContactsFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment

object ManageReachbackContactsFailurePrompt : (ManageReachbackContactsFragment, String) -> Unit {

    override operator fun invoke(fragment: ManageReachbackContactsFragment, message: String) {

        // Returns before any getString call when the fragment is detached, because getString needs
        // an attached context.
        if (fragment.context == null) {
            return
        }

        // showSimplePromptFragment may return null, and then nothing is configured.
        showSimplePromptFragment(fragment.childFragmentManager)?.let { prompt ->
            prompt.title(fragment.getString(R.string.error))
                .subtitle(message)
                .positiveButton(fragment.getString(R.string.ok))
                .subtitleText(View.TEXT_ALIGNMENT_CENTER)
                .onWillTriggerPositiveAction(DismissPrompt)
        }
    }
}
