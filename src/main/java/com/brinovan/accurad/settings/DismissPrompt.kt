/*
 * Closes the given simple prompt dialog by calling dismiss on it.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

object DismissPrompt : (SimplePromptFragment) -> Unit {
    override fun invoke(dialog: SimplePromptFragment) {
        dialog.dismiss()
    }
}
