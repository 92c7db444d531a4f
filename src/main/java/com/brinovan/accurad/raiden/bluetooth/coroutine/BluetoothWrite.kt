package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.IndicatorsData
import com.brinovan.accurad.raiden.models.datatransferobject.existingHmiParamsFeedbackMasks
import com.brinovan.accurad.raiden.models.datatransferobject.toHmiParams
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.util.UUID

private const val RETRY_LIMIT: Int = 3
private const val WRITE_TIMEOUT: Long = 30_000L

/**
 * This function updates indicator data (LED, sound, chirp vibration and headphone volume)
 * in DISCREET and SEARCH mode.
 * It fetches the existing HMI parameters, modifies only the indicator-related fields,
 * and writes the updated parameters back to the device when they differ from the current ones.
 *
 * @param newValue The new indicators data to apply
 * @param completion Called with true if the update was successful, false otherwise
 */
fun updateIndicatorsDataTo(
    newValue: IndicatorsData,
    completion: (Boolean) -> Unit,
) {
    // A fresh random id per call keeps each registered operation distinct.
    val id = UUID.randomUUID().toString()
    val operation: suspend () -> Unit = {
        if (isDebug()) {
            log("Updating indicators data to newValue=$newValue")
        }

        // Step 1: Fetch existing HMI parameters
        val existingParams = readHmi()?.toHmiParams()
        if (existingParams == null) {
            if (isDebug()) {
                log("Could not proceed to updating indicators data because HMI Params is null")
            }
            // No write is attempted when the current parameters cannot be read.
            completion(false)
        } else {
            // Step 2: Update only indicator-related feedback masks based on NEW settings
            val discreetFeedbackMask =
                existingHmiParamsFeedbackMasks(existingParams.discreetMask).toMutableSet()

            // Both sets start from the device's current masks, so flags not handled below keep
            // their existing state.
            val searchFeedbackMask =
                existingHmiParamsFeedbackMasks(existingParams.searchMask).toMutableSet()

            // Update discreet mode feedback
            if (newValue.isSoundEnabledInDiscreetMode) {
                // Each setting owns one single-bit flag; adding an already present value or
                // removing an absent one leaves the set unchanged.
                discreetFeedbackMask.add(2)
            } else {
                discreetFeedbackMask.remove(2)
            }

            if (newValue.isLedEnabledInDiscreetMode) {
                discreetFeedbackMask.add(4)
            } else {
                discreetFeedbackMask.remove(4)
            }

            // Update search mode feedback
            if (newValue.isChirpVibrationEnabledInSearchMode) {
                searchFeedbackMask.add(8)
            } else {
                searchFeedbackMask.remove(8)
            }

            if (newValue.isSoundEnabledInSearchMode) {
                searchFeedbackMask.add(16)
            } else {
                searchFeedbackMask.remove(16)
            }

            if (newValue.isLedEnabledInSearchMode) {
                searchFeedbackMask.add(32)
            } else {
                searchFeedbackMask.remove(32)
            }

            // ORing the set rebuilds the mask, e.g. {2, 4, 16} gives 22; an empty set gives 0.
            val newDiscreetMask = discreetFeedbackMask.fold(0) { acc, value -> acc or value }
            val newSearchMask = searchFeedbackMask.fold(0) { acc, value -> acc or value }
            if (isDebug()) {
                log("Old discreetMask=${existingParams.discreetMask}")
                log("New discreetMask=${newDiscreetMask}")
                log("Old searchMask=${existingParams.searchMask}")
                log("New searchMask=${newSearchMask}")
                log("Old headphone volume=${existingParams.audio.volumeHeadphone}")
                // toByte keeps only the low 8 bits, so an Int of 200 would be logged and written
                // as -56.
                log("New headphone volume in Byte=${newValue.headphoneVolume.toByte()}")
                log("New headphone volume in Int=${newValue.headphoneVolume}")
            }

            // Step 3: Create modified HMI parameters
            // Update only indicator-related fields, preserve all other fields
            val modifiedParams = existingParams.copy(
                discreetMask = (discreetFeedbackMask.fold(0) { acc, value -> acc or value }),
                searchMask = (searchFeedbackMask.fold(0) { acc, value -> acc or value }),
                audio = existingParams.audio.copy(volumeHeadphone = newValue.headphoneVolume.toByte()),
            )
            var success: Boolean
            // Skipping the write when nothing changed avoids a device round trip; completion still
            // reports true.
            if (modifiedParams.isSameWith(existingParams)) {
                // Unchanged parameters count as a success without writing.
                if (isDebug()) {
                    log("New and old HMI params is the same, no need to perform write operation.")
                }
                success = true
            } else {
                // Step 4: Write the updated parameters back to the device
                success = writeHmiParams(modifiedParams) != null
            }

            if (isDebug()) {
                log(if (success) "Successfully updated indicators data" else "Unable to update indicators data")
            }
            completion(success)
        }
    }
    // The operation runs only when the streaming queue executes it, so completion is called later,
    // once, from inside it rather than before this function returns.
    registerStreamingPrioritizedOperation(
        StreamingPrioritizedOperation(
            id = id,
            operation = operation,
        ),
    )
}
