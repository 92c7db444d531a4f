/*
 * Handles a running-switch toggle given a pair of strings. It clears focus from the value field of
 * every visible input row and hides the keyboard through the fragment's activity. It then passes
 * both strings to the fragment in reversed order.
 */
package com.brinovan.accurad.raphael.settings

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.hideKeyboardFrom

internal class RunningSwitchToggledHandler(private val recyclerView: RecyclerView,
                                           private val fragment: AlarmsSettingsFragment)
    : (Pair<String, String>) -> Unit
{
    override fun invoke(pair: Pair<String, String>)
    {
        // clear the focus of the visible edit texts to hide the keyboard
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        // Skips the walk when either position is -1, as when no rows are visible.
        if(first >= 0 && last >= 0 && first <= last)
        {
            (first..last).mapNotNull { recyclerView.findViewHolderForAdapterPosition(it) }
                    .mapNotNull { if(it is InputFirstStyleItemViewHolder) it else null }
                    .map { it.valueEditText.clearFocus() }
        }

        hideKeyboardFrom(fragment.activity)

        // The order is swapped: pair.second is the first argument and pair.first the second.
        fragment.handleToggledRunningSwitch(pair.second, pair.first)
    }
}
