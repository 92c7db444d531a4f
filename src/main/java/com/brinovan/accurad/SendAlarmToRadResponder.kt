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
) : (AppAlarm?) -> Unit? {

	override fun invoke(alarm: AppAlarm?) {
		// A null alarm only reports an error, and nothing is sent.
		if (alarm == null) {
			errorCallback(activity.getString(R.string.alarm_does_not_exist))
		} else {
			val radResponderDataToBeShared = RadResponderDataToBeShared(
				latitude = alarm.latitude,
				longitude = alarm.longitude,
				connectedDeviceSerialNumber = connectedPrdInfo.copy().about.device.serialNumberText(),
				observationDate = Date(alarm.timestamp),
				maximumDoseRate = alarm.max_DoseRate_uSv_h,
				alarmType = activity.getString(
					AlarmCategory.valueOf(alarm.category)?.nameStringResource() ?: R.string.alarm
				)
			)

			writeDebugLog("[accurad-android] RadResponderDataToBeShared=$radResponderDataToBeShared")

			// Only the start callback shows the loading view. Success, failure and cancellation
			// all hide it.
			activity.sendToRadResponder(
				dataToBeShared = radResponderDataToBeShared,
				onSharedSuccessfully = LoadingOffCallback1(toggleLoadingView),
				onSharedFailure = LoadingOffCallback2(toggleLoadingView),
				onWillBeginSharing = LoadingOnCallback(toggleLoadingView),
				onDidReceiveCancellation = LoadingOffCallback3(toggleLoadingView),
				successMessage = activity.getString(R.string.alarm_successfully_sent_to_rad_responder),
				failureMessage = activity.getString(R.string.sending_alarm_to_rad_responder_has_failed)
			)
		}
	}
}
