/*
 * Applies a selector prompt's result. The first selected id, if there is one, becomes the item's
 * value text, and the adapter refreshes that item; the prompt is dismissed in every case.
 */
package com.brinovan.accurad.raphael.settings

import com.brinovan.accurad.raphael.models.MultipleOptionSelectorFirstStyleDisplayItem

internal class SelectorPromptResultHandler(private val item: MultipleOptionSelectorFirstStyleDisplayItem, private val fragment: AlarmsSettingsFragment, private val id: String)
    : (MultipleSelectorPromptFragment) -> Unit
{
    override fun invoke(it: MultipleSelectorPromptFragment)
    {
        it.selectedIds().firstOrNull()?.also { newValueId ->
            // Display the newly selected value.
            item.valueText = newValueId
            // With no adapter, no refresh happens.
            fragment.adapter?.apply { updateItemWith(id) }
        }

        it.dismiss()
    }
}
