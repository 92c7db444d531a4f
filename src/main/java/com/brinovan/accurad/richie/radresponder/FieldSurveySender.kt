package com.brinovan.accurad.richie.radresponder

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.result.Result
import com.brinovan.accurad.richie.radresponder.models.FieldSurvey
import com.brinovan.accurad.richie.radresponder.models.toJsonArray
import com.brinovan.accurad.richie.shared.isDebug
import com.brinovan.accurad.richie.shared.log
import com.brinovan.accurad.richie.shared.logFuelRequest
import com.brinovan.accurad.richie.shared.logFuelResponse
import com.brinovan.accurad.richie.shared.uiHandler
import java.nio.charset.Charset
import org.json.JSONObject

/**
 * Sends one or multiple field surveys to the RadResponder API
 *
 * @param serialNumber Serial number of the equipment that created the field surveys
 * @param list List of field surveys to send
 * @param completion Lambda expression that is called when the requesting is finished
 */
fun sendFieldSurveys(
    serialNumber: String,
    list: List<FieldSurvey>,
    completion: (isSuccessful: Boolean) -> Unit
) {
    val content = JSONObject()
    content.put("equipmentSerialNumber", serialNumber)
    content.put("fieldSurveys", list.toJsonArray())

    val jsonString = content.toString()
    val request = createSendFieldSurveysRequest(jsonString)
    // Fuel calls this back off the UI thread, so completion is posted to uiHandler. If uiHandler
    // is null, completion is never called.
    request.responseJson { _, response, result ->
        val isSuccessful = handleSendFieldSurveysReply(response, result)
        uiHandler?.post {
            completion(isSuccessful)
        }
    }
}

/**
 * Creates a Fuel post request that will be used to send the field survey
 */
private fun createSendFieldSurveysRequest(jsonString: String): Request {
    // The bearer header reads accessToken when the request is built, so requestToken() must have
    // succeeded first. The URL is empty until configureRadResponderApi() has run.
    val request = Fuel.post(fieldSurveyUrl)
        .header(getDefaultAuthenticatedHeader())
        .jsonBody(jsonString)

    if (isDebug()) {
        log("Requesting for sending field surveys")
        log("json = $jsonString")
        logFuelRequest(request)
    }

    return request
}

/**
 * Parses the reply of the send field surveys request
 */
private fun handleSendFieldSurveysReply(
    response: Response,
    result: Result<FuelJson, FuelError>
): Boolean {

    if (isDebug()) {
        log("Handling reply of the RadResponder send field surveys request")
        logFuelResponse(response)
    }

    // Stays false on a transport failure, a non-object body or a missing or non-boolean
    // "successful" field.
    var isSuccess = false

    when (result) {
        is Result.Success -> {
            val jsonString = result.get().content

            if (isDebug()) {
                log("RadResponder end field surveys request SUCCESS")
                log("jsonString = $jsonString")
            }

            // Parse JSON
            try {
                // obj() and getBoolean() throw on a body that is not a JSON object or has no
                // boolean "successful" key. The catch below then leaves the result false.
                val content = result.get().obj()

                // Is successful
                isSuccess =
                    content.getBoolean("successful")

                if (isDebug()) {
                    log("Is successful ? $isSuccess")
                }
            } catch (thr: Throwable) {
                // Log error
                if (isDebug()) {
                    log("Unable to parse JSON content")
                    log("Error details = ${thr.localizedMessage}")
                }
            }
        }
        is Result.Failure -> {
            val error = result.error

            if (isDebug()) {
                log("RadResponder send field surveys request FAILED")
                log("error = $error")
                // errorData is decoded with the platform default charset, and only for logging.
                log("error.data = ${String(error.errorData, Charset.defaultCharset())}")
            }
        }
    }

    return isSuccess
}
