package com.brinovan.accurad.richie.shared

import com.brinovan.accurad.richie.radresponder.models.Event
import java.text.SimpleDateFormat
import java.util.Date
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.TokenResponse
import org.json.JSONObject

private var authorizationResponse: AuthorizationResponse? = null
var drAccessToken: String = ""
    private set
private var drAccessTokenExpiration: Long = 0
val isDrAuthorized: Boolean
    get() = null != authorizationResponse?.authorizationCode
var drRefreshToken: String = ""
    private set
private var tokenResponse: TokenResponse? = null
var drEvent: Event? = null

fun isDrAccessTokenValid(): Boolean = System.currentTimeMillis() < drAccessTokenExpiration

fun setDrAuthResponse(authResponse: AuthorizationResponse?) {
    authorizationResponse = authResponse
    // Clearing the response wipes the tokens; a non-null response leaves them untouched.
    if (authorizationResponse == null) {
        drAccessToken = ""
        drRefreshToken = ""
        drAccessTokenExpiration = 0
    }
}

fun getDrAuthResponse(): AuthorizationResponse? = authorizationResponse

/**
 * Set the token response.  Local variables drAccessToken, drRefreshToken and drAccessTokenExpiration are updated
 * with the provided tokenResponse
 *
 * @param _tokenResponse Object containing the token.
 */
fun setDrTokenResponse(_tokenResponse: TokenResponse?) {
    tokenResponse = _tokenResponse
    tokenResponse?.let {
        drAccessToken = it.accessToken ?: ""
        drRefreshToken = it.refreshToken ?: ""
        // Missing fields fall back to "" and 0, which isDrAccessTokenValid treats as expired.
        drAccessTokenExpiration = it.accessTokenExpirationTime ?: 0
    } ?: run {
        drAccessToken = ""
        drRefreshToken = ""
        drAccessTokenExpiration = 0
    }
}

/**
 * Clear all the tokens
 */
fun resetDrTokenData() {
    setDrAuthResponse(null)
}

/**
 * Handle the refresh token response  Local variables drRefreshToken, drAccessTokenExpiration and drAccessToken are set
 *
 * @param obj The JSON object containing the response
 * @return true if a non-empty access_token value was received
 */
fun handleDrRefreshTokenResponse(obj: JSONObject) : Boolean {
    // A missing or empty refresh_token keeps the previous
    // one.
    obj.opt("refresh_token").takeIf { it is String && it.isNotEmpty() }?.let {
        drRefreshToken = it as String
    }
    // Expire the token 5 seconds early
    drAccessTokenExpiration =
        System.currentTimeMillis() + (obj.getLong("expires_in") - 5) * 1000L
    // Expiry is updated even when no access token follows, e.g. expires_in 3600 gives now +
    // 3,595,000 ms.
    obj["access_token"].takeIf { it is String && it.isNotEmpty() }?.let {
        drAccessToken = it as String
        log("handleDrRefreshTokenResponse drAccessTokenExpiration=${
            SimpleDateFormat(
                "MMM dd, yyyy HH:mm:ss"
            ).format(
                Date(drAccessTokenExpiration)
            )
        }")
        return true
    }
    return false
}
