/*
 * Sends log messages to an injected debug writer, or to standard output until initRichieLogger
 * sets one, and dumps Fuel requests and responses line by line. Credential headers are hidden both
 * in the per-header lines and in the curl and full-request text.
 */
package com.brinovan.accurad.richie.shared

import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.extensions.cUrlString
import com.brinovan.accurad.prdtools.IDebugWriter

private var logger: IDebugWriter? = null
const val RICHIE_LOGGER_NAME: String = "richie"

/**
 * Matched ignoring case, since HTTP header names are case-insensitive.
 */
private val credentialHeaderNames = setOf("Authorization", "Proxy-Authorization")

private fun isCredentialHeader(name: String): Boolean =
    credentialHeaderNames.any { it.equals(name, ignoreCase = true) }

/**
 * Replaces each non-empty credential header value with "***", so "Bearer abc" in the curl string
 * becomes "***". Empty values are skipped because replacing "" would insert the mask between every
 * character.
 */
private fun maskCredentials(text: String, request: Request): String {
    var result = text
    for (item in request.headers) {
        if (isCredentialHeader(item.key)) {
            for (value in item.value) {
                if (value.isNotEmpty()) {
                    result = result.replace(value, "***")
                }
            }
        }
    }
    return result
}

/**
 * Write message to the richie logger, or to standard output when no logger is set
 *
 * @param message text message to log
 */

fun log(message: String) {
    logger?.writeLog(RICHIE_LOGGER_NAME, message) ?: println ("[$RICHIE_LOGGER_NAME] $message")
}

fun logFuelRequest(request: Request) {
    log("request.url = ${request.url}")
    log("request.method = ${request.method}")

    for (item in request.parameters) {
        log("request.parameter = ${item.first} to ${item.second}")
    }
    for (item in request.headers) {
        log("request.header = ${item.key} to ${if (isCredentialHeader(item.key)) "***" else item.value}")
    }

    log("request.cUrlString = ${maskCredentials(request.cUrlString(), request)}")
    log("request = ${maskCredentials(request.toString(), request)}")
}

fun logFuelResponse(response: Response) {
    log("response.statusCode = ${response.statusCode}")
    // Response headers are logged without masking.
    for (item in response.headers) {
        log("response.header = ${item.key} to ${item.value}")
    }
    log("response = $response")
}

/**
 * Passing null sends later output to standard output.
 */
fun initRichieLogger(_logger:IDebugWriter?) {
    logger = _logger
}

fun isDebug(): Boolean = true
