package com.brinovan.accurad.raiden.bluetooth.coroutine

import android.content.Context
import com.brinovan.accurad.raiden.bluetooth.copyInto
import com.brinovan.accurad.raiden.models.datatransferobject.ButtonsStateData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseDescriptionList
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseSummary
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raiden.models.datatransferobject.PrdDate
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState
import com.brinovan.accurad.raiden.models.datatransferobject.hardwareVersionText
import com.brinovan.accurad.raiden.models.datatransferobject.nameText
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raiden.models.datatransferobject.softwareVersionText
import com.brinovan.accurad.raiden.models.datatransferobject.toAboutData
import com.brinovan.accurad.raiden.models.datatransferobject.toHmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.toOperationThresholds
import com.brinovan.accurad.raiden.shared.PrdUtils
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.util.UUID
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Reads about data, operating thresholds, button state and HMI settings in that order. The first
 * one that comes back null ends the run with completion(null), so completion is called exactly
 * once per run, either with the full header or with null.
 */
fun fetchN42ReportHeaderData(completion: (N42ReportHeaderData?) -> Unit) {
    val id = UUID.randomUUID().toString()

    val operation: suspend () -> Unit = {
        if (isDebug()) {
            log("Fetching header data for N42 report")
        }

        val aboutData = readAboutSettings()?.toAboutData()

        if (aboutData == null) {
            if (isDebug()) {
                log("Unable to fetch N42 report header data because about data is NULL")
            }
            completion(null)
        } else {
            val thresholds = readOperatingThreshold()?.toOperationThresholds()

            if (thresholds == null) {
                if (isDebug()) {
                    log("Unable to fetch N42 report header data because operating thresholds is NULL")
                }
                completion(null)
            } else {

                val buttons = readParameter(ButtonsStateData())

                if (buttons == null) {
                    if (isDebug()) {
                        log("Unable to fetch N42 report header data because buttons state data is NULL")
                    }
                    completion(null)
                } else {
                    val hmi = readHmi()?.toHmiParams()

                    if (hmi == null) {
                        if (isDebug()) {
                            log("Could not return display unit of measure because HMI is NULL")
                        }
                        completion(null)
                    } else {
                        val calibrationDate = thresholds.calibrationDate.copyInto(PrdDate())
                        val serialNumber = aboutData.device.serialNumberText()
                        val firmwareVersion = aboutData.softwareVersionText()
                        val boxHardwareVersion = aboutData.hardwareVersionText()
                        val boxName = aboutData.device.nameText()
                        val isCalibrationExpired =
                            (buttons.systemState and SystemState.SYSTEM_STATE_CALIBRATION_EXPIRED.value) > 0
                        val unit = hmi.display.unit

                        val dateFormat = hmi.dateTime.dateFormat
                        val timeFormat = hmi.dateTime.timeFormat

                        val result = N42ReportHeaderData(
                            serialNumber,
                            boxName,
                            firmwareVersion,
                            boxHardwareVersion,
                            calibrationDate.toDate(),
                            isCalibrationExpired,
                            unit,
                            timeFormat,
                            dateFormat
                        )

                        if (isDebug()) {
                            log("Calibration date = $calibrationDate")
                            log("System state = ${buttons.systemState}")
                            log("Is calibration expired date = ${result.isCalibrationExpired}")
                            log("Successfully fetched N42 header data")
                        }
                        completion(result)
                    }
                }
            }
        }
    }

    // Only queues the work. completion is called later from inside the queued operation, never
    // before this function returns.
    registerStreamingPrioritizedOperation(
        StreamingPrioritizedOperation(
            id,
            operation
        )
    )
}

/**
 * Reads up to min(capacity, recorded) dose records in batches, newest index first. A cancelled run
 * reports null, not the doses read so far.
 */
fun fetchAllDoses(
    context: Context,
    onProgress: ((Pair<Int, List<DoseLogData>>) -> Unit)? = null,
    shouldCancel: () -> Boolean = { false },
    completion: (List<DoseLogData>?) -> Unit
) {
    val uuid = UUID.randomUUID().toString()

    val operation: suspend () -> Unit = operation@{
        if (isDebug()) {
            log("Fetching all doses")
        }

        val address = connectedPrdPeripheral()?.address

        if (address == null) {
            if (isDebug()) {
                log("Could not proceed to fetching all doses because address is NULL")
            }
            completion(null)
        } else {
            // The device info for this address is used by the watchdog calls between batches.
            val prd = PrdUtils.getOrCreatePrdInfo(address)
            val doseSummary = readMeasurement(DoseSummary())

            if (doseSummary == null) {
                if (isDebug()) {
                    log("Could not proceed to fetching all doses because dose summary is NULL")
                }
                completion(null)
            } else {
                if (isDebug()) {
                    log("Dose summary = $doseSummary")
                }

                val maxNumberOfDoses = doseSummary.maxNumberOfRecords.toInt()
                val recordedCount = doseSummary.numberOfRecords.toInt()
                // The device may report more records than it can hold. For example, 620 recorded
                // with room for 500 gives 500 to fetch.
                val numberOfDosesToFetch = min(maxNumberOfDoses, recordedCount)
                var numberOfDosesToRead = numberOfDosesToFetch

                val doses = arrayListOf<DoseLogData>()

                // Cancellation is checked before the first read and after every batch.
                if (shouldCancel()) {
                    if (isDebug()) {
                        log("Could not proceed to fetching all doses because it is cancelled")
                    }
                    completion(null)
                } else {
                    while (numberOfDosesToRead > 0) {
                        // Starts at 1 so that a failed batch read still moves the remaining count
                        // down by one, skipping that index instead of retrying it forever.
                        var numberOfDosesRead = 1

                        // Each batch ends at the highest index still unread, so reading moves from
                        // the end of the log toward index 0.
                        val dosesToRead = DoseDescriptionList.createFromEndIndex(
                            numberOfDosesToRead - 1
                        )

                        val doseDescriptionList = readMeasurement<DoseDescriptionList>(dosesToRead)

                        if (doseDescriptionList == null) {
                            if (isDebug()) {
                                log("Unable to fetch subset of all doses because dose description list is NULL")
                                log("index info = [" + dosesToRead.index.joinToString(", ") + "]")
                            }
                        } else {
                            val filteredListOfDoseLogData = doseDescriptionList.listOfDoseLogData.filter {
                                // Records with id 0 are dropped and do not count toward the number
                                // read or toward progress.
                                it.id != 0u
                            }

                            doses.addAll(
                                filteredListOfDoseLogData.sortedByDescending { it.id }
                            )
                            // The remaining count drops by the number of nonzero-id records this
                            // batch returned.
                            numberOfDosesRead = filteredListOfDoseLogData.size
                        }

                        numberOfDosesToRead -= numberOfDosesRead

                        // Rounded to the nearest percent and capped at 100; may stay below 100 even when fetching succeeds
                        val progressPercent = min(
                            ((doses.size.toFloat() / numberOfDosesToFetch) * 100).roundToInt(),
                            100
                        )

                        if (isDebug()) {
                            log("Fetching all doses $progressPercent% ...")
                        }

                        // Listeners get a freshly sorted list each time, newest id first, together
                        // with a percent. For example, 37 of 50 fetched gives 74.
                        onProgress?.invoke(Pair(progressPercent, doses.sortedByDescending { it.id }))

                        if (shouldCancel()) {
                            if (isDebug()) {
                                log("Fetching all doses is cancelled")
                            }
                            completion(null)
                            return@operation
                        }

                        // When at least 1500 ms have passed since lastDoseRead, the watchdog runs
                        // between batches and runningWatchdog is cleared afterwards.
                        val differenceMS = System.currentTimeMillis() - lastDoseRead
                        if (differenceMS >= 1500L){
                            runWatchdog(context, prd)
                            runningWatchdog = false
                        }
                    }

                    // Batches can overlap, so duplicates are dropped by id, keeping the first one
                    // seen, before the final newest-first sort.
                    val distinctBy = doses.distinctBy { doseLog -> doseLog.id }
                    val result = distinctBy.sortedByDescending { it.id }

                    if (isDebug()) {
                        log("Successfully fetched all doses, size=${result.size}, recordedCount=${recordedCount}, numberOfDosesToFetch=${numberOfDosesToFetch}")
                        log("First dose = ${result.firstOrNull()}")
                        log("Last dose = ${result.lastOrNull()}")
                    }
                    completion(result)
                }
            }
        }
    }

    registerStreamingPrioritizedOperation(
        StreamingPrioritizedOperation(
            uuid,
            operation
        )
    )
}
