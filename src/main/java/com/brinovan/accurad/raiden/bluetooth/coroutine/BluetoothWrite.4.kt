package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.CustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.disableDiscreetMode
import com.brinovan.accurad.raiden.models.datatransferobject.enableDiscreetMode
import com.brinovan.accurad.raiden.models.datatransferobject.toUserCommand
import com.brinovan.accurad.raiden.models.datatransferobject.triggerBluetoothDisconnection
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.util.UUID

/**
 * Queues the update as a prioritized streaming operation under a fresh random id. Completion is
 * reported from inside that operation, once on every path.
 */
fun updateCustomMessages(list: List<CustomMessage>, completion: (Boolean) -> Unit) {
    registerStreamingPrioritizedOperation(
        StreamingPrioritizedOperation(
            UUID.randomUUID().toString(),
            operation@ {

                if (isDebug()) {
                    log("Updating custom messages:")
                    list.forEach { log("To be updated: $it") }
                }
                // An empty list reports false rather than a vacuous success.
                if (list.isEmpty()) {
                    log("Could not proceed to updating custom messages because the list to be updated is EMPTY")
                    return@operation completion(false)
                }

                // map is eager, so every message is read before any is written. Messages whose
                // read returns null are dropped here and count toward neither success nor failure.
                list.map { it to readCustomMessage(it.option) }
                    .mapNotNull {

                        it.second?.run {
                            it.first.option to writeCustomMessage(it.first)
                        } ?: run {

                            if (isDebug())
                                log("Could not proceed to updating custom message with option=${it.first.option} because NULL byte array is returned after performing a read")
                            null
                        }
                    }
                    .run {

                        // Reached only when every read returned null.
                        if (this.isEmpty()) {

                            if (isDebug()) {
                                log("After performing initial read for all custom messages, NULL byte array is returned")
                                log("Could not proceed to writing all the custom messages")
                            }

                            return@operation completion(false)
                        }

                        if (isDebug())
                            this.forEach {

                                if (it.second == null)
                                    log("Writing custom message with option=${it.first} is NOT okay")
                            }

                        // reduce throws on an empty list, and the check above keeps this list
                        // non-empty. For writes [ok, null] the result is false.
                        val isSuccess = this.map { it.second != null }
                            .reduce { a, b -> a && b }

                        if (isDebug())
                            log(if (isSuccess) "Successfully updated custom messages" else "Unable to update custom messages")

                        completion(isSuccess)
                    }
            }
        )
    )
}

fun showCustomMessageWith(option: Int, completion: (Boolean) -> Unit) {
    showOrHideCustomMessageWith(option, true, completion)
}

fun hideCustomMessageWith(option: Int, completion: (Boolean) -> Unit) {
    showOrHideCustomMessageWith(option, false, completion)
}

fun updateDiscreetModeUsability(isEnabled: Boolean, completion: (Boolean) -> Unit) {
    registerStreamingPrioritizedOperation(
        StreamingPrioritizedOperation(
            UUID.randomUUID().toString(),
            operation@ {

                if (isDebug()) {
                    log("Updating discreet mode usability isEnabled=$isEnabled")
                }

                // The write sends the command derived from the one just read, so this is a
                // read-modify-write of the whole user command.
                val command = readUserCommand()?.toUserCommand()

                command?.run {

                    val updated = if (isEnabled) this.enableDiscreetMode() else this.disableDiscreetMode()

                    if (isDebug()) {
                        log("Old User Command=$this")
                        log("New User Command=$updated")
                    }

                    updated
                }
                    ?.run {

                        val isSuccess = writeUserCommand(this) != null

                        if (isDebug()) {
                            log(if (isSuccess) "Successfully updated discreet mode usability" else "Unable to update discreet mode usability")
                        }

                        completion(isSuccess)
                    }
                    // User Command could not be read
                    ?: run {

                        // Runs only when the chain above yields null. completion returns Unit, so
                        // a finished write never falls through to here.
                        if (isDebug())
                            log("Could not proceed to updating discreet mode usability because User Command is null")

                        completion(false)
                    }
            }
        )
    )
}

fun triggerBluetoothDisconnection(completion: (Boolean) -> Unit) {
    registerStreamingPrioritizedOperation(
        StreamingPrioritizedOperation(
            UUID.randomUUID().toString(),
            operation@ {

                if (isDebug()) {
                    log("Triggering bluetooth disconnection")
                }

                // This follows the same read-modify-write as the discreet-mode update, and the
                // disconnection is requested through a user command write.
                val command = readUserCommand()?.toUserCommand()

                command?.run {

                    val updated = this.triggerBluetoothDisconnection()

                    if (isDebug()) {
                        log("Old User Command=$this")
                        log("New User Command=$updated")
                    }

                    updated
                }
                    ?.run {

                        val isSuccess = writeUserCommand(this) != null

                        if (isDebug()) {
                            log(if (isSuccess) "Successfully triggered bluetooth disconnection" else "Unable to trigger bluetooth disconnection")
                        }

                        completion(isSuccess)
                    }
                    // User Command could not be read
                    ?: run {

                        if (isDebug())
                            log("Could not proceed to triggering bluetooth disconnection because User Command is null")

                        completion(false)
                    }
            }
        )
    )
}
