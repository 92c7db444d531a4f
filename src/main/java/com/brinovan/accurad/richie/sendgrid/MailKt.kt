/*
 * Builds, serializes and validates Mail values for the mail-send request. defaultMail fills the
 * sender from sendGridInfo(), toJsonString turns a Mail into the JSON request body, and
 * checkForErrors collects every field problem instead of stopping at the first. The sender code
 * validates before serializing, because toJsonString itself accepts empty or malformed fields.
 */
package com.brinovan.accurad.richie.sendgrid

import android.util.Base64
import android.util.Patterns

import com.brinovan.accurad.richie.shared.isDebug
import com.brinovan.accurad.richie.shared.log

import org.json.JSONArray
import org.json.JSONObject

/**
 * The sender address and name are read from sendGridInfo() at call time, so an empty default
 * sender there later shows up as EMAIL_OF_SENDER_IS_EMPTY.
 */
fun defaultMail(
    to: Set<Pair<String, String>> = emptySet(),
    subject: String = "",
    content: String = "",
    attachments: List<Triple<String, String, ByteArray>>? = null
): Mail = Mail(
    sendGridInfo().emailOfDefaultSender,
    sendGridInfo().nameOfDefaultSender,
    to,
    subject,
    content,
    attachments
)

fun Mail.toJsonString(): String {
    val toEmails = JSONArray()
    to.forEach { mail ->
        toEmails.put(JSONObject().put("email", mail.first).put("name", mail.second))
    }

    // With no recipients the personalization stays an empty object rather than carrying an empty
    // "to" array.
    val personalization = JSONObject().apply {
        if (to.isNotEmpty()) put("to", toEmails)
    }

    val content = JSONObject()
        .put("type", "text/plain")
        .put("value", this.content)

    val mainFormat = JSONObject()
        .put("subject", subject)
        .put("from", JSONObject().put("email", from).put("name", fromName))
        .put("personalizations", JSONArray().put(personalization))
        .put("content", JSONArray().put(content))

    val attachments = this.attachments
    if (!attachments.isNullOrEmpty()) {
        val jsonArrayOfAttachments = JSONArray()
        for (attachment in attachments) {
            if (isDebug()) {
                log("attachment bytes: [${attachment.third.joinToString(", ")}]")
            }

            // Each Triple maps first to filename and third to Base64 content, and second is not
            // written. NO_WRAP keeps the encoding on one line, so 3 bytes become 4 characters.
            jsonArrayOfAttachments.put(
                JSONObject()
                    .put("filename", attachment.first)
                    .put("content", Base64.encodeToString(attachment.third, Base64.NO_WRAP))
            )
        }
        mainFormat.put("attachments", jsonArrayOfAttachments)
    }

    return mainFormat.toString()
}

/**
 * Returns every problem found, in the order sender, recipients, subject, content. An empty list
 * means the mail passed, and an empty recipient set adds no error.
 */
fun Mail.checkForErrors(): List<SendGridError<Any>> {
    val result = mutableListOf<SendGridError<Any>>()

    // Check from
    if (from.isEmpty()) {
        result.add(
            SendGridError(
                SendGridErrorStatus.EMAIL_OF_SENDER_IS_EMPTY,
                from
            )
        )
    } else if (isValidEmail(from).not()) {
        result.add(
            SendGridError(
                SendGridErrorStatus.EMAIL_OF_SENDER_IS_NOT_CORRECTLY_FORMATTED,
                from
            )
        )
    }

    // Check to
    to.forEach { email ->
        when {
            // Empty is checked first, so a blank address yields only the empty status and not the
            // format status as well.
            email.first.isEmpty() ->
                result.add(
                    SendGridError(
                        SendGridErrorStatus.EMAIL_OF_RECIPIENT_IS_EMPTY,
                        from
                    )
                )
            isValidEmail(email.first).not() ->
                result.add(
                    SendGridError(
                        SendGridErrorStatus.EMAIL_OF_RECIPIENT_IS_NOT_CORRECTLY_FORMATTED,
                        from
                    )
                )
        }
    }

    // Check subject
    if (subject.isEmpty()) result.add(
        SendGridError(
            SendGridErrorStatus.SUBJECT_IS_EMPTY,
            from
        )
    )

    // Check content
    if (content.isEmpty()) result.add(
        SendGridError(
            SendGridErrorStatus.CONTENT_IS_EMPTY,
            from
        )
    )

    return result
}

/**
 * Matches the whole string against Android's Patterns.EMAIL_ADDRESS, so a partial match is
 * rejected.
 */
fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
