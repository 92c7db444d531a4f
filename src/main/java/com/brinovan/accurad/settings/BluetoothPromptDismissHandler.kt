/*
 * Positive-button action for the Bluetooth error prompt; it dismisses whichever dialog it
 * receives.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

object BluetoothPromptDismissHandler : (SimplePromptFragment) -> Unit {

    override fun invoke(dialog: SimplePromptFragment) {
        dialog.dismiss()
    }
}
