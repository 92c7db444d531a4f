/*
 * Dismisses the given prompt; the alarm-history error prompt uses it as its positive action.
 */
package com.brinovan.accurad.prd

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

internal object AlarmDismissPromptAction: (SimplePromptFragment) -> Unit {
    override fun invoke(dialog: SimplePromptFragment) = dialog.dismiss()
}
