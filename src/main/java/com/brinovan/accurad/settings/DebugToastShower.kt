/*
 * Shows the given text as a long toast, and does nothing when the fragment has no context.
 */
package com.brinovan.accurad.settings

import android.widget.Toast

internal object DebugToastShower: (DebugSettingsFragment, String) -> Unit
{
    override fun invoke(fragment: DebugSettingsFragment, text: String) {
        val context = fragment.context ?: return

        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }
}
