package com.brinovan.accurad.home

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.models.dateText
import com.brinovan.accurad.models.timeText
import com.brinovan.accurad.models.toDoseRateText
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchReachbackData
import com.brinovan.accurad.raphael.events.EventsGradientMapFragment
import com.brinovan.accurad.raphael.models.EventsGradientMapAlarmItem

/**
 * The Home tab: the connected PRD's header and today's alarms, with the gradient map over the
 * list. The send button stays disabled, showing its loading, until the reachback data is read.
 */
fun createHomeFragment(): Fragment =
    HomeFragment.newInstance()
        .onLoaded(HomeFragmentSetup)
        // A map shown by the toggle draws what it gathered or restores while hidden.
        .onMapListSwitched { if (it.isMapVisible()) it.gradientMapFragment()?.performOnOkayToUseMap() }
        .onWillSendSnapshot { fragment ->
            fragment.disableSendSnapshotButton().showLoadingOnSendingSnapshot()
            fetchReachbackData(ReachbackDataObserver(fragment))
        }
        .onViewWillDestroy { fragment ->
            // HomeFragmentSetup keeps the receivers it registers on each load.
            val context = fragment.context ?: return@onViewWillDestroy
            fragment.keptObservers().forEach { LocalBroadcastManager.getInstance(context).unregisterReceiver(it) }
        }

/**
 * The gradient map of the Home tab: dark style, one colour per dose-rate level, and the home
 * observers wired on load, when usable and on destroy.
 */
fun createEventsGradientMapFragment(): EventsGradientMapFragment =
    EventsGradientMapFragment.newInstance()
        .mapStyle(darkModeMapStyleString())
        .colorResources(gradientMapLevelColorResources)
        .onLoaded(EventsGradientMapLoaded)
        .onOkayToUseMap(OnOkayToUseMap)
        .onViewWillDestroy(GradientMapViewDestroyed)

/**
 * A map pin per alarm that has a location, tagged with the alarm's id.
 */
fun createGradientMapAlarmItemsFrom(alarmsLists: List<List<Alarm>>, context: Context?): List<EventsGradientMapAlarmItem> =
    alarmsLists.flatten()
        .filter { it.latitude != 0.0 && it.longitude != 0.0 }
        .map { alarm ->
            EventsGradientMapAlarmItem(
                id = alarm.id,
                latitude = alarm.latitude,
                longitude = alarm.longitude,
                doseRateValueText = context?.let { alarm.doseValue.toDoseRateText(it) } ?: "",
                beginDateText = "${alarm.dateText()} ${alarm.timeText()}",
                title = context?.getString(alarm.category.nameStringResource()) ?: "",
                iconResource = alarm.category.mapPinResource()
            )
        }
