/*
 * Closes a simple prompt. The indicators error prompt uses it as its positive-button action.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

internal object PromptDismisser : (SimplePromptFragment) -> Unit {

	override fun invoke(dialog: SimplePromptFragment) = dialog.dismiss()
}
