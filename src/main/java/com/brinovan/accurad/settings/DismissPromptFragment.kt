/*
 * Closes the given prompt dialog; the reachback error prompt uses it for its OK button.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

internal object DismissPromptFragment : Function1<SimplePromptFragment, Unit> {

    override fun invoke(dialog: SimplePromptFragment) {

        dialog.dismiss()
    }
}
