/*
 * Stateless function object that dismisses the SimplePromptFragment it is invoked with and holds
 * no state.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

internal object ErrorOnSaveDismiss : (SimplePromptFragment) -> Unit {
    override operator fun invoke(simplePromptFragment: SimplePromptFragment) = simplePromptFragment.dismiss()
}
