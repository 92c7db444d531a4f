/*
 * Alarm callback that either reports a missing alarm through the error callback or turns the
 * stored alarm into a RadResponder share request. For the request it reads location, timestamp,
 * maximum dose rate and category from the alarm, and the serial number from the connected device
 * info. It logs the payload, then hands it to the activity together with loading callbacks that
 * all drive one shared toggle.
 */
package com.brinovan.accurad

import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raphael.models.AlarmCategory
import com.brinovan.accurad.shared.writeDebugLog
import java.util.Date

class SendAlarmToRadResponder(
	private val errorCallback: (String) -> Unit,
	private val activity: MainActivity,
	private val toggleLoadingView: (Boolean) -> Unit
) : (AppAlarm?) -> Unit {

	override fun invoke(alarm: AppAlarm?) {
		if (alarm == null) {
			// A null alarm sends nothing; the error callback gets only the localized message.
			errorCallback(activity.getString(R.string.alarm_does_not_exist))
		} else {
			// The serial number comes from a copy of the shared connected-device info taken at
			// call time. If the category lookup returns null, the comment falls back to the
			// generic alarm string.
			val radResponderDataToBeShared = RadResponderDataToBeShared(
				latitude = alarm.latitude,
				longitude = alarm.longitude,
				serialNumber = connectedPrdInfo.copy().about.device.serialNumberText(),
				beginDate = Date(alarm.timestamp),
				doseRate = alarm.max_DoseRate_uSv_h,
				comment = activity.getString(
					AlarmCategory.valueOf(alarm.category)?.nameStringResource() ?: R.string.alarm
				)
			)

			writeDebugLog("[accurad-android] RadResponderDataToBeShared=$radResponderDataToBeShared")

			// Only onWillSendFieldSurveys turns loading on. Finishing, errors and fetching active
			// events each turn it off, so the view is hidden whichever way the send ends.
			activity.sendToRadResponder(
				data = radResponderDataToBeShared,
				onFinished = LoadingOffCallback1(toggleLoadingView),
				onErrorEncountered = LoadingOffCallback2(toggleLoadingView),
				onWillSendFieldSurveys = LoadingOnCallback(toggleLoadingView),
				onSuccessfullyFetchActiveEvents = LoadingOffCallback3(toggleLoadingView),
				successfulText = activity.getString(R.string.alarm_successfully_sent_to_rad_responder),
				failureText = activity.getString(R.string.sending_alarm_to_rad_responder_has_failed)
			)
		}
	}
}
