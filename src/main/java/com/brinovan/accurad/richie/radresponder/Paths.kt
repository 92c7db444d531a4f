/*
 * Holds the RadResponder endpoint URLs and OAuth client settings as top-level properties that
 * other code can read but only configureRadResponderApi can write. configureRadResponderApi must
 * run with a Context before any request is built, because the token, field survey and
 * authorization helpers read these properties directly when they create their requests. Each
 * endpoint URL is the base URL with a path resource appended.
 */
package com.brinovan.accurad.richie.radresponder

import android.content.Context
import com.brinovan.accurad.richie.R

var domainName: String = ""
    private set
var baseUrl: String = ""
    private set
var tokenUrl: String = ""
    private set
var authorizationUrl: String = ""
    private set
var equipmentIsRegisteredUrl: String = ""
    private set
var eventUrl: String = ""
    private set
var fieldSurveyUrl: String = ""
    private set
var doseReadingUrl: String = ""
    private set
var clientId: String = ""
    private set
var clientSecret: String = ""
    private set
var doseRateClientId: String = ""
    private set
var doseRateClientSecret: String = ""
    private set
var doseReadingScope: String = ""
    private set
var redirectUri: String = ""
    private set

/**
 * Initializes various URLs used by the RadResponder API
 * @return True if the URLs were initialized successfully
 */
fun configureRadResponderApi(context: Context): Boolean {
    domainName = context.getString(R.string.rad_responder_domain)
    baseUrl = context.getString(R.string.rad_responder_base_url)
    // The endpoint URLs are joined by plain string concatenation. For example, a base of "b/" and
    // a path of "token" give "b/token", so a missing or doubled slash in the resources carries
    // into every endpoint.
    tokenUrl = baseUrl + context.getString(R.string.rad_responder_api_token_url)
    authorizationUrl = baseUrl + context.getString(R.string.rad_responder_api_authorization_url)
    equipmentIsRegisteredUrl = baseUrl + context.getString(R.string.rad_responder_api_equipment_is_registered_url)
    eventUrl = baseUrl + context.getString(R.string.rad_responder_api_event_url)
    fieldSurveyUrl = baseUrl + context.getString(R.string.rad_responder_api_field_survey_url)
    doseReadingUrl = baseUrl + context.getString(R.string.rad_responder_api_dose_reading_url)
    clientId = context.getString(R.string.rad_responder_client_id)
    clientSecret = context.getString(R.string.rad_responder_client_secret)
    doseRateClientId = context.getString(R.string.rad_responder_dose_rate_client_id)
    doseRateClientSecret = context.getString(R.string.rad_responder_dose_rate_client_secret)
    doseReadingScope = context.getString(R.string.rad_responder_auth_scope_dose_reading)
    redirectUri = context.getString(R.string.rad_responder_authorization_redirect_uri)

    // The method returns true every time it completes.
    return true
}
