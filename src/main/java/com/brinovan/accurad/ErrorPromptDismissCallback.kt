/*
 * Action handler for a prompt that does nothing beyond dismissing the given prompt.
 */
package com.brinovan.accurad

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

internal object ErrorPromptDismissCallback : (SimplePromptFragment) -> Unit {

    override fun invoke(promptFragment: SimplePromptFragment) {
        promptFragment.dismiss()
    }
}
