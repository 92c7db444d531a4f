package com.brinovan.accurad.richie.sendgrid

import android.os.Handler
import android.os.Looper

private lateinit var sendGridInfo: SendGridInfo
private lateinit var uiHandler: Handler

/**
 * Initializes the SendGrid API.
 *
 * @param sendGridInfoProvider function to provide the SendGrid information
 * @return true on success false on error
 */
fun initializeSendGrid(sendGridInfoProvider: () -> SendGridInfo? = {null}) : Boolean {
    val info = sendGridInfoProvider() ?: return false

    if (info.apiKey.isEmpty() || info.baseUrl.isEmpty()) {
        return false
    }

    // Both fields are assigned only after validation passes, so a failed call leaves any earlier
    // values in place.
    sendGridInfo = info
    uiHandler = Handler(Looper.getMainLooper())

    return true
}

/**
 * Throws UninitializedPropertyAccessException until initializeSendGrid has returned true once.
 */
fun sendGridInfo(): SendGridInfo = sendGridInfo

fun uiHandler(): Handler = uiHandler
