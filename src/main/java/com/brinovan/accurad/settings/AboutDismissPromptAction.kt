/*
 * Positive-button action for the about error prompt; it only dismisses the dialog it is given.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

object AboutDismissPromptAction : (SimplePromptFragment) -> Unit {
    override fun invoke(dialog: SimplePromptFragment) {
        dialog.dismiss()
    }
}
