/*
 * Prompt action that closes the given prompt by dismissing it.
 */
package com.brinovan.accurad.prd

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

internal object DismissPromptAction : (SimplePromptFragment) -> Unit {
    override fun invoke(dialog: SimplePromptFragment) = dialog.dismiss()
}
