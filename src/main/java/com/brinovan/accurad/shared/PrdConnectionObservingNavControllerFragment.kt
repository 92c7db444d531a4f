/*
 * A navigation-controller fragment whose root screen switches between a connected and a
 * disconnected fragment, depending on whether a device is streaming or a device address is
 * selected. Callers set it up by chaining connectedFragment, disconnectedFragment and
 * designatedTab after newInstance, before it resumes. On first resume it builds the first root and
 * then registers two local-broadcast receivers. One re-checks the connection and swaps the root
 * only when the state changed. The other pops to the root when its designated tab index is
 * selected. The receivers are removed in onDestroyView and registered again on the next resume.
 */
package com.brinovan.accurad.shared

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.models.getSelectedPrdAddress
import com.brinovan.accurad.raiden.shared.prdCommunicationObserver

class PrdConnectionObservingNavControllerFragment : NavigationControllerFragment() {

	companion object {

		@JvmStatic
		fun newInstance() = PrdConnectionObservingNavControllerFragment()
	}

	/**
	 * Makes the first resume build the initial root; on later resumes only the connection
	 * broadcast can replace it.
	 */
	private var isResumedOnce = false
	/**
	 * Last state applied by updateRoot; toggleRoot compares against it to decide whether to
	 * rebuild.
	 */
	private var connectionState = false
	private var prdCommunicationObserver: Pair<BroadcastReceiver, IntentFilter>? = null
	private var createConnectedFragment: ((PrdConnectionObservingNavControllerFragment) -> Fragment)? = null
	private var createDisconnectedFragment: ((PrdConnectionObservingNavControllerFragment) -> Fragment)? = null
	private var tabIndexSelectionObserver: Pair<BroadcastReceiver, IntentFilter>? = null
	/**
	 * Registration happens once per view lifecycle, so repeated resumes do not add duplicate
	 * receivers; onDestroyView sets it back to true.
	 */
	private var isNeededToRegisterObservers = true
	/**
	 * Stays -1 until designatedTab sets it; compared with the index carried by the tab-selection
	 * callback.
	 */
	private var designatedTabIndex = -1


	override fun onResume() {
		super.onResume()

		if (!isResumedOnce) {
			isResumedOnce = true
			// Counts as connected if streaming or if the selected address is non-empty; for
			// example, a null address with no streaming gives the disconnected root.
			updateRoot(getConnectedPrdDisplayItem(context).isStreaming ||
					(getSelectedPrdAddress().isNullOrEmpty() == false))
		}

		if (isNeededToRegisterObservers) {
			isNeededToRegisterObservers = false
			registerObservers()
		}
	}

	override fun onDestroyView() {
		unregisterObservers()
		isNeededToRegisterObservers = true
		// After the view is recreated, a check that finds a device counts as a change and rebuilds
		// the connected root.
		connectionState = false
		super.onDestroyView()
	}

	/**
	 * Stores the creator, which updateRoot later calls with this fragment, and returns this for
	 * chaining.
	 */
	fun connectedFragment(creator: (PrdConnectionObservingNavControllerFragment) -> Fragment): PrdConnectionObservingNavControllerFragment {
		createConnectedFragment = creator
		return this
	}

	fun disconnectedFragment(creator: (PrdConnectionObservingNavControllerFragment) -> Fragment): PrdConnectionObservingNavControllerFragment {
		createDisconnectedFragment = creator
		return this
	}

	fun designatedTab(index: Int): PrdConnectionObservingNavControllerFragment {
		designatedTabIndex = index
		return this
	}

	// Observers are only kept when they could be registered with a context
	private fun registerObservers() = apply {
		prdCommunicationObserver { result ->
			if (isAdded == false) {
				return@prdCommunicationObserver
			}
			context?.let { toggleRoot(it) }
		}?.also {
			LocalBroadcastManager.getInstance(context?: return@also).registerReceiver(it.first, it.second)
			prdCommunicationObserver = it
		}

		tabIndexSelectionObserver { index ->
			if (isAdded == false || isStateSaved == true) {
				return@tabIndexSelectionObserver
			}
			if (index == designatedTabIndex) {
				popToRoot()
			}
		}.also {
			LocalBroadcastManager.getInstance(context?: return@also).registerReceiver(it.first, it.second)
			tabIndexSelectionObserver = it
		}
	}

	private fun unregisterObservers() = apply {
		prdCommunicationObserver?.let { LocalBroadcastManager.getInstance(context?: return@let).unregisterReceiver(it.first) }
		prdCommunicationObserver = null
		tabIndexSelectionObserver?.let { LocalBroadcastManager.getInstance(context?: return@let).unregisterReceiver(it.first) }
		tabIndexSelectionObserver = null
	}

	private fun toggleRoot(context: Context) {
		// Uses the same connected rule as the first resume in onResume.
		val isConnectedNow = getConnectedPrdDisplayItem(context).isStreaming ||
				(getSelectedPrdAddress().isNullOrEmpty() == false)
		writeDebugLog("toggleRoot $designatedTabIndex prd=${getSelectedPrdAddress()}, isConnectedPreviously=$connectionState, isNowConnected=$isConnectedNow")
		// Rebuilds only on a real change, so repeated broadcasts with the same state keep the
		// current stack.
		if (connectionState != isConnectedNow) {
			updateRoot(isConnectedNow)
		}
	}

	/**
	 * connectionState is updated even when the matching creator is null; then no root is set and
	 * the current one stays.
	 */
	private fun updateRoot(isCommunicationOpened: Boolean) = apply {
		connectionState = isCommunicationOpened

		var rootFragment: Fragment? = null
		if (isCommunicationOpened) {
			writeDebugLog("updateRoot $designatedTabIndex createConnectedFragment")
			createConnectedFragment?.let { rootFragment = it(this) }
		}
		else {
			writeDebugLog("updateRoot $designatedTabIndex createDisconnectedFragment")
			createDisconnectedFragment?.let { rootFragment = it(this) }
		}
		rootFragment?.let {
			root(NavigationChildItem(it))
		}
	}
}
