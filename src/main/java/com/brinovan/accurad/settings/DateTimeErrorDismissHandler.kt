/*
 * Positive action for the date and time error prompt; it only closes the dialog.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

internal object DateTimeErrorDismissHandler: (SimplePromptFragment) -> Unit {
    override fun invoke(dialog: SimplePromptFragment) {
        dialog.dismiss()
    }
}
