package com.brinovan.accurad.shared

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the SMS app with *content* addressed to *numbers* (none: the user picks them there).
 */
fun Context.sendSms(numbers: List<String>, content: String) {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers.joinToString(";"))).apply {
        putExtra("sms_body", content)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(intent)
}

@JvmName("sendSmsFrom")
fun sendSms(context: Context, numbers: List<String>, content: String) = context.sendSms(numbers, content)
