/*
 * Sends dose readings to a RadResponder endpoint and checks whether the host can be reached, using
 * asynchronous Fuel requests. sendDoseRecords turns the serial number and readings into a JSON
 * string and builds an authenticated POST with createSendDoseRatesRequest.
 * handleSendDoseRatesReply reduces the reply to one Boolean, which is passed to the caller through
 * uiHandler. In debug builds, each step logs the request, the response and the parse outcome.
 */
package com.brinovan.accurad.richie.radresponder

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.core.isSuccessful
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.result.Result
import com.brinovan.accurad.richie.radresponder.models.DoseRateRequestBody
import com.brinovan.accurad.richie.radresponder.models.RadResponderDoseReading
import com.brinovan.accurad.richie.shared.isDebug
import com.brinovan.accurad.richie.shared.log
import com.brinovan.accurad.richie.shared.logFuelRequest
import com.brinovan.accurad.richie.shared.logFuelResponse
import com.brinovan.accurad.richie.shared.uiHandler

import java.nio.charset.Charset

/**
 * completion receives true only when the request succeeds and the reply's JSON object holds
 * "successful" set to true. If uiHandler is null, completion is never called.
 */
fun sendDoseRecords(equipmentSerialNumber: String, doseReadings: List<RadResponderDoseReading>, completion: (Boolean) -> Unit) {
    val jsonBody =
            DoseRateRequestBody(equipmentSerialNumber, doseReadings)
                    .toJsonObject()
                    .toString()

    val request = createSendDoseRatesRequest(jsonBody)

    request.responseJson { _, response, result ->
        val isSuccess = handleSendDoseRatesReply(response, result)

        uiHandler?.post({ // go back to main thread
            completion(isSuccess)
        })
    }
}

private fun createSendDoseRatesRequest(json: String): Request {
    val request =
        Fuel
            .post(doseReadingUrl)
            .header(getDefaultDrAuthenticatedHeader())
            .jsonBody(json)

    if (isDebug()) {
        log("Requesting for sending dose rates")
        log("json = $json")
        logFuelRequest(request)
    }

    return request
}

private fun handleSendDoseRatesReply(response: Response, result: Result<FuelJson, FuelError>): Boolean {
    if (isDebug()) {
        log("Handling reply of the RadResponder send dose rates request")
        logFuelResponse(response)
    }

    // The result starts as false, so every path except a parsed true returns false: a transport or
    // HTTP failure, a missing key, a non-boolean value or a body that is not a JSON object.
    var isSuccess = false

    when (result) {
        is Result.Success -> {
            val value = result.value
            if (isDebug()) {
                log("RadResponder send dose rates request SUCCESS")
                log("jsonString = ${value.content}")
            }

            try {
                // obj() throws when the body is not a JSON object, and getBoolean throws when the
                // key is missing or not a boolean. The catch below turns both cases into a false
                // result.
                val successful = value.obj().getBoolean("successful")
                if (isDebug()) {
                    log("Is successful ? $successful")
                }
                isSuccess = successful
            } catch (error: Throwable) {
                if (isDebug()) {
                    log("Unable to parse JSON content")
                    log("Error details = ${error.localizedMessage}")
                }
            }
        }
        is Result.Failure -> {
            val error = result.error
            if (isDebug()) {
                log("RadResponder send dose rates request FAILED")
                log("error = $error")
                // errorData is raw bytes, so it is decoded with the platform default charset only
                // to make it readable in the log.
                log("error.data = ${error.errorData.toString(Charset.defaultCharset())}")
            }
        }
    }

    return isSuccess
}

/**
 * Reachability is judged only by the status code, because the parsed result is ignored; a 2xx
 * reply counts as connected even if its body is not JSON. Unlike sendDoseRecords, the callback is
 * not posted through uiHandler.
 */
fun hasRadresponderHostConnection(callback: (Boolean) -> Unit) {
    val request = Fuel.get(baseUrl)
    request.responseJson { _, response, _ ->
        callback(response.isSuccessful)
    }
}
