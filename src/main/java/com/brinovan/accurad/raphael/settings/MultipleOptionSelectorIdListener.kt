/*
 * Handles taps on multiple-option selectors, keyed by selector id. For any of the seven listed
 * ids, it drops focus from the value field of every visible input row, then asks the fragment to
 * show the selector prompt for that same id. Any other id does nothing.
 */
package com.brinovan.accurad.raphael.settings

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder

internal class MultipleOptionSelectorIdListener(private val recyclerView: RecyclerView, private val fragment: AlarmsSettingsFragment)
    : (String) -> Unit
{
    override fun invoke(id: String)
    {
        when(id)
        {
            "danger.dose.alarm.unit.multiple.option.selector.id",
            "danger.dose.rate.alarm.level.multiple.option.selector.id",
            "high.dose.rate.alarm.level.multiple.option.selector.id",
            "dose.rate.unit.multiple.option.selector.id",
            "danger.dose.rate.alarm.unit.multiple.option.selector.id",
            "high.dose.rate.alarm.unit.multiple.option.selector.id",
            "high.dose.alarm.unit.multiple.option.selector.id" ->
            {
                // clear the focus of the visible edit texts to hide the keyboard
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = layoutManager.findLastVisibleItemPosition()
                // Both positions are -1 (RecyclerView.NO_POSITION) when no row is laid out, so the
                // range is walked only when both are valid and in order.
                if(first >= 0 && last >= 0 && first <= last)
                {
                    (first..last).mapNotNull { recyclerView.findViewHolderForAdapterPosition(it) }
                            .mapNotNull { if(it is InputFirstStyleItemViewHolder) it else null }
                            .map { it.valueEditText.clearFocus() }
                }

                // Runs only after focus is cleared, so no value field still holds focus when the
                // prompt opens.
                fragment.showSelectorPromptFor(id)
            }
        }
    }
}
