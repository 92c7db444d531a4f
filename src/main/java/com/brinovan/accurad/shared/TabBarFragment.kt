/*
 * Bottom tab bar with five buttons in fixed order: home, events, PRD, training and settings, at
 * indices 0 to 4. Each click calls select, which highlights the chosen button, records the index
 * and forwards it to the callback set through onSelectedIndex. Choosing the index that is already
 * selected does nothing.
 */
package com.brinovan.accurad.shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.brinovan.accurad.R

class TabBarFragment : Fragment() {
    /**
     * -1 means nothing is selected yet, so the first valid select always goes through.
     */
    private var selectedIndex = -1
    /**
     * Empty until onViewCreated, so the bounds check in select ignores any earlier call.
     */
    private var buttons: List<Button> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tab_bar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        buttons = listOf(
            view.findViewById(R.id.tabBarFragmentHomeButton),
            view.findViewById(R.id.tabBarFragmentEventsButton),
            view.findViewById(R.id.tabBarFragmentPrdButton),
            view.findViewById(R.id.tabBarFragmentTrainingButton),
            view.findViewById(R.id.tabBarFragmentSettingsButton)
        )

        buttons.forEachIndexed { index, button ->
            button.setOnClickListener { select(index) }
        }
    }

    fun select(index: Int): TabBarFragment {
        // Example: with selectedIndex 2, select(3) fires the callback but leaves button 2
        // highlighted and selectedIndex at 2, so each further tap on training fires again.
        if (index != selectedIndex && 0 <= index && index < buttons.size) {
            // The training tab (index 3) never stays marked as selected
            if (listOf(0, 1, 2, 4).contains(index)) {
                buttons.forEachIndexed { i, button ->
                    button.isSelected = i == index
                }
                selectedIndex = index
            }
            onSelectedIndex?.invoke(index)
        }
        return this
    }

    /**
     * Each call to onSelectedIndex replaces the previous callback; while it is null, clicks only
     * change the highlighting.
     */
    private var onSelectedIndex: ((Int) -> Unit)? = null
    fun onSelectedIndex(callback: (index: Int) -> Unit): TabBarFragment {
        onSelectedIndex = callback
        return this
    }

    companion object {

        @JvmStatic
        fun newInstance(): TabBarFragment {
            return TabBarFragment().apply {
            }
        }
    }
}
