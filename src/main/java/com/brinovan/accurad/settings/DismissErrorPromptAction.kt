/*
 * Dismisses the prompt it is given; the display data error prompt uses it as its positive-button
 * action.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.shared.SimplePromptFragment

internal object DismissErrorPromptAction: (SimplePromptFragment) -> Unit
{
    override fun invoke(prompt: SimplePromptFragment)
    {
        prompt.dismiss()
    }
}
