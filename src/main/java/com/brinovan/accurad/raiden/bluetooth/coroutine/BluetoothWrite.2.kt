package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.AlarmsData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.existingOperatingThresholdsFlags
import com.brinovan.accurad.raiden.models.datatransferobject.existingSedPrdAlgoParamsFlags
import com.brinovan.accurad.raiden.models.datatransferobject.roentgenMaxHighBkgAlarmDoseRateValueInMicroSv
import com.brinovan.accurad.raiden.models.datatransferobject.roentgenMinHighBkgAlarmDoseRateValueInMicroSv
import com.brinovan.accurad.raiden.models.datatransferobject.sievertMaxHighBkgAlarmDoseRateValueInMicroSv
import com.brinovan.accurad.raiden.models.datatransferobject.sievertMinHighBkgAlarmDoseRateValueInMicroSv
import com.brinovan.accurad.raiden.models.datatransferobject.toHmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.toOperationThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.toSedPrdAlgoParams
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.util.UUID

// Reads the current HMI, SedPrdAlgo and operating threshold settings, applies the new
// alarm values and writes them back, rolling back earlier writes on failure.
fun updateAlarmsDataTo(newValue: AlarmsData, completion: (Boolean) -> Unit) {
    val newUUID = UUID.randomUUID().toString()
    val op: suspend () -> Unit = lambda@ {
        if (isDebug) log("Updating alarms data with newValue=$newValue")

        val oldHmi = readHmi()?.toHmiParams()
        val oldSedPrd = readSedPrdAlgorithm()?.toSedPrdAlgoParams()
        val oldOperatingThresholds = readOperatingThreshold()?.toOperationThresholds()

        // All three reads must succeed before anything is written, so a failed read leaves every
        // setting untouched.
        if (oldHmi == null || oldSedPrd == null || oldOperatingThresholds == null) {
            if (isDebug) {
                log("Unable to update alarms data because:")
                if (oldHmi == null) log("HMI Params is null")
                if (oldSedPrd == null) log("SedPrdAlgo Params is null")
                if (oldOperatingThresholds == null) log("Operating Thresholds is null")
            }

            return@lambda completion(false)
        }

        // Clamp the background dose rate threshold to the range allowed for the unit of measure
        val (minBkgSedPrdValue, maxBkgSedPrdValue) = when (newValue.unitOfMeasure) {
            DoseMeasureUnit.SIEVERT -> {
                sievertMinHighBkgAlarmDoseRateValueInMicroSv() to sievertMaxHighBkgAlarmDoseRateValueInMicroSv()
            }

            DoseMeasureUnit.ROENTGEN -> {
                roentgenMinHighBkgAlarmDoseRateValueInMicroSv() to roentgenMaxHighBkgAlarmDoseRateValueInMicroSv()
            }
        }

        // Only the first component of each bound is compared. oldSedPrd is changed in place, so
        // the unchanged check and the rollback below both use the clamped values.
        if (oldSedPrd.backgroundDoseRateTooHighThreshold < minBkgSedPrdValue.first) {
            oldSedPrd.backgroundDoseRateTooHighThreshold = minBkgSedPrdValue.first
        }
        // MaxThreshold follows TooHigh after each bound is applied. Below, newSedPrd replaces
        // TooHigh with the new value, so MaxThreshold is what carries this clamp into the write.
        if (oldSedPrd.backgroundDoseRateMaxThreshold != oldSedPrd.backgroundDoseRateTooHighThreshold) {
            oldSedPrd.backgroundDoseRateMaxThreshold = oldSedPrd.backgroundDoseRateTooHighThreshold
        }
        if (oldSedPrd.backgroundDoseRateTooHighThreshold > maxBkgSedPrdValue.first) {
            oldSedPrd.backgroundDoseRateTooHighThreshold = maxBkgSedPrdValue.first
        }
        if (oldSedPrd.backgroundDoseRateMaxThreshold != oldSedPrd.backgroundDoseRateTooHighThreshold) {
            oldSedPrd.backgroundDoseRateMaxThreshold = oldSedPrd.backgroundDoseRateTooHighThreshold
        }

        // Bits already set in the old flags are carried over. Only bits 1, 2 and 4 are switched by
        // the alarm values below.
        val sedPrdFlags = existingSedPrdAlgoParamsFlags(oldSedPrd.flags).toMutableSet()

        // Sigma
        if (newValue.low.isSigmaEnabled) {
            sedPrdFlags += 2
        } else {
            sedPrdFlags -= 2
        }

        // VBS
        if (newValue.low.isVbsEnabled) {
            sedPrdFlags += 1
        } else {
            sedPrdFlags -= 1
        }

        // Dose Rate Enabled
        if (newValue.low.isDoseRateEnabled) {
            sedPrdFlags += 4
        } else {
            sedPrdFlags -= 4
        }

        // TooLow and TooHigh both take the same new value. Flags are OR-ed back into one number,
        // for example {1, 4} gives 5. An empty set gives 0 because reduce throws on an empty
        // collection.
        val newSedPrd = oldSedPrd.copy(
            lowAlarmThresholds = oldSedPrd.lowAlarmThresholds.copy(
                sigmaValue = newValue.low.sigmaValue,
                doseRateValue = newValue.low.doseRateValue
            ),
            backgroundDoseRateTooLowThreshold = newValue.low.highBackgroundDoseRateValue,
            backgroundDoseRateTooHighThreshold = newValue.low.highBackgroundDoseRateValue,
            flags = if (sedPrdFlags.isEmpty()) 0 else sedPrdFlags.reduce { acc, i -> i.or(acc) }
        )

        val newHmi = oldHmi.copy(
            thresholds = oldHmi.thresholds.copy(
                lowUnit = newValue.low.doseRateUnit,
                highUnit = newValue.highAndDanger.highUnit,
                dangerUnit = newValue.highAndDanger.dangerUnit,
                doseHighUnit = newValue.dose.highUnit,
                doseDangerUnit = newValue.dose.dangerUnit
            ),
        )

        // Bits 1 and 2 are switched below, and any other existing bits are kept.
        val operatingThresholdsFlags = existingOperatingThresholdsFlags(oldOperatingThresholds.flags).toMutableSet()

        // High Alarm for Operation Thresholds
        if (newValue.highAndDanger.isHighEnabled) {
            operatingThresholdsFlags += 1
        } else {
            operatingThresholdsFlags -= 1
        }

        // Dose Alarm for Operation Thresholds
        if (newValue.dose.isHighEnabled) {
            operatingThresholdsFlags += 2
        } else {
            operatingThresholdsFlags -= 2
        }

        if (isDebug) {
            log("operatingThresholdsFlagsSet = [${operatingThresholdsFlags.joinToString(", ")}]")
        }

        val newOperatingThresholds = oldOperatingThresholds.copy(
            nuclearThresholds = oldOperatingThresholds.nuclearThresholds.copy(
                doseRate = oldOperatingThresholds.nuclearThresholds.doseRate.copy(
                    standard = oldOperatingThresholds.nuclearThresholds.doseRate.standard.copy(
                        highValue = newValue.highAndDanger.highValue,
                        dangerValue = newValue.highAndDanger.dangerValue
                    ),
                    unitLess = oldOperatingThresholds.nuclearThresholds.doseRate.unitLess.copy(
                        doseRateLevels = newValue.zeroNineMode.doseRateLevels.toTypedArray(),
                        highDoseRateLevel = newValue.zeroNineMode.indexOfHighDoseRateLevel.toByte(),
                        dangerDoseRateLevel = newValue.zeroNineMode.indexOfDangerDoseRateLevel.toByte()
                    )
                ),
                dose = oldOperatingThresholds.nuclearThresholds.dose.copy(
                    highValue = newValue.dose.highValue,
                    dangerValue = newValue.dose.dangerValue
                )
            ),
            flags = if (operatingThresholdsFlags.isEmpty()) 0 else operatingThresholdsFlags.reduce { acc, i -> i.or(acc) }
        )

        if (isDebug) {
            log("Old HMI Params=$oldHmi")
            log("New HMI Params=$newHmi")
            log("Old SedPrdAlgo Params=$oldSedPrd")
            log("New SedPrdAlgo Params=$newSedPrd")
            log("Old Operating Thresholds=$oldOperatingThresholds")
            log("New Operating Thresholds=$newOperatingThresholds")
        }

        // An unchanged block is not written and counts as success. A write counts as successful
        // only when it returns non-null.
        val hmiSuccess = if (newHmi.isSameWith(oldHmi)) {
            if (isDebug) log("Old and new HMI Params is the same, no need to perform write operation")
            true
        } else {
            writeHmiParams(newHmi) != null
        }

        if (!hmiSuccess) {
            if (isDebug) log("Writing HMI Params is NOT okay")
            return@lambda completion(false)
        }

        // Writes go in the order HMI, SedPrdAlgo, operating thresholds. A failure restores the
        // earlier blocks in reverse order.
        val sedPrdSuccess = if (newSedPrd.isSameWith(oldSedPrd)) {
            if (isDebug) log("Old and new SedPrdAlgo Params is the same, no need to perform write operation")
            true
        } else {
            writeSedPrdAlgoParams(newSedPrd) != null
        }

        if (!sedPrdSuccess) {
            if (isDebug) {
                log("Writing SedPrdAlgo Params is NOT okay")
                log("Will rollback old value of HMI Params")
            }

            // The rollback result is ignored and the outcome is false either way. The old value is
            // rewritten even when the HMI write was skipped as unchanged.
            writeHmiParams(oldHmi)
            return@lambda completion(false)
        }

        val operatingThresholdsSuccess = if (newOperatingThresholds.isSameWith(oldOperatingThresholds)) {
            if (isDebug) log("Old and new Operating Thresholds is the same, no need to perform write operation")
            true
        } else {
            writeOperatingThresholds(newOperatingThresholds) != null
        }

        if (!operatingThresholdsSuccess) {
            if (isDebug) {
                log("Writing operating thresholds is NOT okay")
                log("Will rollback old value of SedPrdAlgo Params")
                log("Will rollback old value of HMI Params")
            }

            // SedPrdAlgo is restored before HMI, reversing the order they were written in. Neither
            // restore result is checked.
            writeSedPrdAlgoParams(oldSedPrd)
            writeHmiParams(oldHmi)
            return@lambda completion(false)
        }

        if (isDebug) log("Successfully updated alarms data")
        completion(true)
    }

    // The update runs inside op when the registered operation executes. The completion callback
    // receives its result from there.
    registerStreamingPrioritizedOperation(
        newOperation = StreamingPrioritizedOperation(
            uuid = newUUID,
            operation = op,
        )
    )
}
