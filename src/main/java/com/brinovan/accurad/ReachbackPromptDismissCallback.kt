/*
 * Positive-button handler for the reachback sender error prompt; it only dismisses that prompt.
 */
package com.brinovan.accurad

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

internal object ReachbackPromptDismissCallback : (SimplePromptFragment) -> Unit {

    override fun invoke(promptFragment: SimplePromptFragment) {
        promptFragment.dismiss()
    }
}
