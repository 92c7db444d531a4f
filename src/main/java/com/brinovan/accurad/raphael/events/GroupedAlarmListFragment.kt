package com.brinovan.accurad.raphael.events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raphael.events.adapters.GroupedAlarmListAdapter
import com.brinovan.accurad.raphael.shared.CollectionFragment
import kotlin.random.Random

class GroupedAlarmListFragment(

	displayOptions: DisplayOptions = DisplayOptions(showGroupDate = true, showGroupPrdId = true, showCenteredGroupDate = false, allowGroupTimeSelection = true)
) : CollectionFragment() {


	private var onWillViewDetail: ((Pair<GroupedAlarmListFragment, String>) -> Unit)? = null

	/**
	 * Display options for the alarm list
	 *
	 * @property showGroupDate Indicate whether each alarm listing's testing period date is visible or hidden
	 * @property showGroupPrdId Indicate whether each alarm listing's PRD ID is visible or hidden
	 * @property showCenteredGroupDate Indicate whether each alarm listing's date is shown centered
	 * @property allowGroupTimeSelection Indicate whether each alarm group header can be selected/toggled
	 */
	data class DisplayOptions(
		val showGroupDate: Boolean,
		val showGroupPrdId: Boolean,
		val showCenteredGroupDate: Boolean,
		val allowGroupTimeSelection: Boolean
	)

	// region Alarm List data
	/**
	 * List of Alarm List groups
	 */
	var alarmGroups = mutableListOf<AlarmListCellGroup>()
	// endregion

	// region Recycler view LinearLayoutManager references
	/**
	 * Top and bottom index positions on the list view. Used to determine when to call listener callbacks
	 */
	var topmostIndex: Int? = null

	var bottomIndex: Int? = null

	/**
	 * Callback for ToggleGroupListener
	 */
	private val toggleGroupListener: GroupedAlarmListAdapter.ToggleGroupListener =
		object : GroupedAlarmListAdapter.ToggleGroupListener {
			// Out-of-range positions and empty groups are ignored. Only groups with two or more
			// items expand or collapse; a single-item group opens that item's detail instead.
			override fun onToggle(position: Int) {
				if (alarmGroups.isEmpty()
					|| !(0 until alarmGroups.size).contains(position)
				) {
					return
				}

				with(alarmGroups[position]) {
					if (items.isEmpty()) {
						return
					}

					if (items.size > 1) {
						isExpanded = !isExpanded
						shouldAnimate = true
						adapter.notifyItemChanged(position)
					} else {
						onWillViewDetail?.invoke(Pair(this@GroupedAlarmListFragment, items[0].id))
					}
				}
			}
		}

	/**
	 * Callback for AlarmItemSelectListener
	 */
	private val alarmItemSelectListener: GroupedAlarmListAdapter.AlarmItemSelectListener =
		object : GroupedAlarmListAdapter.AlarmItemSelectListener {
			/**
			 * Notify the callback that the specified alarm list item has been selected (tapped)
			 *
			 * @param item AlarmListCellItem object of the item that was selected
			 */
			override fun onSelect(item: AlarmListCellItem) {
				onWillViewDetail?.invoke(Pair(this@GroupedAlarmListFragment, item.id))
			}
		}

	/**
	 * Callback for AlarmGroupTimeSelectListener
	 */
	private val alarmGroupTimeSelectListener: GroupedAlarmListAdapter.AlarmGroupTimeSelectListener =
		object : GroupedAlarmListAdapter.AlarmGroupTimeSelectListener {
			// Deselects every other selected group, then toggles the tapped one. For example, with
			// groups 0, 2 and 3 selected, tapping 2 deselects 0 and 3 and keeps 2 selected, and
			// only the change for group 0 is broadcast. With only group 2 selected, tapping it
			// deselects it.
			override fun onSelect(position: Int) {
				// Select/deselect current item only
				val selectedGroups: MutableList<AlarmListCellGroup> =
					alarmGroups.filter { it.isSelected }.toMutableList()

				// Deselect all other selected cells
				var isNotifyGroupSelectionChanged = false
				selectedGroups.forEach {
					// The position is found by groupId and the first match wins.
					var index = -1
					for ((i, alarmGroup) in alarmGroups.withIndex()) {
						if (alarmGroup.groupId == it.groupId) {
							index = i
							break
						}
					}

					if (index != position) {
						// Scrolling is off here so that clearing other selections never moves the
						// list away from the tapped row.
						setGroupSelection(index, false, false)
						if (!isNotifyGroupSelectionChanged) {
							notifyAlarmGroupSelectionChanged(it.groupId, index, false)
							isNotifyGroupSelectionChanged = true
						}
					}
				}

				// Toggle current item, keeping it selected if it was part of a multiple selection
				val alarmGroup = alarmGroups[position]
				var isSelected = !alarmGroup.isSelected
				// A group that was one of several selected stays selected instead of being toggled
				// off.
				if (selectedGroups.size > 1) {
					if (selectedGroups.any { it.groupId == alarmGroup.groupId }) {
						isSelected = true
					}
				}
				setGroupSelection(position, isSelected, false)
				notifyAlarmGroupSelectionChanged(alarmGroup.groupId, position, isSelected)
			}
		}

	/**
	 * Custom adapter that handles cell count and view design specifications
	 */
	private val adapter: GroupedAlarmListAdapter by lazy {
		// requireContext throws before attach, so this must not be touched until the fragment has
		// a context. The same alarmGroups instance is handed over, and later changes reach the
		// adapter only through notify calls.
		GroupedAlarmListAdapter(
			requireContext(),
			displayOptions,
			toggleGroupListener,
			alarmItemSelectListener,
			alarmGroupTimeSelectListener,
			alarmGroups
		)
	}
	// endregion

	// region Over-ridden UI handlers
	// region Lifecycle
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		recyclerView.adapter = adapter
		recyclerView.layoutManager = LinearLayoutManager(view.context)
		// With the default animator off, notifyItemChanged redraws rows without the built-in
		// cross-fade.
		recyclerView.itemAnimator = null

		recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)

				setTopItem(recyclerView)
				checkLastItem(recyclerView)
			}
		})
	}

	/**
	 * Set when the data changes while not resumed, and cleared by the single full refresh in
	 * onResume.
	 */
	private var shouldNotifyOnDateSetChanged = false

	override fun onResume() {
		super.onResume()

		if (shouldNotifyOnDateSetChanged) {
			shouldNotifyOnDateSetChanged = false
			adapter.notifyDataSetChanged()
		}

		setTopItem(recyclerView)
		checkLastItem(recyclerView)
	}

	private fun notifyTopmostChanged() {
		// Without an attached context the broadcast is skipped.
		context?.let { localContext ->
			LocalBroadcastManager.getInstance(localContext)
				.sendBroadcast(Intent(broadcastTopmostItemChanged))
		}
	}

	private fun notifyAlarmGroupSelectionChanged(alarmGroupId: String, position: Int, isSelected: Boolean) {
		context?.let { localContext ->
			val intent = Intent(broadcastAlarmGroupSelectionChanged).putExtra(extraAlarmGroupId, alarmGroupId)
				.putExtra(extraAlarmGroupIndex, position)
				.putExtra(extraAlarmGroupIsSelected, isSelected)
			LocalBroadcastManager.getInstance(localContext).sendBroadcast(intent)
		}
	}

	companion object {
		const val tag = "GroupedAlarmListFragment"
		const val broadcastTopmostItemChanged = "broadcastTopmostItemChanged"
		const val broadcastReachedListStart = "broadcastReachedListStart"
		const val broadcastReachedListEnd = "broadcastReachedListEnd"

		const val extraAlarmGroupId = "extraAlarmGroupId"
		const val extraAlarmGroupIndex = "extraAlarmGroupIndex"
		const val broadcastAlarmGroupSelectionChanged = "broadcastAlarmGroupSelectionChanged"
		const val extraAlarmGroupIsSelected = "extraAlarmGroupIsSelected"

		@JvmStatic
		fun newInstance(
			displayOptions: DisplayOptions = DisplayOptions(
				showGroupDate = true,
				showGroupPrdId = true,
				showCenteredGroupDate = false,
				allowGroupTimeSelection = true
			)
		) =
			GroupedAlarmListFragment(displayOptions)
	}
	// endregion

	/**
	 * Set the alarm groups index property for the item visible on the topmost of the list view and broadcast a notification that this index value has been changed
	 */
	private fun setTopItem(recyclerView: RecyclerView) {
		if (alarmGroups.isEmpty()) {
			topmostIndex = null
			return
		}

		val layoutManager = recyclerView.layoutManager ?: run {
			topmostIndex = null
			return
		}

		val previousFirstVisibleItemPosition = topmostIndex
		val firstVisibleItemPosition =
			(layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
		// findFirstVisibleItemPosition gives -1 (RecyclerView.NO_POSITION) when nothing is laid
		// out. The index is then cleared without a broadcast.
		if (firstVisibleItemPosition > -1) {
			topmostIndex = firstVisibleItemPosition
		} else {
			topmostIndex = null
			return
		}

		// Notify if the topmost item changed
		if (topmostIndex != previousFirstVisibleItemPosition) {
			notifyTopmostChanged()

			// Notify if reached list top
			if (topmostIndex != null && topmostIndex!! == 0) {
				context?.let { localContext ->
					notifyGroupedAlarmReachedListStart(localContext)
				}
			}
		}
	}

	private fun checkLastItem(recyclerView: RecyclerView) {
		if (alarmGroups.isEmpty()) {
			bottomIndex = null
			return
		}

		val layoutManager = recyclerView.layoutManager ?: run {
			bottomIndex = null
			return
		}

		val previousLastVisibleItemIndex = bottomIndex
		val lastVisibleItemPosition =
			(layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
		if (lastVisibleItemPosition > -1) {
			bottomIndex = lastVisibleItemPosition
		} else {
			bottomIndex = null
			return
		}

		if (bottomIndex != previousLastVisibleItemIndex) {
			// Notify if reached list end
			if (lastVisibleItemPosition == alarmGroups.size - 1) {
				context?.let { localContext ->
					notifyGroupedAlarmReachedListEnd(localContext)
				}
			}
		}
	}
	// endregion

	// region AlarmGroup population
	fun insert(
		items: MutableList<AlarmListCellItem>,
		section: Int = -1,
		row: Int = -1,
		groupId: String = "",
	) {
		val timePeriodText = "${Random.nextInt(100)} min"
		// items must not be empty; first() throws otherwise.
		val dateText = items.first().timeEndText
		val groupedAlarmCell =
			AlarmListCellGroup(
				isExpanded = false,
				isSelected = false,
				groupId = groupId,
				durationText = timePeriodText,
				dateText = dateText,
				prdText = "PRD: ABCDEF12345",
				items = items
			)
		alarmGroups.add(groupedAlarmCell)

		// Notifying only while resumed also keeps the lazy adapter from being created before the
		// fragment is attached.
		if (isResumed()) {
			adapter.notifyDataSetChanged()
		} else {
			shouldNotifyOnDateSetChanged = true
		}
	}

	fun insert(group: AlarmListCellGroup) {
		alarmGroups.add(group)

		if (isResumed()) {
			adapter.notifyDataSetChanged()
		} else {
			shouldNotifyOnDateSetChanged = true
		}
	}

	fun removeAll() {
		alarmGroups.clear()
		// Resetting both indices makes the next scroll report the top, start and end afresh.
		topmostIndex = null
		bottomIndex = null

		if (isResumed()) {
			adapter.notifyDataSetChanged()
		} else {
			shouldNotifyOnDateSetChanged = true
		}
	}
	// endregion

	fun onWillViewDetail(callback: (Pair<GroupedAlarmListFragment, String>) -> Unit): GroupedAlarmListFragment {
		this.onWillViewDetail = callback

		return this
	}

	/**
	 * @param shouldScroll Defaults to true. Will not scroll unless this value and `isSelected` are true
	 */
	fun setGroupSelection(position: Int?, isSelected: Boolean, shouldScroll: Boolean = true) {
		// A null position does nothing. A non-null position must be a valid index of alarmGroups,
		// or the lookup throws.
		if (position != null) {
			alarmGroups[position].isSelected = isSelected
			adapter.notifyItemChanged(position)

			// Scroll to selected position
			if (isSelected && shouldScroll) {
				val linearLayoutManager =
					recyclerView.layoutManager as LinearLayoutManager? ?: return
				val firstVisibleItemPosition =
					linearLayoutManager.findFirstVisibleItemPosition()
				val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
				// Scrolls only when the selected row lies outside the visible range.
				if (position < firstVisibleItemPosition || position > lastVisibleItemPosition) {
					recyclerView.smoothScrollToPosition(position)
				}
			}
		}
	}

	fun clearSelection() {
		alarmGroups.forEach {
			it.isSelected = false
		}
		adapter.notifyDataSetChanged()
	}

	fun scrollToTopPosition() {
		topmostIndex = 0
		bottomIndex = null
		recyclerView.scrollToPosition(0)
	}

	fun scrollToBottomPosition() {
		topmostIndex = null
		// For an empty list this is null.
		bottomIndex = if (alarmGroups.isEmpty()) null else alarmGroups.size - 1
		bottomIndex?.let {
			recyclerView.scrollToPosition(it)
		}
	}

	private fun selectGroup(index: Int?) {
		setGroupSelection(index, true)
	}

	private fun deselectGroup(index: Int?) {
		setGroupSelection(index, false)
	}

	/**
	 * Null or unknown ids are ignored.
	 */
	fun selectGroup(groupId: String?) {
		if (groupId != null) {
			var index = -1
			for ((i, alarmGroup) in alarmGroups.withIndex()) {
				if (alarmGroup.groupId == groupId) {
					index = i
					break
				}
			}
			if (index > -1) {
				selectGroup(index)
			}
		}
	}

	fun deselectGroup(groupId: String?) {
		if (groupId != null) {
			var index = -1
			for ((i, alarmGroup) in alarmGroups.withIndex()) {
				if (alarmGroup.groupId == groupId) {
					index = i
					break
				}
			}
			if (index > -1) {
				deselectGroup(index)
			}
		}
	}
}

/**
 * Returns the receiver paired with its filter, ready for registration; the action string must
 * match the one sent by notifyGroupedAlarmReachedListStart.
 */
fun groupedAlarmReachedListStartObserver(action: () -> Unit) = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) = action()
} to IntentFilter("broadcastReachedListStart")

/**
 * Sent through LocalBroadcastManager, so only receivers registered in this app process get it.
 */
fun notifyGroupedAlarmReachedListStart(context: Context) {
    LocalBroadcastManager
        .getInstance(context)
        .sendBroadcast(Intent("broadcastReachedListStart"))
}

/**
 * Action string must match the one sent by notifyGroupedAlarmReachedListEnd.
 */
fun groupedAlarmReachedListEndObserver(action: () -> Unit) = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) = action()
} to IntentFilter("broadcastReachedListEnd")

fun notifyGroupedAlarmReachedListEnd(context: Context) {
    LocalBroadcastManager
        .getInstance(context)
        .sendBroadcast(Intent("broadcastReachedListEnd"))
}
