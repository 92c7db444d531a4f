/*
 * Hosts the five tab pages in a pager and keeps it in step with the tab bar child fragment.
 * Picking a tab switches the pager page, but tab 3 instead opens the training app, after a yes/no
 * prompt when one can be shown. A page asked for through displayPageAt before resume is read on
 * the next onResume and then cleared. Local broadcasts that carry a tab index go back through the
 * tab bar's select, so they follow the same path as a tap. The receiver is registered in onResume
 * and removed in onDestroyView.
 */
package com.brinovan.accurad.shared

import android.content.BroadcastReceiver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment

/**
 * Pending page request, shared by all instances; onResume reads it and resets it to null, so each
 * request is applied once.
 */
var indexOfPageToDisplay: Int? = null

@JvmName("displayPageAt")
fun setIndexOfPageToDisplay(index: Int) {
    indexOfPageToDisplay = index
}

class TabControllerFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() = TabControllerFragment()
    }

    private lateinit var viewPager: TabsPager
    /**
     * Starts at 0 so the first resume selects tab 0. It is set to null after use, so a later
     * resume with no pending request leaves the current tab alone.
     */
    private var initialIndex: Int? = 0
    /**
     * Last tab whose page is shown; getNavController uses it to pick the page's controller.
     */
    private var activeIndex = 0
    /**
     * Non-null only while registered, which stops repeated resumes from registering a second
     * receiver.
     */
    private var tabIndexSelectionObserver: BroadcastReceiver? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_tab_controller, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPager = view.findViewById(R.id.tabControllerViewPager)
        with(viewPager) {
            // Six is more than the five pages, so no page is torn down when the user switches
            // tabs.
            offscreenPageLimit = 6
            // Pages are children of this fragment, so they use its child fragment manager.
            adapter = TabControllerPagerAdapter(childFragmentManager)
        }
    }

    override fun onResume() {
        super.onResume()

        // A pending request replaces the default of 0.
        indexOfPageToDisplay?.let {
            initialIndex = it
        }

        // The listener is set and select is called only when there is an index to show; otherwise
        // the current tab is kept.
        initialIndex?.let { idx ->
            tabBarFragment()?.let { tabFrag ->
                tabFrag.onSelectedIndex { tabIndex ->
                    // Only tabs 0, 1, 2 and 4 switch pager pages and become active. Tab 3 is
                    // handled below.
                    if (tabIndex in listOf(0, 1, 2, 4)) {
                        activeIndex = tabIndex
                        // Choosing any tab except 1, which holds the events page, sends the reset
                        // notice.
                        if (tabIndex != 1) {
                            context?.let { notifyResetEventsSceenInterval(it) }
                        }
                        // Passing false turns off smooth scrolling, so the page changes at once.
                        viewPager.setCurrentItem(tabIndex, false)
                    } else if (tabIndex == 3) {
                        // Tab 3 has no page of its own; it opens the training app
                        tabFrag.context?.let { tfc ->
                            val connectedResponseFragment = tabFrag.childFragmentManager.showSimplePromptFragment()
                                ?: run {
                                    // With no prompt fragment available, the app opens at once
                                    // without asking, and the listener returns.
                                    openTrainingApp(tfc, "accuradtraining://main_page")
                                    return@onSelectedIndex
                                }

                            // The prompt can then be closed only with its buttons.
                            connectedResponseFragment.dialog?.setCanceledOnTouchOutside(false)
                            connectedResponseFragment
                                .title(tfc.getString(R.string.confirmation))
                                .subtitle(tfc.getString(R.string.open_training_app_confirmation))
                                .negativeButton(tfc.getString(R.string.no))
                                .positiveButton(tfc.getString(R.string.yes)).subtitleText(4)
                                .onWillTriggerNegativeAction {
                                    it.dismiss()
                                }
                                .onWillTriggerPositiveAction {
                                    openTrainingApp(tfc, "accuradtraining://main_page")
                                    it.dismiss()
                                }
                        }
                    }
                }.select(idx)
            }
        }
        // Clearing both values makes the request one-shot.
        initialIndex = null
        indexOfPageToDisplay = null
        registerObservers()
    }

    override fun onDestroyView() {
        // Pairs with the registration in onResume; clearing the field lets the next onResume
        // register again.
        unregisterObservers()
        super.onDestroyView()
    }

    /**
     * Gives null when the tab bar is missing or of another type; callers then do nothing.
     */
    private fun tabBarFragment() =
            childFragmentManager.findFragmentById(R.id.tabBarFragment) as? TabBarFragment

    @Suppress("IMPLICIT_CAST_TO_ANY", "UNUSED_EXPression")
    private fun registerObservers() = apply {
        if (tabIndexSelectionObserver == null) {
            // With no context nothing is registered, and the field stays null, so a later resume
            // tries again.
            val ctx = context ?: return@apply
            val pair =
                    tabIndexSelectionObserver {
                        // Indexes other than 0, 1, 2 and 4 are dropped, so a broadcast cannot
                        // select tab 3.
                        if (it !in listOf(0, 1, 2, 4)) return@tabIndexSelectionObserver
                        tabBarFragment()?.select(it)
                    }
            tabIndexSelectionObserver = pair.first
            LocalBroadcastManager.getInstance(ctx)
                .registerReceiver(pair.first, pair.second)
        }
    }

    @Suppress("IMPLICIT_CAST_TO_ANY", "UNUSED_EXPression")
    private fun unregisterObservers() = apply {
        val ctx = context ?: return@apply
        listOfNotNull(tabIndexSelectionObserver)
            .forEach { observer ->
                LocalBroadcastManager.getInstance(ctx).unregisterReceiver(observer)
            }
        tabIndexSelectionObserver = null
    }

    /**
     * The controller of the page shown. Tab 3 never becomes active, as it shows no page of its own.
     */
    fun getNavController() =
            (viewPager.adapter as? TabControllerPagerAdapter)?.getItem(activeIndex) as? NavigationControllerFragment

}
