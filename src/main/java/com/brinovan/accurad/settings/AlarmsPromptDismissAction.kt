/*
 * Positive-button action for the alarms error prompt; it only dismisses the dialog it is given.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

object AlarmsPromptDismissAction : (SimplePromptFragment) -> Unit {
    override fun invoke(dialog: SimplePromptFragment) {
        dialog.dismiss()
    }
}
