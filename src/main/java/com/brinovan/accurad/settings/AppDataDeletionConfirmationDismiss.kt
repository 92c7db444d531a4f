/*
 * Stateless callback that closes whatever SimplePromptFragment it is handed by calling its dismiss
 * method.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

internal object AppDataDeletionConfirmationDismiss : (SimplePromptFragment) -> Unit {
    override operator fun invoke(simplePromptFragment: SimplePromptFragment) = simplePromptFragment.dismiss()
}
