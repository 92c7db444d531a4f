/*
 * Prompt action that only dismisses the prompt it is given. It is used by the alarm export error
 * prompt.
 */
package com.brinovan.accurad.prd

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

@Suppress("ClassName")
internal object DismissSimplePrompt: (SimplePromptFragment) -> Unit {

    override operator fun invoke(dialog: SimplePromptFragment) {
        dialog.dismiss()
    }
}
