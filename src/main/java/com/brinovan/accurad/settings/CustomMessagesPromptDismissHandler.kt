/*
 * Positive-button action for the custom messages error prompt; it dismisses the dialog it
 * receives.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

object CustomMessagesPromptDismissHandler : (SimplePromptFragment) -> Unit {

    override fun invoke(dialog: SimplePromptFragment) {
        dialog.dismiss()
    }
}
