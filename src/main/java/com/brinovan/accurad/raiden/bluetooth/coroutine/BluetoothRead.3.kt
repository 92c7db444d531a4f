package com.brinovan.accurad.raiden.bluetooth.coroutine

import android.content.Context
import com.brinovan.accurad.raiden.bluetooth.convertToBytes
import com.brinovan.accurad.raiden.models.datatransferobject.AboutData
import com.brinovan.accurad.raiden.models.datatransferobject.HmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.NoneSupervisionInfo
import com.brinovan.accurad.raiden.models.datatransferobject.PrdCommand
import com.brinovan.accurad.raiden.models.datatransferobject.ReachbackData
import com.brinovan.accurad.raiden.models.datatransferobject.isDiscreetModeEnabled as isUserCommandDiscreetModeEnabled
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raiden.models.datatransferobject.softwareVersionText
import com.brinovan.accurad.raiden.models.datatransferobject.toAboutData
import com.brinovan.accurad.raiden.models.datatransferobject.toByteArray
import com.brinovan.accurad.raiden.models.datatransferobject.toJsonString
import com.brinovan.accurad.raiden.models.datatransferobject.toUserAreaReachbackInfo
import com.brinovan.accurad.raiden.models.datatransferobject.toUserCommand
import com.brinovan.accurad.raiden.models.datatransferobject.decompressGzipBytes
import com.brinovan.accurad.raiden.shared.PrdUtils
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.util.UUID
import org.json.JSONObject

//region Reachback

// Reads the about data and the reachback partition and reports them as reachback data
fun fetchReachbackData(completion: (ReachbackData?) -> Unit) {
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString(),
        {
            if (isDebug()) log("Fetching reachback data")
            val aboutBytes = readAboutSettings()
            val aboutData = aboutBytes?.toAboutData()
            // Completion runs exactly once on every path; null means the about data or the
            // partition could not be read.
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
            // Any decompression or JSON failure keeps the defaults below, so the device is still
            // reported with reachback off and no contacts.
            try {
                val reachbackJson = reachbackPartition.gzipData.decompressGzipBytes()
                val reachbackInfo = JSONObject(reachbackJson).toUserAreaReachbackInfo()
                radRespondEnabled = reachbackInfo.isRadResponderEnabled
                emailAddresses = reachbackInfo.emailAddresses
                phoneNumbers = reachbackInfo.phoneNumbers
            } catch (ex: Throwable) {

            }

            val reachbackData = ReachbackData(
                serialNumber = aboutData.device.serialNumberText(),
                radRespondEnabled = radRespondEnabled,
                emailAddresses = emailAddresses,
                phoneNumbers = phoneNumbers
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

            // An enabled partition whose data fails to decompress reports null, just like a
            // missing partition.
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
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString(),
        {
            // Completion still runs with no connected device, so callers always get their
            // callback.
            val deviceAddress = connectedPrdPeripheral()?.address
            if (deviceAddress == null) {
                completion()
                return@StreamingPrioritizedOperation
            }

            val prdInfo = PrdUtils.getOrCreatePrdInfo(deviceAddress)

            // A missing partition leaves the stored radResponderReachbackIsEnabled flag as it was.
            val reachbackPartition = readUserReachbackPartition().first
            reachbackPartition?.let { partition ->
                // Disabled, empty or unreadable partitions leave RadResponder reachback disabled
                var radResponderEnabled = false
                if (partition.isEnabled) {
                    partition.gzipData.decompressGzipBytes()?.let { reachbackJson ->
                        radResponderEnabled = try {
                            // The info is stored before its flag is read, so a parse failure keeps
                            // the previously stored info.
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
    if (isDebug()) log("Reading timeout info")

    // The extracted response is only checked for presence, and true means both the read and the
    // extraction succeeded.
    val result = retryReading { read(PrdCommand.TIMEOUT_INFO.id) }
        ?.let { extractSettingsReadResponseData(it, PrdCommand.TIMEOUT_INFO.id) }

    if (isDebug()) log("Finished reading timeout info")

    return result != null
}

suspend fun readAll(context: Context): Boolean {
    if (isDebug()) log("readAll")

    // With no connected device this still returns true, and nothing is read or stored.
    val connectedDeviceAddress = connectedPrdPeripheral()?.address ?: return true
    val prdInfo = PrdUtils.getOrCreatePrdInfo(connectedDeviceAddress)

    // Set before the about read, so if that read fails the serial stays treated as valid.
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
        // Hex digits only, with at least one required: "00A1f" passes, while "" and "A1-2" fail.
        prdInfo.isValidSerial = serialNumber matches "^[0-9a-fA-F]+$".toRegex()
        log("readAll serialNumber=$serialNumber, isValidSerial=${prdInfo.isValidSerial}, softwareVersion=$softwareVersion(${aboutData.softwareVersion})")

        prdSerialNumber(serialNumber)
        setAboutBytes(aboutData.convertToBytes())
    }

    // A missing partition leaves the stored reachback info and flag unchanged.
    readUserReachbackPartition().first?.let { reachbackPartition ->
        // Disabled, empty or unreadable partitions leave RadResponder reachback disabled
        var radResponderEnabled = false
        if (reachbackPartition.isEnabled) {
            reachbackPartition.gzipData.decompressGzipBytes()?.let { reachbackJson ->
                radResponderEnabled = try {
                    // Assigned before the flag is read, so if the conversion throws, the earlier
                    // reachback info stays.
                    prdInfo.userAreaReachbackInfo = JSONObject(reachbackJson).toUserAreaReachbackInfo()
                    prdInfo.userAreaReachbackInfo.isRadResponderEnabled
                } catch (ex: Throwable) {
                    false
                }
            }
        }
        prdInfo.radResponderReachbackIsEnabled = radResponderEnabled
    }

    // A missing partition leaves the stored supervision JSON as it was.
    readUserSupervisionPartition().first?.let { supervisionPartition ->
        prdInfo.supervisionJson = null
        // The JSON was cleared above, so a disabled, undecompressable or unparsable partition ends
        // up as null.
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
    // Passed through even when null, i.e. when the user command could not be read or converted.
    isDiscreetModeEnabled(isUserCommandDiscreetMode)

    return true
}

//endregion
