/*
 * Stateless shared callback that only dismisses the prompt it receives.
 */
package com.brinovan.accurad

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

object DismissPromptAction : ((SimplePromptFragment) -> Unit) {
	override fun invoke(dialog: SimplePromptFragment) {
		dialog.dismiss()
	}
}
