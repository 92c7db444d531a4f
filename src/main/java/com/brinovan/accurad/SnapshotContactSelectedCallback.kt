/*
 * Takes the first id selected in the multi-selector prompt as the contact, passes it with the
 * result to the activity's send-snapshot action, then closes the prompt.
 */
package com.brinovan.accurad

import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptFragment

internal class SnapshotContactSelectedCallback(
    private val activity: MainActivity,
    private val result: SaveBackgroundAlarmResult,
) : (MultipleSelectorPromptFragment) -> Unit {

    override fun invoke(promptFragment: MultipleSelectorPromptFragment) {
        // With nothing selected, this is null.
        val selectedContact = promptFragment.selectedIds().firstOrNull()
        activity.handleSendSnapshotAction(selectedContact, result)
        promptFragment.dismiss()
    }
}
