/*
 * Navigation container for the settings tab that pops back to its root screen when a tab-selection
 * broadcast names its designated tab, or when PRD communication closes. Both observers are
 * registered with the local broadcast manager in onResume and unregistered in onDestroyView. A
 * flag limits registration to once per view, and onDestroyView re-arms it for the next view.
 * designatedTab chooses the tab index to match; the default -1 matches only a broadcast carrying
 * -1.
 */
package com.brinovan.accurad.shared

import android.content.BroadcastReceiver
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raiden.models.PrdCommunicationPhase
import com.brinovan.accurad.raiden.shared.prdCommunicationObserver

class SettingsNavControllerFragment : NavigationControllerFragment() {
    private var designatedTabIndex = -1

    override fun onResume() {
        super.onResume()
        if (isNeededToRegisterObservers) {
            isNeededToRegisterObservers = false
            registerObservers()
        }
    }

    override fun onDestroyView() {
        unregisterObservers()
        isNeededToRegisterObservers = true
        super.onDestroyView()
    }

    /**
     * Builder-style setter that returns this so it can be chained after newInstance.
     */
    fun designatedTab(index: Int): SettingsNavControllerFragment {
        designatedTabIndex = index
        return this
    }

    /**
     * True while no observers are held for the current view. onResume clears it so repeated
     * resumes do not register duplicate receivers.
     */
    private var isNeededToRegisterObservers = true

    private var tabIndexSelectionObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdCommunicationObserver: Pair<BroadcastReceiver, IntentFilter>? = null

    private fun registerObservers(): SettingsNavControllerFragment {
        val context = context ?: return this

        tabIndexSelectionObserver = tabIndexSelectionObserver { tabIndex ->
            if (isAdded && !isStateSaved) {
                if (tabIndex == designatedTabIndex) {
                    popToRoot()
                }
            }
        }

        // Reacts only to the closed phase; every other phase is ignored.
        prdCommunicationObserver = prdCommunicationObserver { result ->
            when (result.phase) {
                PrdCommunicationPhase.COMMUNICATION_CLOSED -> {
                    // Adds checks for removal and detachment, so a fragment being torn down does
                    // not pop.
                    if (isAdded && !isStateSaved && !isRemoving && !isDetached) {
                        popToRoot()
                    }
                }
                else -> Unit
            }
        }

        // Both receivers go to the same LocalBroadcastManager instance, which unregisterObservers
        // later removes them from.
        listOf(
            tabIndexSelectionObserver,
            prdCommunicationObserver
        ).filterNotNull().forEach { observer ->
            LocalBroadcastManager.getInstance(context).registerReceiver(observer.first, observer.second)
        }

        return this
    }

    /**
     * Returns early without a context and leaves both fields unchanged. Otherwise each receiver is
     * unregistered and its field cleared, so the next registerObservers starts fresh.
     */
    private fun unregisterObservers(): SettingsNavControllerFragment {
        context ?: return this

        listOfObservers().forEach { LocalBroadcastManager.getInstance(context!!).unregisterReceiver(it) }
        tabIndexSelectionObserver = null
        prdCommunicationObserver = null

        return this
    }

    /**
     * Receivers currently held, with null fields skipped, so unregistering before any registration
     * does nothing.
     */
    private fun listOfObservers(): List<BroadcastReceiver> =
        listOf(
            tabIndexSelectionObserver,
            prdCommunicationObserver
        ).mapNotNull { it?.first }

    companion object {

        /**
         * Takes no arguments; the tab to match is set afterwards through designatedTab.
         */
        @JvmStatic
        fun newInstance(): SettingsNavControllerFragment {
            return SettingsNavControllerFragment().apply {
            }
        }
    }
}
