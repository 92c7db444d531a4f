/*
 * Asks RadResponder whether a device serial number is registered and reports a three-state answer.
 * isEquipmentRegistered builds a GET carrying getDefaultAuthenticatedHeader through
 * createEquipmentIsRegisteredRequest, and reads the reply in handleEquipmentIsRegisteredReply. It
 * then posts the result to uiHandler; the completion is not called when uiHandler is null.
 */
package com.brinovan.accurad.richie.radresponder

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.result.Result
import com.brinovan.accurad.richie.shared.isDebug
import com.brinovan.accurad.richie.shared.log
import com.brinovan.accurad.richie.shared.logFuelRequest
import com.brinovan.accurad.richie.shared.logFuelResponse
import com.brinovan.accurad.richie.shared.uiHandler
import java.nio.charset.Charset

fun isEquipmentRegistered(serialNumber: String, completion: (Boolean?) -> Unit) {
    createEquipmentIsRegisteredRequest(serialNumber).responseJson { _, response, result ->
        val value = handleEquipmentIsRegisteredReply(response, result)

        uiHandler?.post { completion(value) }
    }
}

/**
 * The serial number is appended to the URL path as given, after a slash.
 */
private fun createEquipmentIsRegisteredRequest(serialNumber: String): Request {
    val request = Fuel.get(equipmentIsRegisteredUrl + "/" + serialNumber).header(getDefaultAuthenticatedHeader())

    if (isDebug()) {
        log("Requesting for checking if equipment with serial number = $serialNumber is registered")

        logFuelRequest(request)
    }

    return request
}

/**
 * Returns null when the request fails or its body can't be read, and otherwise true or false from
 * the body text.
 */
private fun handleEquipmentIsRegisteredReply(
    response: Response,
    result: Result<FuelJson, FuelError>
): Boolean? {
    if (isDebug()) {
        log("Handling reply of the RadResponder equipment is registered request")

        logFuelResponse(response)
    }

    return when (result) {
        is Result.Failure -> {
            if (isDebug()) {
                log("RadResponder equipment is registered request FAILED")
                log("error = ${result.error}")

                val data = result.error.errorData
                val dataString = String(bytes = data, charset = Charset.defaultCharset())

                log("error.data = $dataString")
            }

            null
        }
        is Result.Success -> {
            val dataJson = result.value

            if (isDebug()) {
                log("RadResponder equipment is registered request SUCCESS")
                log("jsonString = ${result.value.content}")
            }

            var isRegistered: Boolean? = null

            try {
                // The raw body is compared with "true" after lowercasing. A body of TRUE gives
                // true, while false, a quoted "true" or any other text gives false, not null.
                val jsonString = dataJson.content.lowercase()

                isRegistered = jsonString == "true"

                if (isDebug()) {
                    log("Is registered ? $isRegistered")
                }
            } catch(error: Throwable) {
                if (isDebug()) {
                    log("Unable to parse JSON content")
                    log("Error details = ${error.localizedMessage}")
                }

                isRegistered = null
            }

            isRegistered
        }
    }
}
