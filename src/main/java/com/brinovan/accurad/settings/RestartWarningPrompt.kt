/*
 * Shows a warning that asks the user to restart the service, with an OK button that only dismisses
 * it; nothing appears when the fragment has no context.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment

internal object RestartWarningPrompt: (DebugSettingsFragment) -> Unit
{
    override fun invoke(fragment: DebugSettingsFragment) {
        if (fragment.context == null)
            return

        // The null-safe chain stops quietly if no prompt is returned.
        showSimplePromptFragment(fragment.childFragmentManager)
            ?.title("Warning")
            ?.subtitle("Please restart AccuRad PRD Service in order to apply the changes")
            ?.positiveButton(fragment.getString(R.string.ok))
            ?.subtitleText(4)
            ?.onWillTriggerPositiveAction(DismissWarningPromptAction)
    }
}
