/*
 * Dismisses the prompt it is given; the restart warning prompt uses it as its OK-button action.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

internal object DismissWarningPromptAction: (SimplePromptFragment) -> Unit {
    override fun invoke(dialog: SimplePromptFragment)
    {
        dialog.dismiss()
    }
}
