/*
 * Uses AppAuth to build and read an OAuth authorization-code request for the dose-reading scope.
 * getRadResponderDoseRateAuthorizationRequest returns an Intent to launch for sign-in, and
 * handleAuthResponse parses the Intent that comes back and stores the result. The endpoints and
 * client settings come from configureRadResponderApi, so that must run first.
 */
package com.brinovan.accurad.richie.radresponder

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brinovan.accurad.richie.shared.setDrAuthResponse
import java.util.UUID
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.CodeVerifierUtil
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues

fun getRadResponderDoseRateAuthorizationRequest(context: Context): Intent {
    val serviceConfig = AuthorizationServiceConfiguration(
        Uri.parse(authorizationUrl),
        Uri.parse(tokenUrl)
    )

    val authRequestBuilder = AuthorizationRequest.Builder(
        serviceConfig,
        doseRateClientId,
        ResponseTypeValues.CODE,
        Uri.parse(redirectUri)
    ).setScope(doseReadingScope)

    // Random state for this request
    authRequestBuilder.setState(UUID.randomUUID().toString())

    // Random PKCE code verifier for this request
    authRequestBuilder.setCodeVerifier(CodeVerifierUtil.generateRandomCodeVerifier())

    val authService = AuthorizationService(context)
    try {
        return authService.getAuthorizationRequestIntent(authRequestBuilder.build())
    } finally {
        // Disposing in finally releases the service even when building the Intent throws.
        authService.dispose()
    }
}

fun handleAuthResponse(data: Intent?, callback: (() -> Unit)?) {
    try {
        // A null Intent, or one without an authorization response, leaves this null, so nothing is
        // stored and the callback is not called.
        val authResponse = data?.let { intent -> AuthorizationResponse.fromIntent(intent) }
        authResponse?.let {
            setDrAuthResponse(it)
            callback?.invoke()
        }
    } catch (e: Exception) {
        // Unreadable responses are ignored
    }
}
