package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.HmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.PrdCommand
import com.brinovan.accurad.raiden.models.datatransferobject.SedPrdAlgoParams
import com.brinovan.accurad.raiden.models.datatransferobject.UserAreaPartition
import com.brinovan.accurad.raiden.models.datatransferobject.UserAreaReachbackInfo
import com.brinovan.accurad.raiden.models.datatransferobject.decompressGzipBytes
import com.brinovan.accurad.raiden.models.datatransferobject.serializeUserAreaObject
import com.brinovan.accurad.raiden.models.datatransferobject.toByteArray
import com.brinovan.accurad.raiden.models.datatransferobject.toJsonString
import com.brinovan.accurad.raiden.models.datatransferobject.toUserAreaReachbackInfo
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.util.UUID
import org.json.JSONObject

fun updateSupervisionData(isEnabled: Boolean, jsonString: String, completion: ((Boolean) -> Unit)) {
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString(),
        {
            if (isDebug()) {
                log("Updating supervision data, jsonString=$jsonString")
            }
            // Only checks that the string is valid JSON before writing it
            val jsonObject = try { JSONObject(jsonString) } catch (throwable: Throwable) { null }
            // For invalid JSON nothing is written and completion reports false. The parsed object
            // is not used further, because the raw string is what gets serialized.
            if (jsonObject == null) {
                if (isDebug()) {
                    log("Could not proceed to updating supervision data because json object is NULL")
                }
                completion.invoke(false)
                return@StreamingPrioritizedOperation
            }
            // isEnabled is passed both as the partition flag and as the serializer's isPublic
            // argument.
            val partition = UserAreaPartition(isEnabled, serializeUserAreaObject(jsonString, isEnabled))
            if (isDebug()) {
                log("Supervision partition to be written=$partition")
            }

            val isUpdated = writeSupervisionPartition(value = partition)
            if (isDebug()) {
                log(if (isUpdated) "Successfully updated supervision partition" else "Unable to update supervision partition")
            }

            completion.invoke(isUpdated)
        })
    // The block runs when the operation is scheduled, not during this call. Completion is invoked
    // exactly once on every path.
    registerStreamingPrioritizedOperation(operation)
}

fun updateRadResponderUsability(isEnabled: Boolean, emails: List<String>, mobilePhoneNumbers: List<String>, completion: ((Boolean) -> Unit)) {
    val operation = StreamingPrioritizedOperation(
        UUID.randomUUID().toString(),
        {
            if (isDebug()) {
                log("Updating rad responder usability isEnabled=$isEnabled")
            }

            val current = readUserReachbackPartition().first
            // Stored data is merged only when a reachback partition exists and is enabled.
            // Otherwise a fresh object is built from the arguments alone.
            val userAreaReachbackInfo = if (current != null && current.isEnabled) {
                val jsonObject = try {
                    // If decompressing or parsing fails, JSON built from the arguments is used
                    // instead, so the copy below still yields the requested values.
                    JSONObject(decompressGzipBytes(current.gzipData))
                } catch (throwable: Throwable) {
                    JSONObject(toJsonString(UserAreaReachbackInfo(
                        isEnabled = true,
                        mobilePhoneNumbers = mobilePhoneNumbers,
                        emails = emails,
                        isPublic = isEnabled,
                    )))
                }
                try {
                    // The copy keeps any other fields from the stored object and overwrites these
                    // four. If conversion fails, the fresh object below is used.
                    toUserAreaReachbackInfo(jsonObject).copy(
                        isEnabled = true,
                        mobilePhoneNumbers = mobilePhoneNumbers,
                        emails = emails,
                        isPublic = isEnabled,
                    )
                } catch (throwable: Throwable) {
                    UserAreaReachbackInfo(
                        isEnabled = true,
                        mobilePhoneNumbers = mobilePhoneNumbers,
                        emails = emails,
                        isPublic = isEnabled,
                    )
                }

            } else {
                UserAreaReachbackInfo(
                    isEnabled = true,
                    mobilePhoneNumbers = mobilePhoneNumbers,
                    emails = emails,
                    isPublic = isEnabled,
                )
            }

            val jsonString = toJsonString(userAreaReachbackInfo)
            // This line is not gated by isDebug, so it logs the JSON in every build.
            log("write reachback partition ${jsonString}")

            // The partition's own flag is always true here, and the isEnabled argument only
            // affects publicity. The serialized isPublic flag is also true when any email or phone
            // number is given, so it can differ from the isPublic field in the JSON.
            val isUpdated = writeReachbackPartition(value = UserAreaPartition(
                isEnabled = true,
                serializeUserAreaObject(
                    json = jsonString,
                    isPublic = isEnabled || emails.isNotEmpty() || mobilePhoneNumbers.isNotEmpty()
                )
            ))
            if (isDebug()) {
                log(if (isUpdated) "Successfully updated reachback partition" else "Unable to update reachback partition")
            }

            completion.invoke(isUpdated)
        })
    registerStreamingPrioritizedOperation(operation)
}

/**
 * Writes the hmi params to the PRD.
 * @param value The [HmiParams] object containing the parameters to be written.
 * @return The [ByteArray] response from the PRD, or null if the write operation failed.
 */
suspend fun writeHmiParams(value: HmiParams): ByteArray? {
    if (isDebug()) {
        log("Writing HMI Params")
    }
    // toByteArray runs inside the lambda, so it is re-evaluated each time the lambda is invoked.
    val output = retryWriting(function = { write(commandId = PrdCommand.HMI.id, parameters = value.toByteArray()) })
    // This returns the acknowledgement extracted for this command id, not the raw output. It is
    // null when there is no output.
    val acknowledgement = output?.let { extractSettingsWriteResponseAcknowledgement(buffer = it, commandId = PrdCommand.HMI.id) }
    if (isDebug()) {
        log("output=[${output?.joinToString(", ")}]")
        log("Finished writing HMI Params")
    }
    return acknowledgement
}

/**
 * Writes the sed prd algorithm params to the PRD.
 * @param value The [SedPrdAlgoParams] object containing the parameters to be written.
 * @return The [ByteArray] response from the PRD, or null if the write operation failed.
 */
suspend fun writeSedPrdAlgoParams(value: SedPrdAlgoParams): ByteArray? {
    if (isDebug()) {
        log("Writing SedPrdAlgo Params")
    }
    val output = retryWriting(function =  { write(commandId = PrdCommand.SED_PRD.id, parameters = value.toByteArray()) })
    val acknowledgement = output?.let { extractSettingsWriteResponseAcknowledgement(buffer = it, commandId = PrdCommand.SED_PRD.id) }
    if (isDebug()) {
        log("output=[${output?.joinToString(", ")}]")
        log("Finished writing SedPrdAlgo Params")
    }
    return acknowledgement
}
