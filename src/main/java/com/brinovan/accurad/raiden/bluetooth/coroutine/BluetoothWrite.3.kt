package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.DateTimeData
import com.brinovan.accurad.raiden.models.datatransferobject.dateToUInt
import com.brinovan.accurad.raiden.models.datatransferobject.timeToUInt
import com.brinovan.accurad.raiden.models.datatransferobject.toDateTime
import com.brinovan.accurad.raiden.models.datatransferobject.toDeviceBehavior
import com.brinovan.accurad.raiden.models.datatransferobject.toInfo
import com.brinovan.accurad.raiden.models.datatransferobject.toMask
import com.brinovan.accurad.raiden.models.datatransferobject.toHmiParams
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import com.brinovan.accurad.raiden.shared.PrdUtils
import java.util.UUID

/**
 * Queues the update as a prioritized operation under a fresh random id; completion is called from
 * inside the queued block, not before this function returns.
 */
fun updateBatteryType(newValue: Byte, completion: (Boolean) -> Unit) {
    val id = UUID.randomUUID().toString()
    val write: suspend () -> Unit = {
        if (isDebug()) {
            log("Updating battery type with newValue=$newValue")
        }

        val deviceBehavior = readDeviceBehavior()
            ?.run { toDeviceBehavior(this) }

        val result = if (deviceBehavior != null) {
            // Only these three values are accepted; any other byte completes with false without
            // writing.
            if (newValue in listOf(BATTERY_TYPE_ALKALINE, BATTERY_TYPE_NIMH, BATTERY_TYPE_LITHIUM)) {
                val oldMask = deviceBehavior.mask
                // Rebuilding the mask from the decoded info with only batteryType replaced keeps
                // every other field encoded in the mask unchanged.
                val newMask = deviceBehavior.toInfo().copy(batteryType = newValue).toMask()
                val changed = oldMask != newMask
                if (isDebug()) {
                    log("Old Device Behavior mask=$oldMask")
                    log("New Device Behavior mask=$newMask")
                }
                // The in-memory object is updated before the write, even when the mask did not
                // change.
                deviceBehavior.mask = newMask
                val updated = if (changed) {
                    // A non-null result from writeDeviceBehavior counts as success.
                    writeDeviceBehavior(deviceBehavior) != null
                } else {
                    if (isDebug()) {
                        log("Old and new device behavior mask is the same, no need to perform write operation")
                    }
                    // An unchanged mask is reported as success without a device write.
                    true
                }
                if (isDebug()) {
                    if (updated) {
                        log("Successfully updated battery type")
                    } else {
                        log("Unable to update battery type")
                    }
                }
                updated
            } else {
                if (isDebug()) {
                    log("Could not proceed to updating the battery type because the newValue=$newValue is not valid")
                    log("Valid battery types are:")
                    log("BATTERY_TYPE_ALKALINE=$BATTERY_TYPE_ALKALINE")
                    log("BATTERY_TYPE_NIMH=$BATTERY_TYPE_NIMH")
                    log("BATTERY_TYPE_LITHIUM=$BATTERY_TYPE_LITHIUM")
                }
                false
            }
        } else {
            if (isDebug()) {
                log("Could not proceed to updating the battery type because Device Behavior is null")
            }
            false
        }
        completion(result)
    }

    registerStreamingPrioritizedOperation(StreamingPrioritizedOperation(id, write))
}

fun updateDateTimeData(newValue: DateTimeData, completion: (Boolean) -> Unit) {
    val id = UUID.randomUUID().toString()
    val write: suspend () -> Unit = {
        if (isDebug()) {
            log("Updating date time data with newValue=$newValue")
        }

        val existingHmiParams = readHmi()
            ?.run { toHmiParams(this) }

        val existingDateTime = readDateAndTime()
            ?.run { toDateTime(this) }

        if (existingHmiParams != null && existingDateTime != null) {
            // Positional arguments fill the first three parameters of dateTime.copy, so this
            // depends on their declaration order; other fields keep their existing values.
            val newHmiParams = existingHmiParams.copy(
                dateTime = existingHmiParams.dateTime.copy(
                    newValue.dateFormat,
                    newValue.timeFormat,
                    newValue.timezone
                )
            )

            // Positional as well: the date value goes to the first parameter and the time value to
            // the second.
            val newDateTime = existingDateTime.copy(
                dateToUInt(newValue),
                timeToUInt(newValue)
            )

            if (isDebug()) {
                log("Old HMI Params=$existingHmiParams")
                log("New HMI Params=$newHmiParams")
                log("Old Date Time=$existingDateTime")
                log("New Date Time=$newDateTime")
            }

            val writeHmiResult: Boolean
            // Equal params skip the write and count as success.
            if (newHmiParams.isSameWith(existingHmiParams)) {
                if (isDebug()) {
                    log("Old and new HMI Params is the same, no need to perform write operation")
                }
                writeHmiResult = true
            } else {
                // HMI params are written before the date and time, so a later date-time failure
                // must undo this write.
                val writeHmiParams = writeHmiParams(newHmiParams)
                writeHmiResult = writeHmiParams != null
            }

            if (!writeHmiResult) {
                if (isDebug()) {
                    log("Writing HMI Params is NOT okay")
                }
                completion(false)
            } else {
                val writeDateTimeResult: Boolean
                if (newDateTime.isSameWith(existingDateTime)) {
                    if (isDebug()) {
                        log("Old and new DateTime is the same, no need to perform write operation")
                    }
                    writeDateTimeResult = true
                } else {
                    val writeDateTime = writeDateTime(newDateTime)
                    writeDateTimeResult = writeDateTime != null
                }

                if (writeDateTimeResult) {
                    if (isDebug()) {
                        log("Successfully updated the date time data")
                    }
                    // Keep the cached info of the connected device in sync with the written HMI params
                    PrdUtils.getOrCreatePrdInfo(connectedPrdPeripheral()?.address ?: "").hmiParams = newHmiParams
                    completion(true)
                } else {
                    if (isDebug()) {
                        log("Writing Date Time is NOT okay")
                        log("Will rollback old value of HMI Params")
                    }
                    // Rollback restores the params read at the start; its result is ignored, and
                    // the caller gets false either way.
                    writeHmiParams(existingHmiParams)
                    completion(false)
                }
            }
        } else {
            // Both reads must succeed; each missing value is logged before completing with false.
            log("Could not proceed to updating the date time data because:")
            if (existingHmiParams == null) {
                log("HMI Params is null")
            }
            if (existingDateTime == null) {
                log("Date Time is null")
            }
            completion(false)
        }
    }

    registerStreamingPrioritizedOperation(StreamingPrioritizedOperation(id, write))
}
