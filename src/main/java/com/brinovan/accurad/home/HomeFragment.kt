/*
 * Shows a device snapshot header above a grouped alarm list and lays a gradient map over the list
 * area, which a round button shows or hides. The header and body fragments come from the
 * createHeaderFragment and createBodyFragment overrides, while the map container, button and map
 * fragment are built in code in onViewCreated. Between onResume and onPause, local broadcast
 * receivers re-render the header or fire onLoaded. Callers set it up through chained setters that
 * return the fragment itself, push data in through the insert, clear and update methods, and get
 * user actions back through the stored callbacks.
 */
package com.brinovan.accurad.home

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.R
import com.brinovan.accurad.models.controlledRender
import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.raiden.shared.batteryPercentageObserver
import com.brinovan.accurad.raiden.shared.doseRateObserver
import com.brinovan.accurad.raiden.shared.prdConnectionObserver
import com.brinovan.accurad.raiden.shared.prdSearchObserver
import com.brinovan.accurad.raiden.shared.unitOfMeasureObserver
import com.brinovan.accurad.raphael.events.AlarmListCellGroup
import com.brinovan.accurad.raphael.events.AlarmListCellItem
import com.brinovan.accurad.raphael.events.EventsGradientMapFragment
import com.brinovan.accurad.raphael.events.GroupedAlarmListFragment
import com.brinovan.accurad.raphael.models.EventsGradientMapAlarmItem
import com.brinovan.accurad.raphael.prd.PrdSnapshotDisplayItem
import com.brinovan.accurad.raphael.prd.PrdSnapshotFragment
import com.brinovan.accurad.raphael.shared.RetractableHeaderContainerFragment
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.shared.prdAlarmsListItemsLoadedRequestObserver
import com.brinovan.accurad.shared.writeDebugLog

class HomeFragment : RetractableHeaderContainerFragment<PrdSnapshotFragment, GroupedAlarmListFragment>() {
    private var isResumedOnce: Boolean = false

    /**
     * Each callback slot holds at most one handler; calling its setter again replaces the old one.
     */
    private var onViewWillDestroy: ((HomeFragment) -> Unit)? = null
    /**
     * Receivers kept here for callers through keepObserver; this class never registers or
     * unregisters them, it only clears the list in onDestroyView.
     */
    private val observers: MutableList<BroadcastReceiver> = mutableListOf()
    private var onLoaded: ((HomeFragment) -> Unit)? = null
    private var onWillViewAlarmDetail: ((Pair<HomeFragment, String>) -> Unit)? = null
    private var onWillSendSnapshot: ((HomeFragment) -> Unit)? = null

    /**
     * Each pair is a receiver and its filter from the shared factories; registerObservers makes
     * new ones on every resume and unregisterObservers removes them on pause.
     */
    private var prdAlarmsListItemsLoadedRequestObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdSearchObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdConnectionObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var doseRateObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var batteryPercentageObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var unitOfMeasureObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    /**
     * Assigned in onViewCreated; isMapVisible checks isInitialized because it may be called before
     * the view exists.
     */
    private lateinit var mapContainer: FrameLayout
    private lateinit var mapListSwitchButton: Button
    private var onMapListSwitched: ((HomeFragment) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views built in code get fixed ids so the ConstraintSet can address them and
        // gradientMapFragment can find the map through findFragmentById on this container id.
        mapContainer = FrameLayout(view.context).apply {
            id = R.id.eventsHomeGradientMapContainer
        }

        mapListSwitchButton = Button(view.context).apply {
            id = R.id.eventsHomeMapListToggleSwitch
            setBackgroundResource(R.drawable.home_switch_button)
        }

        // The cast throws if the root view is any other layout, so the base layout's root must be
        // a ConstraintLayout.
        val constraintLayout = view as ConstraintLayout?
        constraintLayout?.apply {
            // Views are added before clone so the set includes them; the button is added last, so
            // it draws above the map.
            addView(mapContainer)
            addView(mapListSwitchButton)

            // clone copies the constraints of the children already present, so applyTo keeps their
            // layout and only adds the rules set below.
            val constraints = ConstraintSet().apply {
                clone(constraintLayout)
                
                // The button sits 16dp in from the parent's end and bottom edges, at a fixed 50 by
                // 50dp.
                connect(
                        mapListSwitchButton.id,
                        ConstraintSet.END,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.END,
                        dpToPx(16)
                )
                
                connect(
                        mapListSwitchButton.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        dpToPx(16)
                )

                constrainWidth(mapListSwitchButton.id, dpToPx(50))
                constrainHeight(mapListSwitchButton.id, dpToPx(50))

                // All four edges tie to the body content view with zero margin, and
                // MATCH_CONSTRAINT sizes fill that span, so the map covers the alarm list exactly.
                connect(
                        mapContainer.id,
                        ConstraintSet.START,
                        R.id.retractableHeaderContainerBodyContent,
                        ConstraintSet.START,
                        0
                )
                
                connect(
                        mapContainer.id,
                        ConstraintSet.TOP,
                        R.id.retractableHeaderContainerBodyContent,
                        ConstraintSet.TOP,
                        0
                )
                
                connect(
                        mapContainer.id,
                        ConstraintSet.END,
                        R.id.retractableHeaderContainerBodyContent,
                        ConstraintSet.END,
                        0
                )
                
                connect(
                        mapContainer.id,
                        ConstraintSet.BOTTOM,
                        R.id.retractableHeaderContainerBodyContent,
                        ConstraintSet.BOTTOM,
                        0
                )
                
                constrainWidth(mapContainer.id, ConstraintSet.MATCH_CONSTRAINT)
                constrainHeight(mapContainer.id, ConstraintSet.MATCH_CONSTRAINT)
            }

            constraints.applyTo(constraintLayout)

            // The map overlays the alarm list and starts hidden; the switch button toggles it
            val mapFragment = createEventsGradientMapFragment().onWillShowAlarmDetail {
                // Passes on the map's string with this fragment as the first element, the same
                // pair shape the alarm list sends.
                onWillViewAlarmDetail?.invoke(this@HomeFragment to it.second)
            }
            // commitNow attaches the map at once so gradientMapFragment finds it right away; hide
            // sits in the same transaction so the map never shows before the first toggle.
            childFragmentManager.beginTransaction()
                    .replace(
                            mapContainer.id,
                            mapFragment,
                            null
                    )
                    .hide(mapFragment)
                    .commitNowAllowingStateLoss()

            // The branch follows the container's visibility, not the fragment's hidden flag; both
            // change together, and the container flips even when the map fragment can't be found.
            mapListSwitchButton.setOnClickListener {
                if (mapContainer.visibility == View.VISIBLE) {
                    gradientMapFragment()?.let {
                        childFragmentManager.beginTransaction()
                                .hide(it)
                                .commitNowAllowingStateLoss()
                    }
                    mapContainer.visibility = View.INVISIBLE
                    // isSelected mirrors whether the map is showing, false here and true in the
                    // other branch.
                    mapListSwitchButton.isSelected = false
                    onMapListSwitched?.invoke(this@HomeFragment)
                } else {
                    gradientMapFragment()?.let {
                        childFragmentManager.beginTransaction()
                                .show(it)
                                .commitNowAllowingStateLoss()
                    }
                    mapContainer.visibility = View.VISIBLE
                    mapListSwitchButton.isSelected = true

                    onMapListSwitched?.invoke(this@HomeFragment)
                }
            }
        }

        // Sets the hidden start state after the layout block, matching the hide in the
        // transaction.
        mapContainer.visibility = View.INVISIBLE
        mapListSwitchButton.isSelected = false
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so onLoaded lets the caller reload data each
        // time the screen returns.
        registerObservers()
        onLoaded?.invoke(this)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with registerObservers so the receivers are live only while the fragment is
        // resumed.
        unregisterObservers()
    }

    fun clearAlarmGroups(): HomeFragment {
        return this.apply {
            bodyFragment.removeAll()
        }
    }

    fun onLoaded(callback: ((HomeFragment) -> Unit)): HomeFragment {
        return this.apply {
            onLoaded = callback
        }
    }

    fun onViewWillDestroy(callback: (HomeFragment) -> Unit): HomeFragment {
        return this.apply {
            onViewWillDestroy = callback
        }
    }

    fun onWillViewAlarmDetail(callback: ((Pair<HomeFragment, String>) -> Unit)): HomeFragment {
        return this.apply {
            onWillViewAlarmDetail = callback
        }
    }

    fun onWillSendSnapshot(callback: ((HomeFragment) -> Unit)): HomeFragment {
        return this.apply {
            onWillSendSnapshot = callback
        }
    }

    fun disableSendSnapshotButton(): HomeFragment {
        return this.apply {
            headerFragment.disableSendButton()
        }
    }

    fun enableSendSnapshotButton(): HomeFragment {
        return this.apply {
            headerFragment.enableSendButton()
        }
    }

    fun updateSendSnapshotButton(text: String): HomeFragment {
        return this.apply {
            headerFragment.updateSendButton(text)
        }
    }

    fun showLoadingOnSendingSnapshot(): HomeFragment {
        return this.apply {
            headerFragment.showLoadingOnSending()
        }
    }

    fun hideLoadingOnSendingSnapshot(): HomeFragment {
        return this.apply {
            headerFragment.hideLoadingOnSending()
        }
    }

    /**
     * map builds a new list, so later keepObserver calls don't change a list already returned.
     */
    fun keptObservers(): List<BroadcastReceiver> {
        return observers.map { it }
    }

    /**
     * Duplicates are allowed; the caller owns registering and unregistering these receivers.
     */
    fun keepObserver(value: BroadcastReceiver): HomeFragment {
        return this.apply {
            observers.add(value)
        }
    }

    fun prdSnapshotDisplay(item: PrdSnapshotDisplayItem): HomeFragment {
        return this.apply {
            headerFragment.displayItem(item)
        }
    }

    override fun onDestroyView() {
        // The callback runs before the clear, so it can still read keptObservers to unregister
        // them.
        onViewWillDestroy?.invoke(this)
        observers.clear()
        super.onDestroyView()
    }

    override fun createHeaderFragment(): PrdSnapshotFragment {
        // Without a context, which happens when not attached, the header starts from a default
        // display item.
        val item = context?.let { getConnectedPrdDisplayItem(it) } ?: PrdSnapshotDisplayItem()
        return PrdSnapshotFragment.newInstance(item)
            .onWillSend {
                onWillSendSnapshot?.invoke(this@HomeFragment)
            }
    }

    override fun createBodyFragment(): GroupedAlarmListFragment {
        return GroupedAlarmListFragment.newInstance(GroupedAlarmListFragment.DisplayOptions(
            showGroupDate = false,
            showGroupPrdId = false,
            showCenteredGroupDate = true,
            allowGroupTimeSelection = false
        ))
            .onWillViewDetail {
                // Gives the same Pair<HomeFragment, String> as the map path, so one
                // onWillViewAlarmDetail handler serves both.
                onWillViewAlarmDetail?.invoke(this to it.second)
            }
    }

    fun insertAlarmItems(list: List<AlarmListCellItem>): HomeFragment {
        return this.apply {
            // toMutableList passes a new list to the body, so the caller's list is never changed.
            bodyFragment.insert(list.toMutableList())
        }
    }

    fun insertAlarmGroup(group: AlarmListCellGroup): HomeFragment {
        return this.apply {
            bodyFragment.insert(group)
        }
    }

    fun updateGradientMapStatusInfo(text: String): HomeFragment {
        return this.apply {
            // The map methods below do nothing when gradientMapFragment returns null, for example
            // before onViewCreated or while the fragment is being removed.
            gradientMapFragment()?.updateStatusInfo(text)
        }
    }

    fun hideGradientMapStatusInfoTextView(): HomeFragment {
        return this.apply {
            gradientMapFragment()?.hideStatusInfoTextView()
        }
    }

    fun showGradientMapStatusInfoTextView(): HomeFragment {
        return this.apply {
            gradientMapFragment()?.showStatusInfoTextView()
        }
    }

    fun clearMapData(): HomeFragment {
        return this.apply {
            gradientMapFragment()?.clearAlarmItems()
        }
    }

    fun insertMapItems(list: List<EventsGradientMapAlarmItem>): HomeFragment {
        return this.apply {
            gradientMapFragment()?.insertAlarmItems(list)
        }
    }

    fun isMapVisible(): Boolean {
        // Before the view exists this returns false; afterwards it reads the container's
        // visibility, not the map fragment's hidden state.
        return if (!::mapContainer.isInitialized) {
            false
        } else {
            mapContainer.visibility == View.VISIBLE
        }
    }

    fun onMapListSwitched(callback: ((HomeFragment) -> Unit)): HomeFragment {
        return this.apply {
            onMapListSwitched = callback
        }
    }

    fun gradientMapFragment(): EventsGradientMapFragment? {
        // childFragmentManager throws when the fragment isn't attached, so lookups happen only
        // while added, not detached and not removing.
        return if (isAdded && !isDetached && !isRemoving) {
            val fragment = childFragmentManager.findFragmentById(R.id.eventsHomeGradientMapContainer)
            // Any other fragment in the container, or none, gives null.
            if (fragment is EventsGradientMapFragment) {
                fragment
            } else {
                null
            }
        } else {
            null
        }
    }

    private fun registerObservers() {
        // requireContext throws if not attached; it runs from onResume, and the lambdas below hold
        // this context.
        val context = requireContext()

        // These four device receivers ignore the broadcast contents and re-read the whole
        // connected item through getConnectedPrdDisplayItem, so the header always shows the latest
        // full state.
        prdSearchObserver = prdSearchObserver {
            controlledRender {
                prdSnapshotDisplay(getConnectedPrdDisplayItem(context))
            }
        }

        prdConnectionObserver = prdConnectionObserver {
            controlledRender {
                prdSnapshotDisplay(getConnectedPrdDisplayItem(context))
            }
        }

        doseRateObserver = doseRateObserver {
            controlledRender {
                writeDebugLog("HomeFragment renderDoseRate")
                prdSnapshotDisplay(getConnectedPrdDisplayItem(context))
            }
        }

        batteryPercentageObserver = batteryPercentageObserver {
            controlledRender {
                prdSnapshotDisplay(getConnectedPrdDisplayItem(context))
            }
        }

        // A list-loaded request or a unit change doesn't redraw here; it fires onLoaded so the
        // caller reloads and pushes data back in.
        prdAlarmsListItemsLoadedRequestObserver = prdAlarmsListItemsLoadedRequestObserver {
            onLoaded?.invoke(this@HomeFragment)
        }

        unitOfMeasureObserver = unitOfMeasureObserver {
            onLoaded?.invoke(this@HomeFragment)
        }

        // The same six fields in the same order are listed in unregisterObservers, which keeps
        // registration and removal matched; filterNotNull skips any still unset.
        listOf(
                prdSearchObserver,
                prdConnectionObserver,
                doseRateObserver,
                batteryPercentageObserver,
                prdAlarmsListItemsLoadedRequestObserver,
                unitOfMeasureObserver
        )
                .filterNotNull()
                .forEach {
                    LocalBroadcastManager.getInstance(context)
                            .registerReceiver(it.first, it.second)
                }
    }

    private fun unregisterObservers() {
        val context = requireContext()

        // If pause comes before any registration, every field is null and nothing is unregistered;
        // the fields keep their old receivers, which the next resume replaces.
        listOf(
                prdSearchObserver,
                prdConnectionObserver,
                doseRateObserver,
                batteryPercentageObserver,
                prdAlarmsListItemsLoadedRequestObserver,
                unitOfMeasureObserver
        )
                .filterNotNull()
                .forEach {
                    LocalBroadcastManager.getInstance(context)
                            .unregisterReceiver(it.first)
                }
    }

    companion object {

        /**
         * Takes no arguments; all setup is applied afterwards through the chained setters on the
         * returned instance.
         */
        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }
}
