/*
 * Shows a Bluetooth settings screen. It adds a container below the subtitle of the inherited
 * layout, puts a DefaultCollectionFragment in it, and on resume gives that list an adapter from
 * bluetoothSettingsAdapter. Data arrives through display(), which stores a pending item. The item
 * becomes five rows at once if the fragment is resumed, or else on the next onResume.
 * updateConnectionType later edits one of those rows in place by its id. Every public method
 * except keptObservers returns the fragment, so calls can be chained.
 */
package com.brinovan.accurad.raphael.settings

import android.content.BroadcastReceiver
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.BluetoothSettingsItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleThirdStyleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.DefaultCollectionFragment
import com.brinovan.accurad.raphael.shared.dpToPx

class BluetoothSettingsFragment : SubSettingsFragment() {

	/**
	 * Held by the parent fragment rather than the child list. It stays null until onResume finds
	 * the child fragment, and is then reused for every later list.
	 */
	private var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>? = null

	// Notification

	private var onLoaded: ((BluetoothSettingsFragment) -> Unit)? = null
	/**
	 * Runs at the start of onDestroyView, before the observers are cleared and before the
	 * superclass tears down the view.
	 */
	private var onViewWillDestroy: ((BluetoothSettingsFragment) -> Unit)? = null

	// Configurations

	private var displayItem: BluetoothSettingsItem? = null

	// Observers

	private val observers = mutableListOf<BroadcastReceiver>()

	// States

	private var isNeededToInvokeOnLoadedCallback = true

	// Lifecycle

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// The root of the inherited layout must be a ConstraintLayout, otherwise this cast throws.
		val rootView = view as ConstraintLayout

		// Reorganize the sub-views

		val container = FrameLayout(rootView.context)
		// An id is required because both the ConstraintSet below and the child fragment
		// transaction address the container by id.
		container.id = R.id.displaySettingsCollectionFragmentContainer
		rootView.addView(container)

		val containerConstraints = ConstraintSet()
		containerConstraints.connect(container.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
		containerConstraints.connect(container.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
		containerConstraints.connect(container.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
		// The container's top is tied to the subtitle's top, so the list fills the space from the
		// subtitle down to the bottom of the parent.
		containerConstraints.connect(container.id, ConstraintSet.TOP, R.id.subSettingsSubtitleTextView, ConstraintSet.TOP)
		containerConstraints.applyTo(rootView)

		// Customize the sub-views default contents

		title(getString(R.string.bluetooth))

		// Create the collection fragment instance

		DefaultCollectionFragment().apply {
			// The tag is how collectionFragment() finds this child later. commit() schedules the
			// transaction rather than running it at once, which is why the lookups in onResume
			// allow for a missing child.
			this@BluetoothSettingsFragment.childFragmentManager.beginTransaction()
				.replace(container.id, this, BLUETOOTH_SETTINGS_COLLECTION_FRAGMENT_TAG)
				.commit()
		}
	}

	override fun onResume() {
		super.onResume()

		// Create adapter if it's non-existent yet

		if (adapter == null || collectionFragment()?.collectionView()?.adapter == null) {
			// If the child fragment is not found, adapter stays null and creation is tried again
			// on the next resume. A recreated child list gets the existing adapter.
			collectionFragment()?.collectionView()?.apply {
				// Reuses the adapter already held, or creates one and keeps it, so both references
				// point at the same instance.
				adapter = (this@BluetoothSettingsFragment.adapter ?: bluetoothSettingsAdapter()).also {
					this@BluetoothSettingsFragment.adapter = it
				}
				// Item animations are disabled, so replacing all rows or updating one row shows no
				// animation.
				itemAnimator = null
				layoutManager = LinearLayoutManager(view?.context)
			}
		}

		// Display the pending item, replacing any rows already shown

		val itemCount = adapter?.itemCount
		// Rows are only replaced when an item is pending, so resuming repeatedly does not
		// duplicate rows.
		if (itemCount != null && displayItem != null) {
			adapter?.removeAllItems()
			configureDisplayItems()
		}

		// The pending item is cleared even when no adapter existed. In that case it is not shown
		// on a later resume unless display() is called again.
		displayItem = null

		// Notify the listener

		if (isNeededToInvokeOnLoadedCallback) {
			// The flag is cleared before the callback runs, so onLoaded fires only on the first
			// resume during this fragment instance's life.
			isNeededToInvokeOnLoadedCallback = false
			onLoaded?.invoke(this)
		}
	}

	override fun onDestroyView() {
		// Fires before clearing, so the listener can still read the receivers through
		// keptObservers().
		onViewWillDestroy?.invoke(this)

		// Clear the observers

		observers.clear()

		super.onDestroyView()
	}

	// Public

	fun display(item: BluetoothSettingsItem): BluetoothSettingsFragment {
		displayItem = item

		// When not resumed, the item stays pending and onResume draws it.
		if (!isResumed) return this

		// Otherwise, remove then reload the items

		adapter?.removeAllItems()
		// configureDisplayItems reads displayItem, so the item must be stored first. If there is
		// no adapter yet, nothing is drawn and the item is cleared anyway.
		configureDisplayItems()

		displayItem = null

		return this
	}

	fun onLoaded(callback: (BluetoothSettingsFragment) -> Unit) : BluetoothSettingsFragment {
		onLoaded = callback
		return this
	}

	fun onViewWillDestroy(callback : (BluetoothSettingsFragment) -> Unit) : BluetoothSettingsFragment {
		onViewWillDestroy = callback
		return this
	}

	/**
	 * Returns a copy, so callers cannot change the fragment's own list.
	 */
	fun keptObservers(): List<BroadcastReceiver> {
		return mutableListOf<BroadcastReceiver>().apply {
			addAll(observers)
		}
	}

	fun keepObserver(value: BroadcastReceiver): BluetoothSettingsFragment {
		observers.add(value)
		return this
	}

	/**
	 * If the connection row is not in the adapter (for example, before any item was shown), the
	 * cast yields null and the text is not stored.
	 */
	fun updateConnectionType(text: String): BluetoothSettingsFragment {
		// Update the connection type

		(adapter?.itemWith(CONNECTION_TYPE_TITLE_AND_SUBTITLE_ID) as? TitleAndSubtitleThirdStyleDisplayItem)?.apply {
			subtitleText = text
		}

		// Reflection

		adapter?.updateItemWith(CONNECTION_TYPE_TITLE_AND_SUBTITLE_ID)

		return this
	}

	// Private

	private fun configureDisplayItems(): BluetoothSettingsFragment {
		val item = displayItem ?: return this
		// Only the connection row gets an explicit id, which updateConnectionType depends on. The
		// rows go in at index 0, and since the callers empty the adapter first, they form the
		// whole list.
		val verticalSpacing = 16.dpToPx()

		// Create the items to display the data

		val items = listOf<CollectionItem>(
			TitleAndSubtitleThirdStyleDisplayItem(CONNECTION_TYPE_TITLE_AND_SUBTITLE_ID, getString(R.string.connection), item.connectionTypeText),
			VerticalSpacingDisplayItem(height = verticalSpacing),
			TitleAndSubtitleThirdStyleDisplayItem(titleText = getString(R.string.bluetooth_name), subtitleText = item.bluetoothNameText),
			VerticalSpacingDisplayItem(height = verticalSpacing),
			TitleAndSubtitleThirdStyleDisplayItem(titleText = getString(R.string.mac_address), subtitleText = item.bluetoothMacAddressText),
		)

		// Reflection

		adapter?.insertItems(items, 0)

		return this
	}

	private fun collectionFragment() : CollectionFragment? {
		// childFragmentManager cannot be used on a fragment that is not attached, so lookup stops
		// here.
		if (!isAdded) return null
		return childFragmentManager.findFragmentByTag(BLUETOOTH_SETTINGS_COLLECTION_FRAGMENT_TAG) as? CollectionFragment
	}

	// Overrides

	override fun onBecomeInteractive() { }
	/**
	 * Neither interactivity hook does anything on this screen.
	 */
	override fun onBecomeNonInteractive() { }

	companion object {
		/**
		 * The factory only calls the no-argument constructor.
		 */
		@JvmStatic
		fun newInstance() = BluetoothSettingsFragment()
	}
}
