/*
 * Marks the activity as deploying for batch setup, then presents the batch setup settings
 * container and closes the prompt. Any other presented fragment is dismissed first.
 */
package com.brinovan.accurad

import com.brinovan.accurad.raphael.settings.PrdBatchSetUpSettingsFragment
import com.brinovan.accurad.raphael.shared.SimplePromptFragment
import com.brinovan.accurad.settings.createPrdBatchSetupSettingsContainerFragment

internal class BatchSetupPromptHandler(val activity: MainActivity) : (SimplePromptFragment) -> Unit {

    override fun invoke(dialog: SimplePromptFragment) {
        activity.isDeployingForBatchSetup = true
        when (activity.presentedFragment()) {
            is PrdBatchSetUpSettingsFragment -> {
                // nothing to do because settings fragment is already present
                return
            }
            null -> {}  // nothing to do
            else -> activity.dismissPresentedFragment()
        }
        val containerFragment = createPrdBatchSetupSettingsContainerFragment().onWillDismiss(ClearOverwriteAndDismiss(activity))
        activity.present(containerFragment)
        dialog.dismiss()
    }
}
