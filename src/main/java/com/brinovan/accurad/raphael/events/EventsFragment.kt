/*
 * Hosts the events screen: it inflates its layout, sends taps on the date selector to the owner,
 * shows a loading spinner, and passes calls on to two child fragments, a visual selector and a
 * grouped alarm list. The owner sets up the fragment with chained methods that store closures and
 * return the fragment, and the lifecycle overrides invoke those closures. On the first resume, the
 * children's events are wired to relay into the stored closures. While the fragment is resumed, a
 * local broadcast receiver turns alarm group selection changes into the selected and deselected
 * callbacks.
 */
package com.brinovan.accurad.raphael.events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.RectF
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.AlarmsMapDisplayItem
import com.brinovan.accurad.raphael.models.ChartDisplayItem
import com.brinovan.accurad.raphael.models.ChartPoint
import com.brinovan.accurad.raphael.models.Identifiable
import com.brinovan.accurad.raphael.models.SegmentControlDisplayItem
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A simple [Fragment] subclass.
 */
class EventsFragment : Fragment() {
    /**
     * These are assigned in onViewCreated, so calling displayDate before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var eventsDateSelectorImage: ImageView
    private lateinit var eventsDateSelectorText: TextView
    /**
     * This is nullable, unlike the two views above, so showLoader does nothing before the view is
     * created instead of throwing.
     */
    private var dataLoadingView: ProgressBar? = null

    /**
     * Holds the most recent list passed to alarms(); each call replaces the contents rather than
     * appending.
     */
    private val alarms = mutableListOf<Identifiable>()
    /**
     * A free-form key/value store for the owner, written by userInfo and removeUserInfoValueFor
     * and read by userInfoFor; the fragment never reads it itself.
     */
    private val userInfo = mutableMapOf<String, Any>()
    private var isResumedOnce = false
    /**
     * Makes sure the child fragments' callbacks are wired only once per fragment instance, even
     * though onResume runs on every return to the foreground.
     */
    private var areChildFragmentsConfigured = false

    // Define the private callback closures.
    private var onWillRefresh: ((EventsFragment) -> Unit)? = null
    /**
     * Each closure field is set by the public method of the same name. Setting it again replaces
     * the earlier closure, so each event has at most one listener.
     */
    private var onWillShowDetail: ((Pair<EventsFragment, String>) -> Unit)? = null
    private var onSelectSegment: ((Pair<EventsFragment, String>) -> Unit)? = null
    private var onGraphSelectionBoxActivated: ((RectF) -> Unit)? = null
    private var onGraphSelectionBoxDeactivated: (() -> Unit)? = null
    private var onGraphPointSelected: ((Pair<Float, Float>) -> Unit)? = null
    private var onAlarmGroupSelected: ((Pair<EventsFragment, String>) -> Unit)? = null
    private var onAlarmGroupDeselected: ((Pair<EventsFragment, String>) -> Unit)? = null
    private var prdAlarmsListItemsLoadedRequestObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var onStarted: ((EventsFragment) -> Unit)? = null
    private var onLoaded: ((EventsFragment) -> Unit)? = null
    private var onWillDestroyView: ((EventsFragment) -> Unit)? = null
    private var onResumed: ((EventsFragment) -> Unit)? = null
    private var onPaused: ((EventsFragment) -> Unit)? = null
    private var onClickDatePicker: ((EventsFragment) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_events, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        eventsDateSelectorImage = view.findViewById(R.id.eventsDateSelectorImage)
        eventsDateSelectorText = view.findViewById(R.id.eventsDateSelectorText)
        dataLoadingView = view.findViewById(R.id.eventsScreenDataLoader)

        // The icon and the label both open the date picker through the same callback.
        eventsDateSelectorImage.setOnClickListener { onClickDatePicker?.invoke(this) }
        eventsDateSelectorText.setOnClickListener { onClickDatePicker?.invoke(this) }
    }

    override fun onDestroyView() {
        // The owner is notified before super tears down the view, so it can still reach the views
        // and child fragments at that point.
        onWillDestroyView?.invoke(this)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        onStarted?.invoke(this)
    }

    override fun onResume() {
        super.onResume()
        // onResumed and then onLoaded fire on every resume, so the owner's load logic runs each
        // time the screen comes back, not only the first time.
        onResumed?.invoke(this)
        onLoaded?.invoke(this)

        // The relay lambdas read the closure fields when an event fires, not when they are wired,
        // so callbacks registered after this first resume still take effect.
        if (!areChildFragmentsConfigured) {
            areChildFragmentsConfigured = true
            configureVisualSelector()
            configureAlarmsList()
        }

        // Registered here and unregistered in onPause, so selection broadcasts reach this fragment
        // only while it is resumed.
        requireContext().apply {
            // Register broadcast receiver
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(
                    alarmGroupSelectionChangedBr,
                    IntentFilter("broadcastAlarmGroupSelectionChanged")
                )
        }
    }

    override fun onPause() {
        super.onPause()
        requireContext().apply {
            // This must be the same receiver instance that was registered in onResume; that is why
            // the receiver is kept in a field.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(alarmGroupSelectionChangedBr)
        }
        onPaused?.invoke(this)
    }

    fun onStarted(callback: (EventsFragment) -> Unit): EventsFragment {
        this.onStarted = callback
        return this
    }

    fun onLoaded(callback: (EventsFragment) -> Unit): EventsFragment {
        this.onLoaded = callback
        return this
    }

    fun onWillShowDetail(callback: (Pair<EventsFragment, String>) -> Unit): EventsFragment {
        this.onWillShowDetail = callback
        return this
    }

    /**
     * Clears both the stored list and the child list before adding the new items. The child list
     * only receives rows through insertAlarmItems and insertAlarmGroup.
     */
    fun alarms(list: List<Identifiable>): EventsFragment {
        this.alarms.removeAll { true }
        this.alarmsListFragment()?.removeAll()
        this.alarms.addAll(list)
        return this
    }

    fun alarmsMapDisplayItems(list: List<AlarmsMapDisplayItem>): EventsFragment {
        this.alarmsVisualSelectorFragment()?.alarmsMapDisplayItems(list)
        return this
    }

    fun alarmsGraphDisplayItems(list: List<ChartDisplayItem>): EventsFragment {
        this.alarmsVisualSelectorFragment()?.alarmsGraphDisplayItems(list)
        return this
    }

    fun alarmsGraphSegmentDisplayItems(list: List<SegmentControlDisplayItem>)
            : EventsFragment {
        this.alarmsVisualSelectorFragment()
            ?.alarmsGraphSegmentDisplayItems(list)
        return this
    }

    fun selectAlarmsGraphSegment(id: String): EventsFragment {
        this.alarmsVisualSelectorFragment()?.selectAlarmsGraphSegment(id)
        return this
    }

    fun onSelectSegment(callback: (Pair<EventsFragment, String>) -> Unit): EventsFragment {
        this.onSelectSegment = callback
        return this
    }

    fun onWillRefresh(callback: (EventsFragment) -> Unit): EventsFragment {
        this.onWillRefresh = callback
        return this
    }

    /**
     * Returns 0 when the visual selector cannot be found, for example when this fragment is not
     * added.
     */
    fun heightOfAlarmsGraphLineView(): Int =
        this.alarmsVisualSelectorFragment()?.heightOfAlarmsGraphLineView() ?: 0

    fun highlightLinesFor(lineGroupId: String): EventsFragment {
        this.alarmsVisualSelectorFragment()?.highlightLinesFor(lineGroupId)
        return this
    }

    fun selectAlarmGroup(lineGroupId: String?): EventsFragment {
        this.alarmsListFragment()?.selectGroup(lineGroupId)
        return this
    }

    fun showCoordinateViews(start: ChartPoint, end: ChartPoint): EventsFragment {
        this.alarmsVisualSelectorFragment()?.showCoordinateViews(start, end)
        return this
    }

    fun showAllCoordinateViewsFor(lineGroupId: String): EventsFragment {
        this.alarmsVisualSelectorFragment()?.showAllCoordinateViewsFor(lineGroupId)
        return this
    }

    fun scrollToGroup(lineGroupId: String): EventsFragment {
        this.alarmsVisualSelectorFragment()?.scrollToGroup(lineGroupId)
        return this
    }

    fun scrollToLast(): EventsFragment {
        this.alarmsVisualSelectorFragment()?.scrollToLast()
        return this
    }

    fun showCoordinateViewsUsing(list: List<Triple<String, Double, Double>>)
            : EventsFragment {
        this.alarmsVisualSelectorFragment()
            ?.showCoordinateViewsUsing(list)
        return this
    }

    fun removeHighlightedLines(): EventsFragment {
        this.alarmsVisualSelectorFragment()?.removeHighlightedLines()
        return this
    }

    fun clearAlarmGroupSelection(): EventsFragment {
        this.alarmsListFragment()?.clearSelection()
        return this
    }

    fun deselectAlarmGroup(lineGroupId: String?): EventsFragment {
        this.alarmsListFragment()?.deselectGroup(lineGroupId)
        return this
    }

    fun removeCoordinateViews(): EventsFragment {
        this.alarmsVisualSelectorFragment()?.removeCoordinateViews()
        return this
    }

    fun areThereCoordinateViewsBeingShownFor(lineGroupId: String): Boolean {
        // The comparison with true turns a missing child (a null result) into false.
        return this.alarmsVisualSelectorFragment()?.areThereCoordinateViewsBeingShownFor(lineGroupId) == true
    }

    fun addGraphSelectionBox(rect: RectF): EventsFragment {
        this.alarmsVisualSelectorFragment()?.addGraphSelectionBox(rect)
        return this
    }

    fun addGraphSelectionBoxFor(lineGroupId: String): EventsFragment {
        this.alarmsVisualSelectorFragment()?.addGraphSelectionBoxFor(lineGroupId)
        return this
    }

    fun onGraphSelectionBoxActivated(callback: (RectF) -> Unit): EventsFragment {
        this.onGraphSelectionBoxActivated = callback
        return this
    }

    fun onGraphSelectionBoxDeactivated(callback: () -> Unit): EventsFragment {
        this.onGraphSelectionBoxDeactivated = callback
        return this
    }

    fun onGraphPointSelected(callback: (Pair<Float, Float>) -> Unit): EventsFragment {
        this.onGraphPointSelected = callback
        return this
    }

    fun onAlarmGroupSelected(callback: (Pair<EventsFragment, String>) -> Unit): EventsFragment {
        this.onAlarmGroupSelected = callback
        return this
    }

    fun onAlarmGroupDeselected(callback: (Pair<EventsFragment, String>) -> Unit): EventsFragment {
        this.onAlarmGroupDeselected = callback
        return this
    }

    /**
     * Passes a mutable copy of the list to the child. groupId defaults to an empty string when no
     * group is given.
     */
    fun insertAlarmItems(
        list: List<AlarmListCellItem>,
        groupId: String = ""
    ): EventsFragment {
        this.alarmsListFragment()?.insert(list.toMutableList(), groupId = groupId)
        return this
    }

    fun insertAlarmGroup(group: AlarmListCellGroup): EventsFragment {
        this.alarmsListFragment()?.insert(group)
        return this
    }

    fun onWillDestroyView(callback: (EventsFragment) -> Unit): EventsFragment {
        this.onWillDestroyView = callback
        return this
    }

    fun removeGraphSelectionBox(): EventsFragment {
        this.alarmsVisualSelectorFragment()?.removeGraphSelectionBox()
        return this
    }

    fun alarmsMapStyle(value: String): EventsFragment {
        // The call is dropped, not queued, unless the fragment is attached, its state is not
        // saved, and it is neither being removed nor detached. The same guard applies to
        // alarmsMapFallbackLocation and resetAlarmsMap.
        if (isAdded && !isStateSaved && !isRemoving && !isDetached) {
            this.alarmsVisualSelectorFragment()?.alarmsMapStyle(value)
        }
        return this
    }

    fun alarmsMapFallbackLocation(value: Location?): EventsFragment {
        if (isAdded && !isStateSaved && !isRemoving && !isDetached) {
            this.alarmsVisualSelectorFragment()?.alarmsMapFallbackLocation(value)
        }
        return this
    }

    fun onResumed(callback: (EventsFragment) -> Unit): EventsFragment {
        this.onResumed = callback
        return this
    }

    fun onPaused(callback: (EventsFragment) -> Unit): EventsFragment {
        this.onPaused = callback
        return this
    }

    fun onClickDatePicker(callback: (EventsFragment) -> Unit): EventsFragment {
        this.onClickDatePicker = callback
        return this
    }

    fun scrollToAlarmTop() {
        this.alarmsListFragment()?.scrollToTopPosition()
    }

    fun scrollToAlarmBottom() {
        this.alarmsListFragment()?.scrollToBottomPosition()
    }

    fun reloadAlarms() {
        // Reloading just calls the onLoaded closure again, the same one onResume calls, so the
        // owner's load path runs in both cases.
        onLoaded?.invoke(this)
    }

    fun displayDate(date: Date) {
        // A new formatter is built on every call using the default locale. It produces an
        // abbreviated month name, a two-digit day and a four-digit year.
        val formatter = SimpleDateFormat("MMM dd, yyyy")
        eventsDateSelectorText.text = formatter.format(date)
    }

    fun showLoader(show: Boolean) {
        // INVISIBLE rather than GONE keeps the spinner's space in the layout, so nothing shifts
        // when it is toggled.
        dataLoadingView?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    fun userInfo(key: String, value: Any): EventsFragment {
        this.userInfo[key] = value
        return this
    }

    fun removeUserInfoValueFor(key: String): EventsFragment {
        this.userInfo.remove(key)
        return this
    }

    fun userInfoFor(key: String): Any? {
        return this.userInfo[key]
    }

    fun resetAlarmsMap(): EventsFragment {
        if (isAdded && !isStateSaved && !isRemoving && !isDetached) {
            this.alarmsVisualSelectorFragment()?.resetAlarmsMap()
        }
        return this
    }

    private fun alarmsVisualSelectorFragment(): AlarmsVisualSelectorFragment? {
        // childFragmentManager throws IllegalStateException when the fragment is not attached, so
        // this check returns null first. Every forwarding method then treats that null as a no-op.
        if (!this.isAdded) return null
        return this.childFragmentManager
            .findFragmentById(R.id.eventsAlarmsVisualSelectorFragment)
                // The safe cast yields null if the view id holds a fragment of a different type.
                as? AlarmsVisualSelectorFragment
    }

    private fun alarmsListFragment(): GroupedAlarmListFragment? {
        if (!this.isAdded) return null
        return this.childFragmentManager
            .findFragmentById(R.id.eventsAlarmListFragment) as? GroupedAlarmListFragment
    }

    private fun configureVisualSelector(): EventsFragment {
        // The chain stops at the first null; if the child is missing, none of its handlers are
        // set, yet areChildFragmentsConfigured has already been set to true.
        this.alarmsVisualSelectorFragment()
            ?.onWillRefresh { onWillRefresh?.invoke(this) }
            ?.onSelectSegment { onSelectSegment?.invoke(Pair(this, it.second)) }
            ?.onGraphSelectionBoxActivated { onGraphSelectionBoxActivated?.invoke(it) }
            ?.onGraphSelectionBoxDeactivated { onGraphSelectionBoxDeactivated?.invoke() }
            ?.onGraphPointSelected { onGraphPointSelected?.invoke(it) }
        return this
    }

    private fun configureAlarmsList(): EventsFragment {
        this.alarmsListFragment()
            ?.onWillViewDetail { onWillShowDetail?.invoke(Pair(this, it.second)) }
        return this
    }

    /**
     * Kept as a field so that registration and unregistration use the same object.
     */
    private val alarmGroupSelectionChangedBr = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                val alarmGroupId = it.getStringExtra(
                    "extraAlarmGroupId"
                )
                // A missing boolean extra defaults to false, so such a broadcast is reported as a
                // deselection.
                val isSelected = it.getBooleanExtra(
                    "extraAlarmGroupIsSelected", false
                )
                // A broadcast without a group id is ignored entirely; neither callback fires.
                if (alarmGroupId != null) {
                    if (isSelected) {
                        this@EventsFragment.onAlarmGroupSelected?.invoke(
                            Pair(this@EventsFragment, alarmGroupId)
                        )
                    } else {
                        this@EventsFragment.onAlarmGroupDeselected?.invoke(
                            Pair(this@EventsFragment, alarmGroupId)
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Exposed as a static method for Java callers. The instance takes no arguments, and all
         * configuration goes through the chained methods.
         */
        @JvmStatic
        fun newInstance() = EventsFragment()
    }
}
