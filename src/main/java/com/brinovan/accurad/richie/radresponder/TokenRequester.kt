package com.brinovan.accurad.richie.radresponder

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.result.Result
import com.brinovan.accurad.richie.shared.authorizationGrantType
import com.brinovan.accurad.richie.shared.clientCredentialsGrantType
import com.brinovan.accurad.richie.shared.isDebug
import com.brinovan.accurad.richie.shared.log
import com.brinovan.accurad.richie.shared.logFuelRequest
import com.brinovan.accurad.richie.shared.logFuelResponse
import com.brinovan.accurad.richie.shared.uiHandler
import java.nio.charset.Charset

/**
 * An empty string means there is no token. Callers only ever test for emptiness.
 */
var accessToken = ""
    private set

/**
 * Requests a token to RadResponder APIs and invokes the specified lambda when the requesting has ended
 */
fun requestToken(completion: (Boolean) -> Unit) {
    val request = createTokenRequest()
    // Completion is posted to the UI thread and is skipped entirely when uiHandler is null.
    request.responseJson { _, response, result ->
        val isSuccessful = handleTokenRequestReply(response, result)
        uiHandler?.post {
            completion(isSuccessful)
        }
    }
}

/**
 * Clears the RadResponder access token
 * @return True if access token was not empty. Otherwise, false.
 */
fun clearToken(): Boolean {
    // The return value tells the caller whether a token was actually discarded.
    if (accessToken.isEmpty())
        return false

    accessToken = ""
    return true
}

/**
 * Creates a Fuel post request that will be used to request a token to RadResponder
 */
private fun createTokenRequest(): Request {
    // Client-credentials grant with the main client, not the dose-rate client used for user
    // authorization.
    val parameters = listOf(
        "grant_type" to clientCredentialsGrantType,
        "client_id" to clientId,
        "client_secret" to clientSecret
    )

    // For a POST, Fuel sends these parameters form-encoded in the body, which matches the content
    // type set below.
    val request = Fuel.post(tokenUrl, parameters)

    request.header("Content-Type", "application/x-www-form-urlencoded")

    if (isDebug()) {
        log("Requesting for RadResponder token")
        logFuelRequest(request)
    }

    return request
}

/**
 * Parses the reply of the createTokenRequest()
 */
private fun handleTokenRequestReply(
    response: Response,
    result: Result<FuelJson, FuelError>
): Boolean {

    if (isDebug()) {
        log("Handling reply of the RadResponder token request")
        logFuelResponse(response)
    }

    var isSuccess = false

    when (result) {
        is Result.Success -> {
            val jsonString = result.get().content

            if (isDebug()) {
                log("RadResponder token request SUCCESS")
                log("jsonString = $jsonString")
            }

            // Parse JSON
            try {
                val content = result.get().obj()

                // Access token
                val newAccessToken =
                    content.get("access_token") as? String ?: ""

                if (newAccessToken.isNotEmpty()) {
                    accessToken = newAccessToken
                    isSuccess = true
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
                log("RadResponder token request FAILED")
                log("error = $error")
                log("error.data = ${String(error.errorData, Charset.defaultCharset())}")
            }
        }
    }

    return isSuccess
}

/**
 * Determines if there is a valid access token for future API request
 * @return True if there is token
 */
fun isRadResponderAccessTokenValid(): Boolean {
    // Only checks that a token exists. Expiry is never tracked, so a stale token still counts as
    // valid.
    return accessToken.isNotEmpty()
}

/**
 * Returns a header correctly formatted with the acquired access token
 */
fun getDefaultAuthenticatedHeader(): Map<String, String> {
    // With no token, the authorization value is just "Bearer " followed by nothing.
    return mapOf(
        "Content-Type" to "application/json",
        authorizationGrantType to "Bearer " + accessToken
    )
}
