/*
 * Shows the connected PRD's snapshot in a tab built from info, dosage and actions child fragments,
 * and keeps it current while resumed. A host configures it through chained setters that store
 * callbacks and return the same instance. onViewCreated adds the children, onResume renders and
 * registers four local broadcast receivers, and onPause unregisters them. Each broadcast rebuilds
 * the display item from the context and reruns renderUi, which shows or hides children and pushes
 * the item into each one.
 */
package com.brinovan.accurad.prd

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.R
import com.brinovan.accurad.models.controlledRender
import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.raiden.shared.batteryPercentageObserver
import com.brinovan.accurad.raiden.shared.doseRateObserver
import com.brinovan.accurad.raiden.shared.prdConnectionObserver
import com.brinovan.accurad.raiden.shared.prdSearchObserver
import com.brinovan.accurad.raphael.prd.ActivePrdActionsFragment
import com.brinovan.accurad.raphael.prd.ActivePrdChildFragment
import com.brinovan.accurad.raphael.prd.ActivePrdDosageFragment
import com.brinovan.accurad.raphael.prd.ActivePrdInfoFragment
import com.brinovan.accurad.raphael.prd.PrdSnapshotDisplayItem
import com.brinovan.accurad.raphael.shared.ClickDelay

class PrdFragment : Fragment() {
	companion object {
		@JvmStatic
		fun newInstance(): PrdFragment = PrdFragment()
	}

	/**
	 * Set on the first onResume so the discreet toggle is disabled only once; later resumes keep
	 * whatever updateDiscreetModeUsability set.
	 */
	private var isResumedOnce = false
	/**
	 * Latest snapshot, read by renderUi and the info child's factory; null hides the dosage and
	 * actions children.
	 */
	private var item: PrdSnapshotDisplayItem? = null
	private val clickDelay by lazy { ClickDelay() }
	private lateinit var disconnectButton: Button
	private lateinit var serialNumberTextView: TextView
	/**
	 * Holds serial text while the fragment is not resumed; onResume applies it once and clears it.
	 */
	private var serialNumberText: String? = null
	internal lateinit var disconnectLoader: ProgressBar
	internal var onWillDisconnect: ((PrdFragment) -> Unit)? = null
	internal var onPrdConnectionChanged: ((PrdFragment) -> Unit)? = null
	private var onWillPause: ((PrdFragment) -> Unit)? = null
	private var onFragmentCreated: ((PrdFragment) -> Unit)? = null
	private var onLoaded: ((PrdFragment) -> Unit)? = null
	internal var onDiscreetModeToggled: ((Pair<PrdFragment, Boolean>) -> Unit)? = null
	internal var onWillViewAlarmHistoryFromPrdMemory: ((PrdFragment) -> Unit)? = null
	internal var onWillViewDoseHistoryFromPrdMemory: ((PrdFragment) -> Unit)? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Runs inside onCreate, so it fires only if set through onFragmentCreated before the
		// fragment is created.
		onFragmentCreated?.invoke(this)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.fragment_prd_tab, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		disconnectButton = view.findViewById(R.id.activePrdDisconnectButton)
		serialNumberTextView = view.findViewById(R.id.activePrdSerialNumberTextView)

		// The listener reads disconnectLoader only when clicked, after the assignment below has
		// run; the loader stays visible until the next renderUi hides it.
		disconnectButton.setOnClickListener {
			clickDelay.perform {
				onWillDisconnect?.invoke(this)
				disconnectLoader.visibility = View.VISIBLE
			}
		}

		disconnectLoader = view.findViewById(R.id.activePrdDisconnectLoader)
		addChildFragments()
	}

	override fun onResume() {
		super.onResume()

		if (!isResumedOnce) {
			isResumedOnce = true
			// The safe call makes this a no-op when the actions child is not found under its tag.
			activePrdActionsFragment()?.isDiscreetToggleEnabled(false)
		}

		renderUi()
		// Receivers are created anew on each resume and removed in onPause, so each resume and
		// pause pair adds and drops one set.
		registerObservers()

		serialNumberText?.let {
			serialNumberTextView.text = it
			serialNumberText = null
		}

		onLoaded?.invoke(this)
	}

	override fun onPause() {
		onWillPause?.invoke(this)
		super.onPause()
		unregisterObservers()
	}

	fun onFragmentCreated(callback: (PrdFragment) -> Unit): PrdFragment {
		onFragmentCreated = callback
		return this
	}

	fun prdSnapshotDisplay(item: PrdSnapshotDisplayItem) {
		this.item = item
	}

	fun onWillDisconnect(callback: (PrdFragment) -> Unit): PrdFragment {
		onWillDisconnect = callback
		return this
	}

	fun onWillPause(callback: (PrdFragment) -> Unit): PrdFragment {
		onWillPause = callback
		return this
	}

	fun onPrdConnectionChanged(callback: (PrdFragment) -> Unit): PrdFragment {
		onPrdConnectionChanged = callback
		return this
	}

	fun onLoaded(callback: (PrdFragment) -> Unit): PrdFragment {
		onLoaded = callback
		return this
	}

	fun onDiscreetModeToggled(callback: (Pair<PrdFragment, Boolean>) -> Unit): PrdFragment {
		onDiscreetModeToggled = callback
		return this
	}

	fun updateSerialNumber(text: String): PrdFragment {
		// Before onViewCreated the lateinit view is unbound, so text is buffered instead; the
		// latest buffered value wins.
		if (isResumed) {
			serialNumberTextView.text = text
		} else {
			serialNumberText = text
		}
		return this
	}

	fun updateDiscreetModeUsability(isEnabled: Boolean): PrdFragment {
		activePrdActionsFragment()?.isDiscreetToggleEnabled(isEnabled)
		return this
	}

	fun updateDiscreetModeState(isEnabled: Boolean): PrdFragment {
		activePrdActionsFragment()?.isDiscreetModeEnabled(isEnabled)
		return this
	}

	fun onWillViewAlarmHistoryFromPrdMemory(callback: (PrdFragment) -> Unit): PrdFragment {
		onWillViewAlarmHistoryFromPrdMemory = callback
		return this
	}

	fun onWillViewDoseHistoryFromPrdMemory(callback: (PrdFragment) -> Unit): PrdFragment {
		onWillViewDoseHistoryFromPrdMemory = callback
		return this
	}

	private fun addChildFragments() {
		// Five entries share three tags and three containers; an entry's factory runs only if its
		// tag is not found in childFragmentManager.
		val inserts = arrayOf(
			PrdChildFragment(
				ActivePrdInfoFragment.tag,
				{ ActivePrdInfoFragment.newInstance().prdSnapshotDisplay(item) },
				R.id.activePrdInfoContent
			),
			PrdChildFragment(
				ActivePrdDosageFragment.tag,
				{ ActivePrdDosageFragment.newInstance() },
				R.id.activePrdDosageContent
			),
			PrdChildFragment(
				"ActivePrdSettingsFragment",
				{ ActivePrdActionsFragment.newInstance() },
				R.id.activePrdSettingsContent
			),
			PrdChildFragment(
				ActivePrdDosageFragment.tag,
				{
					// These child callbacks read this fragment's callbacks when they fire, so
					// callbacks set after the children exist still take effect.
					ActivePrdDosageFragment.newInstance()
						.onWillViewAlarmHistoryFromPrdMemory { onWillViewAlarmHistoryFromPrdMemory?.invoke(this) }
						.onWillViewDoseHistoryFromPrdMemory { onWillViewDoseHistoryFromPrdMemory?.invoke(this) }
				},
				R.id.activePrdDosageContent
			),
			PrdChildFragment(
				"ActivePrdSettingsFragment",
				{
					// The child's flag, it.second, is paired with this fragment before reaching
					// the host.
					ActivePrdActionsFragment.newInstance()
						.onDiscreetModeToggled { onDiscreetModeToggled?.invoke(Pair(this, it.second)) }
				},
				R.id.activePrdSettingsContent
			)
		)

		for (insert in inserts) {
			// Skipping a tag that is already present keeps a child that the manager added or
			// restored earlier.
			if (childFragmentManager.findFragmentByTag(insert.tag) == null) {
				childFragmentManager.beginTransaction().apply {
					replace(insert.container, insert.createNew(), insert.tag)
					// commit is asynchronous, so a child added here may not be found by its tag
					// until the transaction executes.
					commit()
				}
			}
		}
	}

	internal fun renderUi() {
		// True when the item is connected or has a non-empty address. For example, isConnected
		// false with a non-empty address still shows the children, while a null item gives false.
		val showForPids = item?.let { pid ->
			pid.isConnected || pid.address.isNotEmpty()
		} ?: false

		// Clears the loader that a disconnect click showed whenever the UI re-renders, for example
		// after a connection broadcast.
		disconnectLoader.visibility = View.GONE

		// Only the dosage and actions children are toggled; the info child stays visible.
		for (tag in arrayOf(
			ActivePrdDosageFragment.tag,
			"ActivePrdSettingsFragment"
		)) {
			childFragmentManager.findFragmentByTag(tag)?.let {
				childFragmentManager.beginTransaction().apply {
					if (showForPids) {
						show(it)
					} else {
						hide(it)
					}
					commit()
				}
			}
		}

		for (tag in arrayOf(
			ActivePrdInfoFragment.tag,
			ActivePrdDosageFragment.tag,
			"ActivePrdSettingsFragment"
		)) {
			(childFragmentManager.findFragmentByTag(tag) as? ActivePrdChildFragment)?.let {
				// A fragment that does not implement ActivePrdChildFragment is skipped by the as?
				// cast.
				it.updateItem(item)
				it.renderUi()
			}
		}
	}

	private var prdSearchObserver: Pair<BroadcastReceiver, IntentFilter>? = null
	private var prdConnectionObserver: Pair<BroadcastReceiver, IntentFilter>? = null
	private var doseRateObserver: Pair<BroadcastReceiver, IntentFilter>? = null
	private var batteryPercentageObserver: Pair<BroadcastReceiver, IntentFilter>? = null

	private fun registerObservers() {
		val context = requireContext()
		prdSearchObserver = prdSearchObserver {
			controlledRender {
				prdSnapshotDisplay(getConnectedPrdDisplayItem(context))
				renderUi()
			}
		}
		prdConnectionObserver = prdConnectionObserver {
			// Connection changes notify the host before the item is rebuilt and rendered.
			controlledRender {
				onPrdConnectionChanged?.invoke(this)
				prdSnapshotDisplay(getConnectedPrdDisplayItem(context))
				renderUi()
			}
		}
		doseRateObserver = doseRateObserver {
			controlledRender {
				prdSnapshotDisplay(getConnectedPrdDisplayItem(context))
				renderUi()
			}
		}
		batteryPercentageObserver = batteryPercentageObserver {
			controlledRender {
				prdSnapshotDisplay(getConnectedPrdDisplayItem(context))
				renderUi()
			}
		}

		listOf(
			prdSearchObserver,
			prdConnectionObserver,
			doseRateObserver,
			batteryPercentageObserver
		).filterNotNull().forEach {
			LocalBroadcastManager.getInstance(context).registerReceiver(it.first, it.second)
		}
	}

	private fun unregisterObservers() {
		val context = requireContext()
		// Removes the receivers stored by the last registerObservers; before any registration all
		// four are null and nothing is removed.
		listOf(
			prdSearchObserver,
			prdConnectionObserver,
			doseRateObserver,
			batteryPercentageObserver
		).filterNotNull().forEach {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(it.first)
		}
	}

	private fun activePrdActionsFragment(): ActivePrdActionsFragment? {
		// childFragmentManager is unavailable while the fragment is not attached, so callers get
		// null and the discreet-mode updates do nothing.
		if (!isAdded) return null

		val tag = "ActivePrdSettingsFragment"

		return childFragmentManager.findFragmentByTag(tag) as? ActivePrdActionsFragment
	}

	/**
	 * One child slot: the lookup tag, a factory called only when that tag is missing, and the
	 * container view id.
	 */
	data class PrdChildFragment(val tag: String, val createNew: () -> Fragment, val container: Int)
}
