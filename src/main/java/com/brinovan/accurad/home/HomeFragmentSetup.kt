/*
 * Sets up the home fragment. It registers the send-snapshot button observer and shows the
 * connected PRD snapshot. When an address is present, it loads today's alarm groups from the
 * database to fill both the alarm list and the gradient map. The alarm-detail handler is installed
 * inside the database callback, so it searches the alarm data that was just loaded.
 */
package com.brinovan.accurad.home

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.R
import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.events.showEventDetailFrom
import com.brinovan.accurad.models.createAlarmGroupsFrom
import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.raiden.bluetooth.toPrdName
import com.brinovan.accurad.shared.onUpdateSendSnapshotButtonObserver

import java.util.Calendar

object HomeFragmentSetup : Function1<HomeFragment, Unit> {
    override fun invoke(fragment: HomeFragment) {
        val context = fragment.context ?: return
        // Each update carries three values: whether the button is enabled, the button text, and
        // whether a snapshot is loading.
        val snapshotButtonPair = onUpdateSendSnapshotButtonObserver {
            val (isEnabled, buttonText, isLoading) = it
            if(isEnabled) fragment.enableSendSnapshotButton() else fragment.disableSendSnapshotButton()
            if(isLoading) fragment.showLoadingOnSendingSnapshot() else fragment.hideLoadingOnSendingSnapshot()
            fragment.updateSendSnapshotButton(buttonText)

        }
        // Each receiver is kept on the fragment when it is registered.
        for(it in listOf(snapshotButtonPair)) {
            LocalBroadcastManager.getInstance(context).registerReceiver(it.first, it.second); fragment.keepObserver(it.first)
        }

       val connectedPrdDisplayItem = getConnectedPrdDisplayItem(context)
        fragment.prdSnapshotDisplay(connectedPrdDisplayItem)
        // With an empty address nothing is loaded, and the alarm list and map are left as they
        // are.
        if(connectedPrdDisplayItem.address.isNotEmpty()) {
            AccuradDb.getInstance(context)?.also { accuradDb ->
                val cal = Calendar.getInstance().also { it.set(Calendar.HOUR_OF_DAY, 0); it.set(Calendar.MINUTE, 0); it.set(Calendar.SECOND, 0); it.set(Calendar.MILLISECOND, 0) }
                val fromTime = cal.timeInMillis
                // The same Calendar is changed in place, so the end time falls on the same day as
                // fromTime.
                cal.also { it.set(Calendar.HOUR_OF_DAY, 23); it.set(Calendar.MINUTE, 59); it.set(Calendar.SECOND, 59); it.set(Calendar.MILLISECOND, 999) }
                val toTime = cal.timeInMillis
                accuradDb.getAllAppAlarmGroupsWithinPeriod(connectedPrdDisplayItem.address, fromTime, toTime) { alarmData ->
                    fragment.onWillViewAlarmDetail {
                        // it.second is the alarm id to match and it.first is passed through to
                        // showEventDetailFrom. The search stops at the first match across all
                        // groups.
                        val ctx = fragment.context ?: return@onWillViewAlarmDetail
                        for(list in alarmData) {
                            list.firstOrNull { alarm -> alarm.id == it.second }?.let { alarm ->
                                showEventDetailFrom(it.first, alarm.copy(prdName = ctx.getString(R.string.format_prd_name, alarm.prdName.toPrdName()))); return@onWillViewAlarmDetail
                            }
                        }
                    }
                    // Existing groups and map data are cleared first, so a repeated callback does
                    // not show duplicates.
                    fragment.clearAlarmGroups().clearMapData()
                    val alarmGroups = createAlarmGroupsFrom(alarmData, context)
                    for(alarmGroup in alarmGroups) { fragment.insertAlarmGroup(alarmGroup) }
                    fragment.insertMapItems(createGradientMapAlarmItemsFrom(alarmData, context))
                }
            }
        }
    }
}
