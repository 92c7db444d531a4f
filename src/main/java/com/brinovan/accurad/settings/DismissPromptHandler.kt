package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

/**
 * Dismisses the prompt when its positive action is triggered.
 */
object DismissPromptHandler : (SimplePromptFragment) -> Unit {
    /**
     * Stateless object, so one instance can serve every prompt that uses it.
     */
    override fun invoke(dialog: SimplePromptFragment) {
        dialog.dismiss()
    }
}
