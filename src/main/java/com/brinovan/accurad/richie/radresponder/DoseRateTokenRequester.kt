/*
 * Obtains and renews the RadResponder dose rate access token, and builds the bearer header that
 * uses it. requestDoseRateToken exchanges the stored authorization response through AppAuth.
 * refreshDoseRateToken posts a refresh_token grant with Fuel and passes the reply to
 * handleRefreshTokenRequestReply. Both report through a Boolean completion. Tokens and the
 * authorization response live in shared state behind the drAccessToken, drRefreshToken and get/set
 * helpers, so what one path stores is seen by the other and by getDefaultDrAuthenticatedHeader.
 */
package com.brinovan.accurad.richie.radresponder

import android.content.Context
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.result.Result
import com.brinovan.accurad.richie.shared.authorizationCodeGrantType
import com.brinovan.accurad.richie.shared.authorizationGrantType
import com.brinovan.accurad.richie.shared.drAccessToken
import com.brinovan.accurad.richie.shared.drRefreshToken
import com.brinovan.accurad.richie.shared.getDrAuthResponse
import com.brinovan.accurad.richie.shared.handleDrRefreshTokenResponse
import com.brinovan.accurad.richie.shared.isDebug
import com.brinovan.accurad.richie.shared.log
import com.brinovan.accurad.richie.shared.logFuelResponse
import com.brinovan.accurad.richie.shared.refreshTokenGrantType
import com.brinovan.accurad.richie.shared.setDrAuthResponse
import com.brinovan.accurad.richie.shared.setDrTokenResponse
import com.brinovan.accurad.richie.shared.uiHandler
import net.openid.appauth.AuthorizationService
import net.openid.appauth.ClientSecretPost
import java.nio.charset.Charset

/**
 * Needs a stored authorization response. Without one, the completion gets false at once on the
 * calling thread; otherwise it is called from the AppAuth token callback.
 */
fun requestDoseRateToken(context: Context, completion: (Boolean) -> Unit) {
    getDrAuthResponse()?.let {
        AuthorizationService(context).apply {
            val clientAuthentication = ClientSecretPost(doseRateClientSecret)

            (clientAuthentication.getRequestParameters(doseRateClientId) as MutableMap<String, String>?)?.apply {
                put("grant_type", authorizationCodeGrantType)
            }

            val tokenRequest = it.createTokenExchangeRequest()

            performTokenRequest(tokenRequest, clientAuthentication) { tokenResponse, e ->
                e?.let { authorizationException ->
                    log("requestDoseRateToken authorizationException code=${authorizationException.code}, " +
                        "error=${authorizationException.error ?: ""}, " +
                        "errorDescription=${authorizationException.errorDescription ?: ""}, " +
                        "errorUri=${authorizationException.errorUri?.toString() ?: ""}")
                    log("requestDoseRateToken authorizationException=${authorizationException.toJsonString()}")
                }

                // A failed exchange (an authorization code already used) keeps the tokens held,
                // e.g. those a refresh running alongside has just brought.
                tokenResponse?.let { setDrTokenResponse(it) }

                // Success is read from the shared access token rather than from tokenResponse. An
                // exchange error still yields true when a token was already held, and false only
                // when none is.
                val success = (drAccessToken.isNotEmpty())

                log("requestDoseRateToken result=$success")

                completion(success)
            }
        }
    } ?: run {
        log("requestDoseRateToken not authorized")

        completion(false)
    }
}

fun refreshDoseRateToken(context: Context, completion: (Boolean) -> Unit) {
    // Only the refresh token held in shared state is used. An empty one ends in false at once,
    // synchronously, with no request sent.
    val refreshToken = drRefreshToken

    if (refreshToken.isNotEmpty()) {
        // Fuel sends these pairs as the form body of the POST, so the client id and secret travel
        // alongside the refresh token.
        val request = Fuel.post(tokenUrl, listOf(
            "grant_type" to refreshTokenGrantType,
            "client_id" to doseRateClientId,
            "client_secret" to doseRateClientSecret,
            "refresh_token" to refreshToken))

        request.header("Content-Type", "application/x-www-form-urlencoded")

        request.responseJson { _, response, result ->
            val success = handleRefreshTokenRequestReply(response, result)

            // The reply is handled off the UI thread and only the completion is posted to
            // uiHandler; when uiHandler is null the completion is not called.
            uiHandler?.post { completion(success) }
        }
    } else {
        completion(false)
    }
}

/**
 * Gives true only when the reply is a JSON object that handleDrRefreshTokenResponse accepts; a
 * failed request or a parse error gives false.
 */
private fun handleRefreshTokenRequestReply(response: Response, result: Result<FuelJson, FuelError>): Boolean {
    if (isDebug()) {
        log("Handling reply of the RadResponder refreh dose rate token request")

        logFuelResponse(response)
    }

    return when (result) {
        is Result.Failure -> {
            val data = result.error.errorData

            val dataString = String(bytes = data, charset = Charset.defaultCharset())

            // An invalid_grant error in the body clears the stored authorization response, so a
            // later requestDoseRateToken reports not authorized and returns false.
            if (dataString.contains("invalid_grant")) {
                setDrAuthResponse(null)
            }

            if (isDebug()) {
                log("RadResponder doserecord token request FAILED")
                log("error = ${result.error}")
                log("error.data = $dataString")
            }

            false
        }
        is Result.Success -> {
            val dataJson = result.value

            if (isDebug()) {
                log("RadResponder doserecord token request SUCCESS")
                // The reply carries access and refresh tokens, so its content is not logged
                log("jsonString = <omitted>")
            }

            var success = false

            try {
                val jsonObject = dataJson.obj()

                success = handleDrRefreshTokenResponse(jsonObject)
            } catch(error: Throwable) {
                if (isDebug()) {
                    log("Unable to parse JSON content")
                    log("Error details = ${error.localizedMessage}")
                }
            }

            success
        }
    }
}

/**
 * The header key comes from authorizationGrantType. With an empty access token the value is just
 * "Bearer ".
 */
fun getDefaultDrAuthenticatedHeader(): Map<String, String> {
    return mapOf(
        "Content-Type" to "application/json",
        authorizationGrantType to "Bearer " + drAccessToken
    )
}
