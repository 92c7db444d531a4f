package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.DisplayData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.existingHmiParamsDisplayFlags
import com.brinovan.accurad.raiden.models.datatransferobject.toDeviceBehavior
import com.brinovan.accurad.raiden.models.datatransferobject.toHmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.toInfo
import com.brinovan.accurad.raiden.models.datatransferobject.toMask
import com.brinovan.accurad.raiden.shared.PrdUtils
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.util.UUID

// Updates the display data: reads the current HMI parameters and device behavior, merges the new
// display settings into them, writes only what changed, and rolls back on failure.
fun updateDisplayDataTo(
    newValue: DisplayData,
    completion: (Boolean) -> Unit
) {
    // A fresh random id for each call, passed as the operation's timeStamp.
    val timeStamp = UUID.randomUUID().toString()

    val operation = StreamingPrioritizedOperation(
        timeStamp = timeStamp
    ) {
        if (isDebug()) log("Updating the display data to newValue=$newValue")
        val rawHmiParams = readHmi()
        val hmiParams = rawHmiParams?.toHmiParams()
        // A failed read or parse ends the operation before anything is written.
        if (hmiParams == null) {
            completion(false)
            return@StreamingPrioritizedOperation
        }
        val prdInfo = PrdUtils.getOrCreatePrdInfo(connectedPrdPeripheral()?.address ?: "")
        prdInfo.hmiParams = hmiParams

        val rawDeviceBehavior = readDeviceBehavior()
        val deviceBehavior = rawDeviceBehavior?.toDeviceBehavior()
        if (deviceBehavior == null) {
            completion(false)
            return@StreamingPrioritizedOperation
        }

        var updatedDisplayFlags = hmiParams.display.flags

        // Unrecognised strings keep the device's current unit. The trend and language mappings
        // below follow the same rule.
        var updatedDoseMeasureUnit = when (newValue.measurementUnit) {
            "Sievert" -> DoseMeasureUnit.SIEVERT
            "rem" -> DoseMeasureUnit.ROENTGEN
            else -> hmiParams.display.unit
        }
        prdInfo.unit = updatedDoseMeasureUnit

        // Update searchUnit
        val existingHmiParamsFlags = existingHmiParamsDisplayFlags(updatedDisplayFlags).toMutableSet()

        if (newValue.searchUnit == "CPS") {
            // Flag bit 2 marks CPS as the search unit. Without it, the search unit is whatever the
            // cleared bit means.
            existingHmiParamsFlags.add(2)
        } else {
            existingHmiParamsFlags.remove(2)
        }

        // Update showTrendCurveWhen
        val showTrendCurveValue: Byte = when (newValue.showTrendCurveWhen) {
            "Both" -> 0b11
            "Search only" -> 0b10
            else -> hmiParams.display.showTrend
        }

        // Update isZeroNineModeEnabled
        if (newValue.isZeroNineModeEnabled) {
            existingHmiParamsFlags.add(4)
        } else {
            existingHmiParamsFlags.remove(4)
        }

        // Update shouldSearchAfterAcknowledgementOfAlarm
        if (newValue.shouldSearchAfterAcknowledgementOfAlarm) {
            existingHmiParamsFlags.add(1)
        } else {
            existingHmiParamsFlags.remove(1)
        }

        updatedDisplayFlags = if (existingHmiParamsFlags.isNotEmpty()) {
            // reduce throws on an empty set, so the empty case falls back to 0. The set holds
            // single bit values that are OR-ed together, e.g. {1, 4} gives 0b101 = 5.
            existingHmiParamsFlags.reduce { accumulator, element ->
                accumulator or element
            }
        } else 0b0000_0000

        // Update language
        val languageValue: Byte = when (newValue.language) {
            "English" -> 0b0000_0000
            "Français" -> 0b0000_0001
            "Español" -> 0b0000_0010
            "ニホンゴ" -> 0b0000_0011
            "한국어" -> 0b0000_0100
            "中文简体" -> 0b0000_0101
            "Polski" -> 0b0000_0110
            "عَرَبِيّ" -> 0b0000_0111
            "Deutsch" -> 0b0000_1000
            else -> hmiParams.display.language
        }

        // Create the new updated hmiParams
        val newHmiParams = hmiParams.copy(
            display = hmiParams.display.copy(
                unit = updatedDoseMeasureUnit,
                flags = updatedDisplayFlags,
                showTrend = showTrendCurveValue,
                language = languageValue
            )
        )

        // Device Behavior
        var updatedDeviceBehaviorInfo = deviceBehavior.toInfo()

        // Update shouldSleepDisplay
        updatedDeviceBehaviorInfo.enableTimeoutAutoDisplayOff = if (newValue.shouldSleepDisplay) {
            // Device behavior fields take 1 to enable and 0 to disable.
            0b0000_0001
        } else 0b0000_0000

        // Update display back light
        updatedDeviceBehaviorInfo.autoDisplayBackLight = if (newValue.shouldDisplayBackLight) {
            0b0000_0001
        } else 0b0000_0000

        // Update dark mode
        updatedDeviceBehaviorInfo.reverseVideoFront = if (newValue.darkMode) {
            0b0000_0001
        } else 0b0000_0000

        // Dark mode drives both the front and the side reverse video from the same flag.
        updatedDeviceBehaviorInfo.reverseVideoSide = if (newValue.darkMode) {
            0b0000_0001
        } else 0b0000_0000

        // Update lock key
        updatedDeviceBehaviorInfo.lockKeyboard = if (newValue.lockKeys) {
            0b0000_0001
        } else 0b0000_0000

        // Update timeout
        val updatedDeviceBehavior = deviceBehavior.copy(
            info = updatedDeviceBehaviorInfo.toMask(),
            display = deviceBehavior.display.copy(timeoutAutoDisplayOff = newValue.timeOutToTurnOffDisplay.toUShort())
        )

        if (isDebug()) {
            log("Old Device Behavior: $deviceBehavior")
            log("New Device Behavior: $updatedDeviceBehavior")
        }

        if (isDebug()) {
            log("Old HMI Params: $hmiParams")
            log("New HMI Params: $newHmiParams")
        }

        // Skips the write when nothing changed. A write counts as successful when it returns
        // non-null.
        val isHmiParamsWritingOperationOkay = if (newHmiParams.isSameWith(hmiParams)) {
            // No need to perform the writing operation
            if (isDebug()) log("Old and new HMI Params is the same, no need to perform write operation")
            true
        } else {
            // Update has occurred, we need to perform the writing operation
            writeHmiParams(newHmiParams) != null
        }

        // Returning here leaves device behavior unwritten. The HMI write failed, so nothing has
        // changed yet and there is nothing to roll back.
        if (!isHmiParamsWritingOperationOkay) {
            if (isDebug()) log("Updating the hmi params is not okay")
            completion(false)
            return@StreamingPrioritizedOperation
        }

        // Device behavior is written only after the HMI params succeed, so a failure here is the
        // one case that needs a rollback.
        val isDeviceBehaviorWritingOperationOkay = if (updatedDeviceBehavior.isSameWith(deviceBehavior)) {
            // No need to perform the writing operation
            if (isDebug()) log("Old and new Device Behavior is the same, no need to perform write operation")
            true
        } else {
            writeDeviceBehavior(updatedDeviceBehavior) != null
        }

        if (isDeviceBehaviorWritingOperationOkay) {
            if (isDebug()) log("Display data are updated")
            if (isDebug()) log("New hmi params and device behavior are successfully updated")
            completion(true)
        } else {
            // If writing operation of device behavior is not okay, rollback the hmi params to the old value
            if (isDebug()) log("Updating the device behavior is not okay")
            if (isDebug()) log("HMI params will get rollback to old value")
            // Undoes the HMI write done above, so both settings blocks stay consistent. completion
            // reports false whether or not this rollback write succeeds.
            writeHmiParams(hmiParams)
            completion(false)
        }
    }
    // The body above runs only once the operation is registered, and completion is called from
    // inside it.
    registerStreamingPrioritizedOperation(operation)
}
