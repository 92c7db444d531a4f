/*
 * Sends a Mail to the mail-send endpoint through Fuel, in blocking and callback forms. The
 * blocking form validates first and posts the JSON body with bearer authorization only when
 * checkForErrors finds nothing. It returns null on success or an error list. The callback form
 * runs it on the IO dispatcher.
 */
package com.brinovan.accurad.richie.sendgrid

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.result.Result
import com.brinovan.accurad.richie.shared.isDebug
import com.brinovan.accurad.richie.shared.log

import java.nio.charset.Charset

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Returns at once. Completion receives null on success or the error list, delivered through
 * uiHandler() rather than on the IO thread.
 */
fun send(
    mail: Mail,
    completion: (List<SendGridError<*>>?) -> Unit
) {
    CoroutineScope(Dispatchers.IO).launch {
        val result = send(mail)
        uiHandler().post { completion(result) }
    }
}

// Returns null when the mail was sent successfully
fun send(
    mail: Mail
): List<SendGridError<*>>? {
    // Validation errors short-circuit: no request is made and all of the errors are returned.
    mail.checkForErrors().also { list ->
        if (list.isNotEmpty()) {
            if (isDebug()) {
                for (e in list) {
                    log("error statusCode=${e.status} info=${e.info}")
                }
            }
            return list
        }
    }

    if (isDebug()) {
        log("request url: ${sendMailUrl()}")
        log("request method: POST")
        log("request body: ${mail.toJsonString()}")
        for (header in authenticatedHeader()) {
            // Keep the API key out of the log
            val value = if (header.key == "Authorization") "Bearer ***" else header.value
            log("request header: ${header.key} to $value")
        }
    }

    // Blocks the calling thread until the response arrives, so call it off the main thread or use
    // the callback overload.
    val (_, response, result) = Fuel.post(sendMailUrl())
        .jsonBody(mail.toJsonString())
        .header(authenticatedHeader())
        .responseJson()

    if (isDebug()) {
        log("response statusCode: ${response.statusCode}")
        for (header in response.headers) {
            log("response header: ${header.key} to ${header.value}")
        }
    }

    // A Failure collapses into a single EXCEPTION_THROWN_WHILE_SENDING_MAIL whose info is the
    // exception text. The success body is only logged and never returned.
    return when (result) {
        is Result.Failure -> {
            val ex = result.error
            if (isDebug()) {
                log("response error data: ${String(response.data, Charset.forName("UTF-8"))}")
                log("response error [FAILURE]: $ex")
            }

            listOf(
                SendGridError(
                    SendGridErrorStatus.EXCEPTION_THROWN_WHILE_SENDING_MAIL,
                    ex.toString()
                )
            )
        }
        is Result.Success -> {
            val data = result.value
            if (isDebug()) {
                log("response jsonString [SUCCESS]: ${data.content}")
            }
            null
        }
    }
}

/**
 * Both helpers re-read sendGridInfo() on each call, so the URL and key follow its current values.
 */
private fun sendMailUrl() = "${sendGridInfo().baseUrl}/mail/send"

private fun authenticatedHeader() = mapOf(
    "Content-Type" to "application/json",
    "Authorization" to "Bearer ${sendGridInfo().apiKey}"
)
