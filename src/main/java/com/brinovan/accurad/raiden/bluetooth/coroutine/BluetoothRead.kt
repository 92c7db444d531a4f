/*
 * Reads configuration, user area partitions, events and dose records from the connected device,
 * and either hands them to callers or caches them in the per-device PrdAllInfo record. The
 * callback-style functions wrap their work in a StreamingPrioritizedOperation registered under a
 * fresh UUID and report through a completion callback. The single-command readers beneath them
 * send one command through retryReading and strip the response with either the settings or the
 * measurement extractor. User area partitions are read as a three-byte header followed by chunks
 * of up to 64 bytes, and are accepted only when the final byte matches a computed checksum. The
 * event readers keep index cursors in PrdAllInfo between calls and restore them when a fetch
 * returns a different count than expected; the dose reader keeps its own record cursor.
 */
package com.brinovan.accurad.raiden.bluetooth.coroutine

import android.content.Context
import com.brinovan.accurad.raiden.bluetooth.convertToBytes
import com.brinovan.accurad.raiden.models.datatransferobject.AboutData
import com.brinovan.accurad.raiden.models.datatransferobject.BatchSetupClonedData
import com.brinovan.accurad.raiden.models.datatransferobject.CustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.DeviceBehavior
import com.brinovan.accurad.raiden.models.datatransferobject.DoseDescriptionList
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.DoseSummary
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionList
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.EventSummary
import com.brinovan.accurad.raiden.models.datatransferobject.HmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.LogSettingsData
import com.brinovan.accurad.raiden.models.datatransferobject.MiscellaneousInternalData
import com.brinovan.accurad.raiden.models.datatransferobject.NoneSupervisionInfo
import com.brinovan.accurad.raiden.models.datatransferobject.OperatingThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.PrdCommand
import com.brinovan.accurad.raiden.models.datatransferobject.ReachbackData
import com.brinovan.accurad.raiden.models.datatransferobject.Sed15keVData
import com.brinovan.accurad.raiden.models.datatransferobject.SedPrdAlgoParams
import com.brinovan.accurad.raiden.models.datatransferobject.UserAreaPartition
import com.brinovan.accurad.raiden.models.datatransferobject.UserAreaReachbackInfo
import com.brinovan.accurad.raiden.models.datatransferobject.UserStorageDump
import com.brinovan.accurad.raiden.models.datatransferobject.batchSetupClonedData
import com.brinovan.accurad.raiden.models.datatransferobject.decompressGzipBytes
import com.brinovan.accurad.raiden.models.datatransferobject.isDiscreetModeEnabled as isUserCommandDiscreetModeEnabled
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raiden.models.datatransferobject.serialize
import com.brinovan.accurad.raiden.models.datatransferobject.softwareVersionText
import com.brinovan.accurad.raiden.models.datatransferobject.toAboutData
import com.brinovan.accurad.raiden.models.datatransferobject.toByteArray
import com.brinovan.accurad.raiden.models.datatransferobject.toCustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.toDeviceBehavior
import com.brinovan.accurad.raiden.models.datatransferobject.toHmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.toJsonString
import com.brinovan.accurad.raiden.models.datatransferobject.toLogSettingsData
import com.brinovan.accurad.raiden.models.datatransferobject.toMiscellaneousInternalData
import com.brinovan.accurad.raiden.models.datatransferobject.toOperationThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.toSed15keVData
import com.brinovan.accurad.raiden.models.datatransferobject.toSedPrdAlgoParams
import com.brinovan.accurad.raiden.models.datatransferobject.toUserAreaReachbackInfo
import com.brinovan.accurad.raiden.models.datatransferobject.toUserCommand
import com.brinovan.accurad.raiden.models.datatransferobject.toUserStorageDump
import com.brinovan.accurad.raiden.models.datatransferobject.userAreaObjectChecksum
import com.brinovan.accurad.raiden.shared.PrdAllInfo
import com.brinovan.accurad.raiden.shared.PrdUtils
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import com.brinovan.accurad.raiden.shared.notifyDoseRecordHistoryLoaded
import com.brinovan.accurad.raiden.shared.notifyEventsHistoryLoaded
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.ParseException
import java.util.UUID
import kotlin.math.min
import kotlin.math.roundToInt
import org.json.JSONObject

/**
 * Reads every setting group a batch setup needs, in a fixed order, stores the result in
 * batchSetupClonedData and then calls completion(true). The first read or conversion that yields
 * null calls completion(false) and stops, so later reads are skipped and batchSetupClonedData
 * keeps its previous value. Each return path calls completion exactly once.
 */
fun cloneDataForBatchSetup(completion: (Boolean) -> Unit) {
    val id = UUID.randomUUID().toString()
    registerStreamingPrioritizedOperation(
        StreamingPrioritizedOperation(id) {
            if (isDebug()) {
                log("Cloning data for batch setup")
            }
            // Each step pairs a raw read with its converter, and a null from either the read or
            // the conversion ends the clone.
            val behavior = readDeviceBehavior()?.toDeviceBehavior()
            if (behavior == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because behavior is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val sedPrdAlgo = readSedPrdAlgorithm()?.toSedPrdAlgoParams()
            if (sedPrdAlgo == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because sedPrdAlgo is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val operatingThresholds = readOperatingThreshold()?.toOperationThresholds()
            if (operatingThresholds == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because sedPrdAlgo is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val hmi = readHmi()?.toHmiParams()
            if (hmi == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because hmi is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            // The user settings partition is read only to confirm that it can be read; its value
            // is discarded, and only the supervision and reachback partitions go into the clone. A
            // null first element from any partition reader means either the header read failed or
            // the checksum did not match.
            readUserSettingsPartition().first
                ?: run {
                    if (isDebug()) {
                        log("Could not proceed to cloning because userInfo is NULL")
                    }
                    completion(false)
                    return@StreamingPrioritizedOperation
                }
            val supervisionPartition = readUserSupervisionPartition().first
                ?: run {
                    if (isDebug()) {
                        log("Could not proceed to cloning because supervision is NULL")
                    }
                    completion(false)
                    return@StreamingPrioritizedOperation
                }
            val reachbackPartition = readUserReachbackPartition().first
                ?: run {
                    if (isDebug()) {
                        log("Could not proceed to cloning because reachback is NULL")
                    }
                    completion(false)
                    return@StreamingPrioritizedOperation
                }

            // A disabled partition without data is cloned with serialized default content instead
            val defaultSupervision =
                if (!supervisionPartition.isEnabled && supervisionPartition.data.isEmpty()) {
                    // If serializing the default object gives no bytes, cloning fails rather than
                    // storing an empty partition.
                    val data = NoneSupervisionInfo().serialize()
                    if (data.isEmpty()) {
                        if (isDebug()) {
                            log("Could not proceed to cloning because serialized data for default supervision partition is EMPTY")
                        }
                        completion(false)
                        return@StreamingPrioritizedOperation
                    }
                    // copy keeps isEnabled false from the partition that was read and replaces
                    // only its data.
                    supervisionPartition.copy(
                        data = data
                    )
                } else {
                    null
                }
            val defaultReachback =
                if (!reachbackPartition.isEnabled && reachbackPartition.data.isEmpty()) {
                    // This is the same substitution as for supervision, using the
                    // UserAreaReachbackInfo defaults.
                    val data = UserAreaReachbackInfo().serialize()
                    if (data.isEmpty()) {
                        if (isDebug()) {
                            log("Could not proceed to cloning because serialized data for default reachback partition is EMPTY")
                        }
                        completion(false)
                        return@StreamingPrioritizedOperation
                    }
                    reachbackPartition.copy(
                        data = data
                    )
                } else {
                    null
                }

            val sed15keV = readSed15keVData()?.toSed15keVData()
            if (sed15keV == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because sed15keV is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val miscellaneousInternalData =
                readMiscellaneousInternalData()?.toMiscellaneousInternalData()
            if (miscellaneousInternalData == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because miscellaneousInternal is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val logSettings = readLogSettingsData()?.toLogSettingsData()
            if (logSettings == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because logSettings is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            // Custom messages are read by option index 0 to 4 and kept as the low-rate, high-rate,
            // danger-rate, dose-high and dose-danger messages, in that order. If any option is
            // missing, the clone fails.
            val lowRateCustomMessage =
                readCustomMessage(0)
                    ?.toCustomMessage()
            if (lowRateCustomMessage == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because lowCustomMessage is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val highRateCustomMessage =
                readCustomMessage(1)
                    ?.toCustomMessage()
            if (highRateCustomMessage == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because highCustomMessage is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val dangerRateCustomMessage =
                readCustomMessage(2)
                    ?.toCustomMessage()
            if (dangerRateCustomMessage == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because dangerCustomMessage is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val doseHighCustomMessage =
                readCustomMessage(3)
                    ?.toCustomMessage()
            if (doseHighCustomMessage == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because doseHighCustomMessage is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }
            val doseDangerCustomMessage =
                readCustomMessage(4)
                    ?.toCustomMessage()
            if (doseDangerCustomMessage == null) {
                if (isDebug()) {
                    log("Could not proceed to cloning because doseDangerCustomMessage is NULL")
                }
                completion(false)
                return@StreamingPrioritizedOperation
            }

            // The elvis operator lets a substituted default partition win over the one that was
            // read, so enabled partitions, and disabled ones that still hold data, are cloned
            // exactly as read.
            val clonedData = BatchSetupClonedData(
                behavior = behavior,
                sedPrdAlgo = sedPrdAlgo,
                operatingThresholds = operatingThresholds,
                hmi = hmi,
                supervision = defaultSupervision ?: supervisionPartition,
                reachback = defaultReachback ?: reachbackPartition,
                sed15keV = sed15keV,
                logSettings = logSettings,
                miscellaneousInternal = miscellaneousInternalData,
                lowCustomMessage = lowRateCustomMessage,
                highCustomMessage = highRateCustomMessage,
                dangerCustomMessage = dangerRateCustomMessage,
                doseHighCustomMessage = doseHighCustomMessage,
                doseDangerCustomMessage = doseDangerCustomMessage
            )
            if (isDebug()) {
                log("Successfully cloned the data for batch setup = $clonedData")
            }
            // Only the success path writes the module-level batchSetupClonedData, and it does so
            // before completion(true) is called.
            batchSetupClonedData = clonedData
            completion(true)
        }
    )
}

/**
 * Verify pin code against the one stored in the HMI parameters
 */
fun verifyPinCode(value: Int, completion: (Boolean?) -> Unit) {
    // Completion receives null when the HMI parameters cannot be read or converted, true on a
    // match and false otherwise. Callers must therefore treat null as unknown rather than as a
    // wrong pin.
    val id = UUID.randomUUID().toString()
    val operation = suspend operation@{
        if (isDebug) log("Verifying pin code, value=$value")

        val hmi = readHmi()?.toHmiParams()
        if (hmi == null) {
            if (isDebug) log("Could not proceed to verification of pin code because hmi is NULL")
            completion(null)
            return@operation
        }

        // value.toUInt() reinterprets the Int bit pattern, so a negative entry such as -1 becomes
        // 4294967295 and is compared as that unsigned value.
        val isMatchedPin = hmi.security.pinCode == value.toUInt()

        if (isDebug) {
            when {
                isMatchedPin -> log("Entered pin code is correct")
                else         -> log("Entered pin code does NOT match")
            }
        }

        completion(isMatchedPin)
    }
    registerStreamingPrioritizedOperation(StreamingPrioritizedOperation(id, operation))
}

/**
 * Fetch all events
 */
@Suppress("NAME_SHADOWING")
fun fetchAllEvents(
    context: Context,
    onProgress: ((Pair<Int, List<EventDescriptionLite>>) -> Unit)? = null,
    shouldCancel: () -> Boolean = { false },
    completion: (List<EventDescriptionLite>?) -> Unit
) {
    // Pages backward through the device event log, collecting EventDescriptionLite entries until
    // the remaining count reaches zero, then passes the list to completion sorted by id, newest
    // first. After every chunk, onProgress receives a percentage and a sorted snapshot.
    // shouldCancel is polled before the first chunk and after each one, and cancellation reports
    // null. A missing connection address or event summary also reports null.
    val id = UUID.randomUUID().toString()
    val operation = suspend operation@{
        if (isDebug) log("Fetching all events")

        val prd = connectedPrdPeripheral()
        val address = prd?.address

        if (address == null) {
            if (isDebug) log("Could not proceed to fetching all events because address is NULL")
            completion(null)
            return@operation
        }

        // The per-address info record is passed to the watchdog that may run between chunks.
        val info = PrdUtils.getOrCreatePrdInfo(address)

        val eventsSummary = readMeasurement(EventSummary())
        if (eventsSummary == null) {
            if (isDebug) log("Could not proceed to fetching all events because event summary is NULL")
            completion(null)
            return@operation
        }

        // The count to fetch is the smaller of the stored and maximum counts; for example,
        // eventsCount 150 with maxEventsCount 400 gives 150. When it is 0 the loop never runs and
        // completion receives an empty list.
        var total = min(eventsSummary.maxEventsCount.toInt(), eventsSummary.eventsCount.toInt())
        var items = mutableListOf<EventDescriptionLite>()

        if (shouldCancel()) {
            if (isDebug) log("Could not proceed to fetching all events because it is cancelled")
            completion(null)
            return@operation
        }

        if (isDebug) log("Number of events to fetch = $total")

        while (total > 0) {
            if (isDebug) log("Remaining events = $total")

            // Each request ends at the current remaining count, so the window moves toward older
            // entries as total shrinks: first 150, then 150 minus the size of the first chunk, and
            // so on.
            readMeasurement(EventDescriptionList.createFromEndIndex(total))?.let {
                // Entries with id 0 are dropped, so they never count toward progress; a chunk left
                // empty still moves `total` down by one.
                val chunk = it.listOfEventDescription
                    .filter { it.id != 0 }
                    .sortedByDescending { it.id }

                items.addAll(chunk)

                // Deduplicating after every chunk keeps overlapping windows from inflating items,
                // which drives the progress figure; distinctBy keeps the first copy it sees.
                items = items.distinctBy { it.id }.toMutableList()

                total -= maxOf(chunk.size, 1)
            } ?: run {
                if (isDebug) {
                    log("Unable to fetch all events because event description list is NULL")
                    log("Variable remaining will be subtracted by 1")
                    log("Updated remaining variable will be remaining - 1 = ${total - 1}")
                }

                // A failed chunk read is skipped rather than retried, so each failure loses at
                // most one position and the loop still terminates.
                total -= 1
            }

            // Progress uses the same denominator as the initial total: with 150 to fetch and 30
            // distinct items it is 30/150*100 = 20. The outer min caps it at 100. The loop runs
            // only when that denominator is positive, so it is never zero here.
            val progress = min(
                ((items.size.toFloat() / min(eventsSummary.maxEventsCount.toInt(), eventsSummary.eventsCount.toInt())) * 100).roundToInt(), 100
            )
            if (isDebug) { log("Fetching all events ${progress}% ...") }
            onProgress?.invoke(progress to items.sortedByDescending { it.id })

            if (shouldCancel()) {
                if (isDebug) log("Fetching all events is cancelled")
                completion(null)
                return@operation
            }

            // When 1.5 s or more has passed since the last dose read, the watchdog runs between
            // chunks, then isRunningWatchdog is cleared.
            if (System.currentTimeMillis() - lastDoseRead >= 1500) {
                runWatchdog(context, info)
                isRunningWatchdog = false
            }
        }

        // items is already distinct after every chunk, so this final pass mainly fixes the
        // newest-first order of the list given to completion.
        val sortedItems = items.distinctBy { it.id }.sortedByDescending { it.id }

        if (isDebug) {
            log("Successfully fetched all events, size=${sortedItems.size}")
            log("First event = ${sortedItems.firstOrNull()}")
            log("Last event = ${sortedItems.lastOrNull()}")
        }

        completion(sortedItems)
        log("fetchAllEvents finished")
    }
    registerStreamingPrioritizedOperation(StreamingPrioritizedOperation(id, operation))
}

/**
 * Fetch display unit of measure
 *
 * Fetch display unit of measure, according to HMI parameter
 */
fun fetchDisplayUnitOfMeasure(completion: (DoseMeasureUnit?) -> Unit) {
    // Completion receives the display unit from the HMI parameters, or null when they cannot be
    // read or converted.
    val id = UUID.randomUUID().toString()
    val operation = suspend operation@{
        if (isDebug) log("Fetching display unit of measure")

        val unit = readHmi()?.toHmiParams()

        if (isDebug && unit == null) {
            log("Could not return display unit of measure because HMI is NULL")
        }

        completion(unit?.display?.unit)
    }
    registerStreamingPrioritizedOperation(StreamingPrioritizedOperation(id, operation))
}

//region Reachback

// Reads the about data and the reachback partition and reports them as reachback data
fun fetchReachbackData(completion: (ReachbackData?) -> Unit) {
    // Produces reachback data only when both the about data and the reachback partition are read
    // successfully; either failure reports null.
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString(),
        {
            if (isDebug()) log("Fetching reachback data")
            val aboutBytes = readAboutSettings()
            val aboutData = aboutBytes?.toAboutData()
            if (aboutData == null) {
                if (isDebug()) log("Unable to fetch reachback data because about data is NULL")
                completion(null)
                return@StreamingPrioritizedOperation
            }

            val reachbackPartition = readUserReachbackPartition().first
            if (reachbackPartition == null) {
                if (isDebug()) log("Unable to fetch reachback data because reachback psartition is NULL")
                completion(null)
                return@StreamingPrioritizedOperation
            }

            var radRespondEnabled = false
            var emailAddresses = emptyList<String>()
            var phoneNumbers = emptyList<String>()
            // The partition payload is decompressed and parsed whether or not the partition is
            // enabled. Any exception leaves the defaults set above, and the result then reports
            // RadResponder off with no email addresses or phone numbers.
            try {
                val reachbackJson = reachbackPartition.gzipData.decompressGzipBytes()
                val reachbackInfo = JSONObject(reachbackJson).toUserAreaReachbackInfo()
                radRespondEnabled = reachbackInfo.isRadResponderEnabled
                emailAddresses = reachbackInfo.emailAddresses
                phoneNumbers = reachbackInfo.phoneNumbers
            } catch (ex: Throwable) {

            }

            // The serial number text comes from the device section of the about data read at the
            // start.
            val reachbackData = ReachbackData(
                serialNumber = aboutData.device.serialNumberText(),
                isRadResponderEnabled = radRespondEnabled,
                emails = emailAddresses,
                mobilePhoneNumbers = phoneNumbers
            )

            if (isDebug()) log("Successfully fetched reachback data=$reachbackData")
            completion(reachbackData)
        }
    )

    registerStreamingPrioritizedOperation(operation)
}

//endregion
//region Supervision

fun fetchSupervisionData(completion: (String?) -> Unit) {
    // Completion receives null when the partition cannot be read or fails its checksum. Otherwise
    // it receives a JSON string: either the default disabled supervision or the decompressed
    // partition contents.
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString(),
        {
            if (isDebug()) log("Fetching supervision data")
            val partition = readUserSupervisionPartition().first
            if (partition == null) {
                if (isDebug()) log("Could not proceed to fetching supervision because the partition is NULL")
                completion(null)
                return@StreamingPrioritizedOperation
            }

            val supervisionJson = partition.isEnabled.let {
                // When supervision is disabled, report the default disabled values
                if (!it)
                    NoneSupervisionInfo().toJsonString()

                else
                    partition.gzipData.decompressGzipBytes()
            }

            completion(supervisionJson)
        }
    )

    registerStreamingPrioritizedOperation(operation)
}

//endregion
//region Refresh reachback

fun refreshUserReachbackData(completion: () -> Unit) {
    // Updates the cached RadResponder flag and reachback info for the connected device. completion
    // takes no result and is called on every path, including when no device is connected or the
    // partition read fails; in those cases the cached values are left untouched.
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString(),
        {
            val deviceAddress = connectedPrdPeripheral()?.address
            if (deviceAddress == null) {
                completion()
                return@StreamingPrioritizedOperation
            }

            val prdInfo = PrdUtils.getOrCreatePrdInfo(deviceAddress)

            val reachbackPartition = readUserReachbackPartition().first
            reachbackPartition?.let { partition ->
                // Disabled, empty or unreadable partitions leave RadResponder reachback disabled
                var radResponderEnabled = false
                if (partition.isEnabled) {
                    partition.gzipData.decompressGzipBytes()?.let { reachbackJson ->
                        radResponderEnabled = try {
                            // The info field is assigned only after parsing succeeds, so a parse
                            // failure keeps the previously cached info while the flag is set to
                            // false.
                            prdInfo.userAreaReachbackInfo = JSONObject(reachbackJson).toUserAreaReachbackInfo()
                            prdInfo.userAreaReachbackInfo.isRadResponderEnabled
                        } catch (ex: Throwable) {
                            false
                        }
                    }
                }
                prdInfo.radResponderReachbackIsEnabled = radResponderEnabled
            }

            completion()
        }
    )

    registerStreamingPrioritizedOperation(operation)
}

//endregion
//region Read all

suspend fun readTimeoutInfo(): Boolean {
    // Reports only whether a timeout info response was received and extracted; the payload itself
    // is discarded.
    if (isDebug()) log("Reading timeout info")

    val result = retryReading { read(PrdCommand.TIMEOUT_INFO.id) }
        ?.let { extractSettingsReadResponseData(it, PrdCommand.TIMEOUT_INFO.id) }

    if (isDebug()) log("Finished reading timeout info")

    return result != null
}

/**
 * Loads HMI, about, reachback, supervision and user command data into the per-device info record.
 * Each read is independent, so a failed one leaves its fields unchanged and the next read still
 * runs. Returns true on every path, including when no device is connected, so the result does not
 * signal read failures.
 */
suspend fun readAll(context: Context): Boolean {
    if (isDebug()) log("readAll")

    val connectedDeviceAddress = connectedPrdPeripheral()?.address ?: return true
    val prdInfo = PrdUtils.getOrCreatePrdInfo(connectedDeviceAddress)

    // Setting this before the about read means the serial stays marked valid when the about data
    // cannot be read.
    prdInfo.isValidSerial = true

    readParameter(HmiParams())?.let {
        prdInfo.unit = it.display.unit
        prdInfo.hmiParams = it
        setHmiBytes(it.toByteArray())
    }

    readParameter(AboutData())?.let { aboutData ->
        prdInfo.about = aboutData

        val serialNumber = aboutData.device.serialNumberText()
        val softwareVersion = aboutData.softwareVersionText()
        // The pattern accepts one or more hexadecimal characters only: "00A1f" passes, while an
        // empty string or a string with a space fails.
        prdInfo.isValidSerial = serialNumber matches "^[0-9a-fA-F]+$".toRegex()
        log("readAll serialNumber=$serialNumber, isValidSerial=${prdInfo.isValidSerial}, softwareVersion=$softwareVersion(${aboutData.softwareVersion})")

        // prdSerialNumber and setAboutBytes are called only when the about data was read and
        // converted.
        prdSerialNumber(serialNumber)
        setAboutBytes(convertToBytes(aboutData))
    }

    readUserReachbackPartition().first?.let { reachbackPartition ->
        // Disabled, empty or unreadable partitions leave RadResponder reachback disabled
        var radResponderEnabled = false
        if (reachbackPartition.isEnabled) {
            reachbackPartition.gzipData.decompressGzipBytes()?.let { reachbackJson ->
                radResponderEnabled = try {
                    prdInfo.userAreaReachbackInfo = JSONObject(reachbackJson).toUserAreaReachbackInfo()
                    prdInfo.userAreaReachbackInfo.isRadResponderEnabled
                } catch (ex: Throwable) {
                    false
                }
            }
        }
        prdInfo.radResponderReachbackIsEnabled = radResponderEnabled
    }

    // supervisionJson is cleared first, so a disabled partition, a failed decompression or invalid
    // JSON all leave it null. An unreadable partition skips the whole block and keeps the old
    // value.
    readUserSupervisionPartition().first?.let { supervisionPartition ->
        prdInfo.supervisionJson = null
        if (supervisionPartition.isEnabled) {
            prdInfo.supervisionJson = supervisionPartition.gzipData.decompressGzipBytes()?.let {
                try {
                    JSONObject(it)
                } catch (ex: Throwable) {
                    null
                }
            }
        }
    }

    // Null when the user command could not be read
    val isUserCommandDiscreetMode = readUserCommand()?.toUserCommand()?.let { userCommand ->
        userCommand.isUserCommandDiscreetModeEnabled
    }
    isDiscreetModeEnabled(isUserCommandDiscreetMode)

    return true
}

//endregion

// Readers for about settings, device behavior, sed prd algorithm, date and time,
// operating threshold and HMI, each of which retries a read and extracts the payload.
suspend fun readAboutSettings(): ByteArray? {
	// About settings use the measurement response extractor, unlike the behavior, algorithm,
	// threshold and HMI groups, which use extractSettingsReadResponseData. A null from
	// retryReading or from extraction returns null.
	if (isDebug()) log("Reading about settings")

	val result = retryReading {
		read(PrdCommand.ABOUT_SETTINGS.id)
	}?.let { bytes ->
		extractMeasurementReadResponseData(bytes, PrdCommand.ABOUT_SETTINGS.id)
	}

	if (isDebug()) log("Finished reading about settings")
	return result
}

suspend fun readDeviceBehavior(): ByteArray? {
	// Returns the extracted settings payload, or null when retryReading gives null or extraction
	// fails; cloning converts it with toDeviceBehavior.
	if (isDebug()) log("Reading device behavior")

	val result = retryReading {
		read(PrdCommand.BEHAVIOR.id)
	}?.let { bytes ->
		extractSettingsReadResponseData(bytes, PrdCommand.BEHAVIOR.id)
	}

	if (isDebug()) log("Finished reading device behavior")
	return result
}

suspend fun readSedPrdAlgorithm(): ByteArray? {
	// Uses the same settings extraction as the behavior read; cloning converts the result with
	// toSedPrdAlgoParams.
	if (isDebug()) log("Reading sed prd algorithm")

	val result = retryReading {
		read(PrdCommand.SED_PRD.id)
	}?.let { bytes ->
		extractSettingsReadResponseData(bytes, PrdCommand.SED_PRD.id)
	}

	if (isDebug()) log("Finished reading sed prd algorithm")
	return result
}

suspend fun readDateAndTime(): ByteArray? {
	// Date and time, like the about settings, go through the measurement extractor.
	if (isDebug()) log("Reading date and time")

	val result = retryReading {
		read(PrdCommand.DATE_TIME.id)
	}?.let { bytes ->
		extractMeasurementReadResponseData(bytes, PrdCommand.DATE_TIME.id)
	}

	if (isDebug()) log("Finished reading date and time")
	return result
}

suspend fun readOperatingThreshold(): ByteArray? {
	// Uses settings extraction; cloning converts the result with toOperationThresholds.
	if (isDebug()) log("Reading operating threshold")

	val result = retryReading {
		read(PrdCommand.OPERATING_THRESHOLD.id)
	}?.let { bytes ->
		extractSettingsReadResponseData(bytes, PrdCommand.OPERATING_THRESHOLD.id)
	}

	if (isDebug()) log("Finished reading operating threshold")
	return result
}

suspend fun readHmi(): ByteArray? {
	// Cloning, pin verification and the display-unit fetch each call this and go to the device
	// again, because nothing here caches the bytes.
	if (isDebug()) log("Reading hmi")

	val result = retryReading {
		read(PrdCommand.HMI.id)
	}?.let { bytes ->
		extractSettingsReadResponseData(bytes, PrdCommand.HMI.id)
	}

	if (isDebug()) log("Finished reading hmi")
	return result
}

suspend fun readInternalRam(): ByteArray? {
    // Uses the plain read with the measurement extractor and returns the payload unparsed, or null
    // on failure.
    if (isDebug) log("Reading internal ram")

    val incomingBuffer = retryReading {
        read(PrdCommand.INTERNAL_PARAM.id)
    }

    val internalRam = incomingBuffer?.let {
        extractMeasurementReadResponseData(it, PrdCommand.INTERNAL_PARAM.id)
    }

    if (isDebug) log("Finished reading internal ram")

    return internalRam
}

suspend fun readUserMemoryMappingVersionPartition(): ByteArray? {
    if (isDebug) log("Reading user memory mapping version partition")

    // Requests a single byte at user area index 0 and returns the extracted response unparsed,
    // unlike readUserAreaPartition, which converts each response with toUserStorageDump.
    val partitionIndex = 0

    val userStorageDump = UserStorageDump(size = 1u, start = partitionIndex.toUShort())

    if (isDebug) log("Data to send = [${userStorageDump.toByteArray().joinToString(", ")}]")

    val incomingBuffer = retryReading {
        read(PrdCommand.USER_AREA_DUMP.id, userStorageDump.toByteArray())
    }

    val mappingVersionPartition = incomingBuffer?.let {
        extractSettingsReadResponseData(it, PrdCommand.USER_AREA_DUMP.id)
    }

    if (isDebug) log("Finished reading user memory mapping version partition")

    return mappingVersionPartition
}

/**
 * The partition readers differ only in start index and length limit: reachback starts at 1000 with
 * limit 1000, settings at 1 with limit 199, and supervision at 200 with limit 800. The Boolean is
 * true only when the data was dumped but failed the checksum.
 */
suspend fun readUserReachbackPartition(): Pair<UserAreaPartition?, Boolean> =
    readUserAreaPartition("user reachback partition", 1000, 1000)

/**
 * This partition's limit of 199 means any total length of 199 or more is not dumped.
 */
suspend fun readUserSettingsPartition(): Pair<UserAreaPartition?, Boolean> =
    readUserAreaPartition("user settings partition", 1, 199)

suspend fun readUserSupervisionPartition(): Pair<UserAreaPartition?, Boolean> =
    readUserAreaPartition("user supervision partition", 200, 800)

/**
 * Reads one user area partition in two phases. A 3-byte header read at readBeginIndex gives the
 * enabled flag and the compressed size. If the partition is enabled and its total length is under
 * partitionLength, the whole partition from readBeginIndex is dumped in chunks and accepted only
 * when its last byte equals the checksum. Results: (null, false) when the header is unreadable,
 * (partition without data, false) when no dump is needed, (null, true) on a checksum mismatch, and
 * (partition with data, false) on success.
 */
@OptIn(ExperimentalUnsignedTypes::class)
private suspend fun readUserAreaPartition(
    partitionDescription: String,
    readBeginIndex: Int,
    partitionLength: Int,
): Pair<UserAreaPartition?, Boolean> {
    if (isDebug())
        log("Reading $partitionDescription")

    // ----1st check: check for isEnabled and length of partition----
    val userStorageDump = UserStorageDump(3.toUShort(), readBeginIndex.toUShort())

    if (isDebug())
        log("Data to send = [${userStorageDump.toByteArray().joinToString(", ")}]")

    val value = retryReading {
        read(PrdCommand.USER_AREA_DUMP.id, userStorageDump.toByteArray())
    } ?.let { extractSettingsReadResponseData(it, PrdCommand.USER_AREA_DUMP.id) } ?.toUserStorageDump()

    if (value == null) {
        if (isDebug())
            log("Finished reading $partitionDescription")
        return Pair(null, false)
    }

    // The first header byte is the enabled flag, and only a positive value counts; bytes above
    // 127, which are negative as Kotlin bytes, read as disabled.
    val isEnabled = value.data.isNotEmpty() && value.data[0] > 0

    if (isDebug()) {
        log("Partition for $partitionDescription isEnabled ? : $isEnabled")
        log("Result dump = $value")
    }

    val compressedSize: UShort? =
        if (value.data.size > 1) {
            val bytesCopy = value.data.copyOfRange(1, value.data.size)
            if (isDebug())
                log("bytesCopy = [${bytesCopy.joinToString(", ")}]")
            // The bytes after the flag are zero-padded to four, read little-endian and cut to 16
            // bits. For example, header [1, 0x20, 0x01] gives [0x20, 0x01, 0, 0] = 288. copyOf(4)
            // drops any bytes beyond four.
            ByteBuffer.wrap(bytesCopy.copyOf(4)).order(ByteOrder.LITTLE_ENDIAN).int.toShort().toUShort()
        } else
            null

    if (compressedSize == null) {
        if (isDebug())
            log("Finished reading $partitionDescription")
        return Pair(UserAreaPartition(isEnabled), false)
    }

    // Continuing the example, totalToRead is 292. For supervision (limit 800) the dump runs; for
    // settings (limit 199) it is skipped and the partition is returned without data. A disabled
    // partition is never dumped.
    val totalToRead = compressedSize.toInt() + 4
    if (!(isEnabled && totalToRead > 0 && totalToRead < partitionLength)) {
        if (isDebug()) {
            log("The $partitionDescription is NOT needed to be read")
            log("Finished reading $partitionDescription")
        }
        return Pair(UserAreaPartition(isEnabled), false)
    } else {
        if (isDebug())
            log("The $partitionDescription is NEEDED to be read")
    }

    // --- DUMP ---
    var dumpValue = byteArrayOf()
    // The chunk size caps each request: 292 bytes are read as 64, 64, 64, 64 and 36, at offsets
    // readBeginIndex+0, +64, +128, +192 and +256.
    val amountDataPerSingleRequest = 64
    var lengthRead = 0

    while (true) {
        var bytesToRead = totalToRead - lengthRead

        if (isDebug()) {
            log("length to read = $bytesToRead")
            log("chunk size = $amountDataPerSingleRequest")
        }

        if (bytesToRead > amountDataPerSingleRequest)
            bytesToRead = amountDataPerSingleRequest

        if (isDebug())
            log("length to read = ${bytesToRead}")

        // Offsets start at readBeginIndex itself, so the header bytes read earlier are also part
        // of dumpValue.
        val storageDump = UserStorageDump(bytesToRead.toUShort(), (readBeginIndex + lengthRead).toUShort())

        if (isDebug()) {
            log("chunkDump.data = [${storageDump.data.joinToString(", ")}]")
        }

        val chunkBytes = retryReading {
            read(PrdCommand.USER_AREA_DUMP.id, storageDump.toByteArray())
        }
        if (isDebug())
            log("chunkBytes = [${chunkBytes?.joinToString(", ")}]")

        val chunkBytesOutput = chunkBytes?.let { extractSettingsReadResponseData(it, PrdCommand.USER_AREA_DUMP.id) }

        if (isDebug())
            log("chunkBytesOutput = [${chunkBytesOutput?.joinToString(", ")}]")
        val value1 = chunkBytesOutput?.toUserStorageDump()
        val isOk = value1 != null

        // lengthRead advances by the count that was requested, not by the size of the data that
        // came back.
        if (null != value1) {
            dumpValue += value1.data
            lengthRead += bytesToRead
        }
        if (isDebug()) {
            log("lengthRead = $lengthRead")
        }
        // A failed chunk ends the loop early, and whatever was collected still goes to the
        // checksum check below.
        if (lengthRead >= totalToRead || !isOk)
            break
    }

    /* --- END DUMP --- */

    val partitionData = UserAreaPartition(isEnabled, dumpValue)

    if (isDebug()) {
        log("Partition data = [${dumpValue.joinToString(", ")}]")
    }

    // The checksum is computed over partitionData.gzipData(), and the reference value is the final
    // dumped byte; an empty dump yields null and fails the check.
    val expectedChecksum = userAreaObjectChecksum(partitionData.gzipData())
    val gotChecksum = dumpValue.lastOrNull()

    // CHECKSUM CHECK
    if (gotChecksum == null || expectedChecksum != gotChecksum) {
        if (isDebug()) {
            log("Expected checksum (${expectedChecksum.toInt()}) is NOT the same with the actual checksum ($gotChecksum)")
            log("Finished reading $partitionDescription")
        }
        // The true flag lets callers tell a checksum mismatch apart from an unreadable header,
        // which returns false.
        return Pair(null, true)
    }

    /* ---- SUCCESFULLY DUMP JSON COMPRESS RAW BYTES OF PARTITION ---- */
    if (isDebug()) {
        log("Expected checksum (${expectedChecksum.toInt()}) is the SAME with the actual checksum ($gotChecksum)")
        log("Json string from partition data = ${partitionData.gzipData().decompressGzipBytes()}")
        log("Finished reading $partitionDescription")
    }
    return Pair(partitionData, false)
}

/**
 * Sends the option as a one-byte argument with read2 and extracts the payload with the measurement
 * extractor; cloning reads options 0 to 4. Returns null when the read or the extraction fails.
 */
suspend fun readCustomMessage(option: Int): ByteArray? {
    if (isDebug()) {
        log("Reading custom message option=$option")
    }
    val ret = retryReading {
        read2(PrdCommand.CUSTOM_MESSAGE.id, byteArrayOf(option.toByte()))
    } ?.let { extractMeasurementReadResponseData(it, PrdCommand.CUSTOM_MESSAGE.id) }
    if (isDebug()) {
        log("Finished custom message option=$option")
    }
    return ret
}

/**
 * Compares the device event summary with the cached event indices and, when the last index has
 * moved, updates the cursor and calls PrdUtils.getLatestEvents. Returns silently when the summary
 * cannot be read; otherwise eventSummary is replaced with the new summary.
 */
suspend fun readLatestEventSummary(context: Context, prdInfo: PrdAllInfo) {
    val latestEventSummary = readMeasurement(EventSummary()) ?: return

    if (isDebug()) {
        log("events summary lastAcknowledgedEventID=${latestEventSummary.lastAcknowledgedEventID}" +
                ", eventsCount=${latestEventSummary.eventsCount}" +
                ", lastEventID=${latestEventSummary.lastEventID}" +
                ", lastEventIndex=${latestEventSummary.lastEventIndex}" +
                ", notAcknowledgedEventCount=${latestEventSummary.notAcknowledgedEventCount}" +
                ", maxEventsCount=${latestEventSummary.maxEventsCount}")
        log("events summary cache data prevLastEventIndex=${prdInfo.prevLastEventIndex}" +
                ", startEventHistoryIndex=${prdInfo.startEventHistoryIndex}" +
                ", remainingEventHistoryIndex=${prdInfo.remainingEventHistoryIndex}")
    }

    val lastEventIndex = latestEventSummary.lastEventIndex

    //validate cache data, reset cache if inconsistent with latest event summary
    if (prdInfo.remainingEventHistoryIndex > lastEventIndex
        || prdInfo.prevLastEventIndex > lastEventIndex
        || prdInfo.startEventHistoryIndex > lastEventIndex) {
        // After this reset prev is 0, so the branch below runs unless lastEventIndex is also 0.
        prdInfo.prevLastEventIndex = 0
        prdInfo.startEventHistoryIndex = 0
        prdInfo.remainingEventHistoryIndex = -1
    }

    if (prdInfo.prevLastEventIndex != lastEventIndex) {
        val diff = lastEventIndex - prdInfo.prevLastEventIndex
        // Worked example: prev 10 and last 15 give diff 5 and start 15 - 5 = 10, the old last
        // index. After a reset (prev 0), last 15 gives start 14. In both cases remaining and prev
        // become 15.
        prdInfo.startEventHistoryIndex = if (prdInfo.prevLastEventIndex > 0) {
            lastEventIndex - diff
        } else {
            lastEventIndex - 1
        }
        prdInfo.remainingEventHistoryIndex = lastEventIndex
        prdInfo.prevLastEventIndex = lastEventIndex

        PrdUtils.getLatestEvents(context)
    }

    prdInfo.eventSummary = latestEventSummary
}

/**
 * Fetches the events added since the cached last index, including across the 400-entry wrap, and
 * notifies listeners with them. The cursor advances only when the number of events fetched matches
 * the index difference.
 */
suspend fun readLastEventSummary(context: Context, prdInfo: PrdAllInfo) {
    val latestEventSummary = readMeasurement(EventSummary()) ?: return

    val initAlarmRead = initialAlarmRead(context)

    if (isDebug()) {
        log("events summary lastAcknowledgedEventID=${latestEventSummary.lastAcknowledgedEventID}" +
                ", eventsCount=${latestEventSummary.eventsCount}" +
                ", lastEventID=${latestEventSummary.lastEventID}" +
                ", lastEventIndex=${latestEventSummary.lastEventIndex}" +
                ", notAcknowledgedEventCount=${latestEventSummary.notAcknowledgedEventCount}" +
                ", maxEventsCount=${latestEventSummary.maxEventsCount}")
        log("events summary cache data prevLastEventIndex=${prdInfo.prevLastEventIndex}" +
                ", startEventHistoryIndex=${prdInfo.startEventHistoryIndex}" +
                ", remainingEventHistoryIndex=${prdInfo.remainingEventHistoryIndex}" +
                ", initialAlarmRead=$initAlarmRead")
    }

    // on the initial read only the last events are fetched, wrapping around the 400-entry ring buffer
    val storedPrevLastEventIndex = if (initAlarmRead) {
        (latestEventSummary.lastEventIndex - 2).let { if (it >= 0) it else it + 400 }
    } else {
        prdInfo.prevLastEventIndex
    }

    val storedStartEventHistoryIndex = prdInfo.startEventHistoryIndex
    val storedRemainingEventHistoryIndex = prdInfo.remainingEventHistoryIndex

    val lastEventIndex = latestEventSummary.lastEventIndex

    // This counts new entries with wrap-around: prev 398 and last 3 give 3 - 398 + 400 = 5. On an
    // initial read with last 1, prev becomes 1 - 2 + 400 = 399 and the count is 2.
    val numberOfEventsRead = (lastEventIndex - storedPrevLastEventIndex).let {
        if (storedPrevLastEventIndex <= lastEventIndex) it else it + 400
    }
    // On a wrap the range is split into a request up to index 399 and a second one from -1 to
    // lastEventIndex, and the two lists are joined.
    val events = if (storedPrevLastEventIndex > lastEventIndex) { //check condition with roll-over case
        PrdUtils.getEventsByIndex(storedPrevLastEventIndex, 399)
    } else {
        PrdUtils.getEventsByIndex(storedPrevLastEventIndex, lastEventIndex)
    }.toMutableList()
    if (storedPrevLastEventIndex > lastEventIndex) {
        events += PrdUtils.getEventsByIndex(-1, lastEventIndex)
    }

    // A count mismatch writes back the values captured before the fetch. On an initial read, the
    // restored prev is the computed last-minus-2 value, not the cached one.
    if (events.size != numberOfEventsRead) {
        prdInfo.prevLastEventIndex = storedPrevLastEventIndex
        prdInfo.startEventHistoryIndex = storedStartEventHistoryIndex
        prdInfo.remainingEventHistoryIndex = storedRemainingEventHistoryIndex
    } else {
        // On success prev and remaining become the new last index and the summary is stored;
        // startEventHistoryIndex keeps its captured value.
        prdInfo.prevLastEventIndex = latestEventSummary.lastEventIndex
        prdInfo.remainingEventHistoryIndex = latestEventSummary.lastEventIndex
        prdInfo.prevLastEventIndex = latestEventSummary.lastEventIndex
        prdInfo.eventSummary = latestEventSummary
    }

    // Listeners are notified and the initial-alarm flag is cleared whenever any events came back,
    // even when the count check above failed.
    if (events.isNotEmpty()) {
        setInitialAlarmRead(context, false)  // false = Events already read
        notifyEventsHistoryLoaded(context, events)
    }
}

/**
 * Fetches the events added since the cached last index through
 * PrdUtils.getEventsFromLastTimestamp. The cursor is advanced first and rolled back, together with
 * lastEventTimestamp, if the returned count differs from the expected one. Returns early when the
 * summary cannot be read.
 */
@Throws(ParseException::class)
suspend fun readAllEventsFromTimestamp(context: Context, prdInfo: PrdAllInfo) {
    val latestEventSummary = readMeasurement(EventSummary()) ?: return  //return immediately if null

    if (isDebug()) {
        log("events summary lastAcknowledgedEventID=${latestEventSummary.lastAcknowledgedEventID}" +
                ", eventsCount=${latestEventSummary.eventsCount}" +
                ", lastEventID=${latestEventSummary.lastEventID}" +
                ", lastEventIndex=${latestEventSummary.lastEventIndex}" +
                ", notAcknowledgedEventCount=${latestEventSummary.notAcknowledgedEventCount}" +
                ", maxEventsCount=${latestEventSummary.maxEventsCount}")
        log("events summary cache data prevLastEventIndex=${prdInfo.prevLastEventIndex}" +
                ", startEventHistoryIndex=${prdInfo.startEventHistoryIndex}" +
                ", remainingEventHistoryIndex=${prdInfo.remainingEventHistoryIndex}")
    }

    val storedPrevLastEventIndex = prdInfo.prevLastEventIndex
    val storedStartEventHistoryIndex = prdInfo.startEventHistoryIndex
    val storedRemainingEventHistoryIndex = prdInfo.remainingEventHistoryIndex
    val storedLastEventTimestamp = prdInfo.lastEventTimestamp

    val lastEventIndex = latestEventSummary.lastEventIndex
    // last index shifted past the 400-entry ring buffer when it rolled over
    val unrolledLastEventIndex = if (storedPrevLastEventIndex > lastEventIndex) lastEventIndex + 400 else lastEventIndex

    // With a wrap, prev 398 and last 3 give unrolled 403 and 5 events; without one, prev 10 and
    // last 15 give 5. Equal indices mean 0 events and no fetch.
    val numberOfEventsRead = if (storedPrevLastEventIndex == lastEventIndex) {
        0
    } else {
        unrolledLastEventIndex - storedPrevLastEventIndex
    }
    val readCount = if (storedPrevLastEventIndex == lastEventIndex) {
        0
    } else {
        // start becomes unrolled minus the count, which equals the previous last index (403 - 5 =
        // 398). The cursor is advanced before the fetch and restored below if the count does not
        // match.
        prdInfo.startEventHistoryIndex = unrolledLastEventIndex - numberOfEventsRead
        prdInfo.remainingEventHistoryIndex = lastEventIndex
        prdInfo.prevLastEventIndex = lastEventIndex
        PrdUtils.getEventsFromLastTimestamp(context, numberOfEventsRead)
    }
    // With no new events both counts are 0, so only the summary is stored.
    if (readCount != numberOfEventsRead) {
        prdInfo.prevLastEventIndex = storedPrevLastEventIndex
        prdInfo.startEventHistoryIndex = storedStartEventHistoryIndex
        prdInfo.remainingEventHistoryIndex = storedRemainingEventHistoryIndex
        prdInfo.lastEventTimestamp = storedLastEventTimestamp
    } else {
        prdInfo.eventSummary = latestEventSummary
    }
}

/**
 * Reads the dose records added since prevLastDoseRecordIndex, paging backward from the device's
 * last record index. It notifies listeners with the records sorted by id, newest first, and then
 * stores the summary. Indices here are unsigned.
 */
suspend fun readLatestDoseRecords(context: Context, prdInfo: PrdAllInfo) {
    val doseSummary = readMeasurement(DoseSummary()) ?: return

    log("doseSummary indexOfLastRecord=${doseSummary.indexOfLastRecord}, idOfLastRecord=${doseSummary.idOfLastRecord}, maxNumberOfRecords=${doseSummary.maxNumberOfRecords}, numberOfRecords=${doseSummary.numberOfRecords}")

    // stored index ahead of the device's last record? reset prev index
    if (prdInfo.prevLastDoseRecordIndex > doseSummary.indexOfLastRecord) {
        // Resetting to 0 keeps the unsigned subtraction below from underflowing; after this check,
        // prev is never above the last index.
        prdInfo.prevLastDoseRecordIndex = 0u
    }

    // if there are no new dose records then return
    if (prdInfo.prevLastDoseRecordIndex == doseSummary.indexOfLastRecord) {
        prdInfo.doseSummary = doseSummary
        return
    }

    // on the initial connection, limit the number of records we fetch
    val minIndex = if (isInitialConnection(context)) {
        // Example with last 50 and prev 40: on the initial connection minIndex is 50 - min(10, 2)
        // = 48; otherwise it is 50 - 10 = 40, which is prev.
        doseSummary.indexOfLastRecord.toInt().minus(
            minOf(
                (doseSummary.indexOfLastRecord - prdInfo.prevLastDoseRecordIndex).toInt(),
                2
            )
        )
    } else {
        doseSummary.indexOfLastRecord.toInt().minus((doseSummary.indexOfLastRecord - prdInfo.prevLastDoseRecordIndex).toInt())
    }

    log("doseSummary prevLastDoseRecordIndex=${prdInfo.prevLastDoseRecordIndex}, minIndex=$minIndex")

    val listOfDoseLogData = mutableListOf<DoseLogData>()

    var endIndex = doseSummary.indexOfLastRecord.toInt()
    // Each request ends at endIndex, which then drops by the number of records kept (at least
    // one). Starting from 50 with minIndex 48, at most two requests are made.
    while (endIndex > minIndex) {
        val doseDescriptionList = DoseDescriptionList.createFromEndIndex(endIndex)

        val allDoseLogData = readMeasurement(doseDescriptionList)

        if (allDoseLogData != null) {
            val result =
                allDoseLogData.listOfDoseLogData.filterNot { it.id == 0u }
                    .sortedByDescending { it.id }
            listOfDoseLogData.addAll(result)
            // Zero-id entries are dropped, and only the records that remain move the window down,
            // by at least one.
            endIndex -= maxOf(result.size, 1)
        } else {
            if (isDebug()) {
                log("Unable to fetch subset of all doses because dose description list is NULL")
                log("index info = [${doseDescriptionList.index.joinToString(", ")}]")
            }

            endIndex -= 1
        }
    }

    val datesSorted =
        listOfDoseLogData.distinctBy { it.id }.sortedByDescending { it.id }

    // The cursor advances to the last index even when some chunk reads failed, so records in a
    // failed window are not requested again on the next call.
    prdInfo.prevLastDoseRecordIndex = doseSummary.indexOfLastRecord

    if (datesSorted.isNotEmpty()) {
        // The initial flag is cleared and listeners are notified only when records came back.
        setRadResponderInitial(context, false)
        notifyDoseRecordHistoryLoaded(context, datesSorted)
    }

    prdInfo.doseSummary = doseSummary
}

/**
 * Uses read2 with the measurement extractor; the finish message is logged whether or not a payload
 * came back.
 */
suspend fun readUserCommand(): ByteArray? {
    if (isDebug()) {
        log("Reading user command")
    }
    return (retryReading { read2(PrdCommand.USER_COMMAND.id) })?.let { buffer ->
        extractMeasurementReadResponseData(
            buffer, PrdCommand.USER_COMMAND.id
        )
    }.also {
        if (isDebug()) {
            log("Finished reading user command")
        }
    }
}

/**
 * Uses the same read2 and measurement-extractor pair as the user command read, and returns null
 * when either step fails.
 */
suspend fun readRemoteControl(): ByteArray? {
    if (isDebug()) {
        log("Reading remote control")
    }
    return (retryReading { read2(PrdCommand.REMOTE_CONTROL.id) })?.let { buffer ->
        extractMeasurementReadResponseData(
            buffer,
            PrdCommand.REMOTE_CONTROL.id
        )
    }.also {
        if (isDebug()) {
            log("Finished remote control")
        }
    }
}

/**
 * Uses read with the settings extractor, the same pair as the other settings groups read during
 * cloning.
 */
suspend fun readLogSettingsData(): ByteArray? {
    if (isDebug()) {
        log("Reading Log Settings data")
    }
    return (retryReading { read(PrdCommand.LOGS.id) })?.let { buffer ->
        extractSettingsReadResponseData(buffer, PrdCommand.LOGS.id)
    }.also {
        if (isDebug()) {
            log("Finished Log Settings data")
        }
    }
}

/**
 * Uses read with the settings extractor; cloning converts the result with
 * toMiscellaneousInternalData.
 */
suspend fun readMiscellaneousInternalData(): ByteArray? {
    if (isDebug()) {
        log("Reading Miscellaneous Internal data")
    }
    return (retryReading { read(PrdCommand.MISCELLANEOUS_INTERNAL.id) })?.let { buffer ->
        extractSettingsReadResponseData(buffer, PrdCommand.MISCELLANEOUS_INTERNAL.id)
    }.also {
        if (isDebug()) {
            log("Finished Miscellaneous Internal data")
        }
    }
}
