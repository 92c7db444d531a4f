/*
 * Opens the event detail for the alarm in filteredAlarmList whose id equals the pair's second
 * value. The alarm is passed as a copy whose prdName is rewritten with toPrdName and the
 * format_prd_name string resource.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.R
import com.brinovan.accurad.raiden.bluetooth.toPrdName
import com.brinovan.accurad.raphael.events.EventsFragment

class ShowAlarmEventDetail(
    private val fragment: EventsFragment,
    private val filteredAlarmList: List<Alarm>
) : (Pair<EventsFragment, String>) -> Unit {
    override fun invoke(params: Pair<EventsFragment, String>) {
        // Nothing is shown when the stored fragment has no context or no alarm id matches.
        fragment.context?.let { context ->
            filteredAlarmList.firstOrNull {
                it.id == params.second
            }?.let { selectedAlarm ->
                showEventDetailFrom(
                    params.first,
                    selectedAlarm.copy(
                        prdName = context.getString(R.string.format_prd_name, selectedAlarm.prdName.toPrdName())
                    )
                )
            }
        }
    }
}
