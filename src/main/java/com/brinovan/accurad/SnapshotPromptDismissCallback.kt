/*
 * Prompt action handler that only dismisses the given snapshot prompt, nothing more.
 */
package com.brinovan.accurad

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

internal object SnapshotPromptDismissCallback : (SimplePromptFragment) -> Unit {

    override fun invoke(promptFragment: SimplePromptFragment) {
        promptFragment.dismiss()
    }
}
