/*
 * Positive-button action that dismisses the SimplePromptFragment it receives.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

object RadResponderPromptDismiss : (SimplePromptFragment) -> Unit {

    override operator fun invoke(dialog: SimplePromptFragment) {
        dialog.dismiss()
    }
}
