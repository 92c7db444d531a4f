/*
 * A two-tab selector that switches between discreet and visible mode. After onViewCreated finds
 * the views, initPrdMode builds both tabs. Each click, if toggling is enabled, writes the tab's
 * index into an activity-scoped view model, re-renders, and reports the choice through the
 * registered callback. renderDiscreetMode reads that same model to colour the selected label, pick
 * the enabled or disabled selector background, and animate the selector to the chosen tab's
 * offset. Because the model belongs to the activity, the mode and enabled flag outlive this
 * fragment's view.
 */
package com.brinovan.accurad.raphael.prd

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.dpToPx

class ActivePrdActionsFragment : ActivePrdChildFragment() {
    // Internal callbacks
    private var onDiscreetModeToggled: ((Pair<ActivePrdActionsFragment,Boolean> ) -> Unit)? = null

    // Cached internal views
    private lateinit var prdModeSelector: View
    private lateinit var prdModeDiscreetEnabled: TextView
    private lateinit var prdModeDiscreetDisabled: TextView

    // Known items
    data class OperationModeTab(
            val index: Int,
            val label: TextView,
            val translationX: Float
    )
    /**
     * Empty until initPrdMode runs, so renders before then highlight nothing and
     * isDiscreetModeEnabled ignores its argument.
     */
    private var tabs: Array<OperationModeTab> = emptyArray()

    class ActivePrdActionsViewModel : ViewModel() {
        var discreetMode = 0; // 0 = Discreet , 1 = Visible
        /**
         * While false, tab clicks return early and the selector shows the disabled background.
         */
        var isToggleEnabled = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_active_prd_actions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        prdModeSelector = view.findViewById(R.id.prdModeSelector)
        prdModeDiscreetEnabled = view.findViewById(R.id.prdModeDiscreetEnabled)
        prdModeDiscreetDisabled = view.findViewById(R.id.prdModeDiscreetDisabled)

        initPrdMode()
    }

    override fun onResume() {
        super.onResume()
        renderUi()
    }

    fun onDiscreetModeToggled(callback: (Pair<ActivePrdActionsFragment,Boolean>) -> Unit): ActivePrdActionsFragment {
        onDiscreetModeToggled = callback
        return this
    }

    /**
     * Stores the flag in the shared model and re-renders at once; returns this so setters can be
     * chained.
     */
    fun isDiscreetToggleEnabled(value : Boolean) : ActivePrdActionsFragment {
        val model = ViewModelProviders.of(requireActivity()).get(ActivePrdActionsViewModel::class.java)
        model.isToggleEnabled = value
        renderDiscreetMode()
        return this
    }

    fun isDiscreetModeEnabled(value : Boolean) : ActivePrdActionsFragment {
        // Only acts once both tabs exist; otherwise the model keeps its previous mode.
        if (tabs.size != 2) {
            return this
        }
        val model = ViewModelProviders.of(requireActivity()).get(ActivePrdActionsViewModel::class.java)
        // Maps true to tab index 0 and false to tab index 1, matching the click callback's index
        // == 0 test.
        model.discreetMode = if (value) 0 else 1;
        renderDiscreetMode()
        return this
   }

    private fun initPrdMode() {
        // The second tab's offset is tabWidth - offset, i.e. 160dp - 80dp = 80dp in pixels; the
        // first tab sits at 0.
        val tabWidth = dpToPx(160)
        val offset = dpToPx(80)
        tabs = arrayOf(
                OperationModeTab(
                        0,
                        prdModeDiscreetEnabled,
                        0f
                ),
                OperationModeTab(
                        1,
                        prdModeDiscreetDisabled,
                        (tabWidth - offset).toFloat()
                )
        )
        val model = ViewModelProviders.of(requireActivity()).get(ActivePrdActionsViewModel::class.java)
        for (cur in tabs) {
            // Each listener captures its own tab and the model, so a click writes that tab's index
            // before re-rendering and notifying.
            cur.label.setOnClickListener { v ->
                if (!model.isToggleEnabled) {
                    return@setOnClickListener
                }
                model.discreetMode = cur.index
                renderDiscreetMode()
                onDiscreetModeToggled?.invoke(Pair(this, cur.index == 0))
            }
        }
    }

    override fun renderUi() {
        renderDiscreetMode()
    }

    override fun updateItem(item: PrdSnapshotDisplayItem?) {
    }

    private fun renderDiscreetMode() {
        val model = ViewModelProviders.of(requireActivity()).get(ActivePrdActionsViewModel::class.java)
        // If no tab matches discreetMode, newX stays 0 and the selector moves to the first tab's
        // position.
        var newX = 0f
        // Highlight the currently selected tab
        for (cur in tabs) {
            if (cur.index == model.discreetMode) {
                cur.label.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_1))
                newX = cur.translationX
            } else {
                cur.label.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
            }
        }

        // Enable/disable based on isToggleEnabled
        if (model.isToggleEnabled) {
            prdModeSelector.setBackgroundResource(R.drawable.tab_selected_bg_prd_action_mode)
        } else {
            prdModeSelector.setBackgroundResource(R.drawable.tab_selected_bg_prd_action_mode_disabled)
        }

        // Animates the absolute "x" property from wherever the selector is now, on every render
        // even if the target is unchanged.
        val selectedTabAnimator = ObjectAnimator.ofFloat(
                prdModeSelector,
                "x",
                newX
        )

        val animationSet = AnimatorSet()
        animationSet.play(selectedTabAnimator)
        animationSet.start()
    }

    companion object {
        const val tag = "ActivePrdSettingsFragment"

        @JvmStatic
        fun newInstance() =
                ActivePrdActionsFragment()
    }
}
