/*
 * Endpoint base URL and API key for requests, plus the sender that defaultMail fills in.
 */
package com.brinovan.accurad.richie.sendgrid

data class SendGridInfo(
    val baseUrl: String,
    val apiKey: String,
    val emailOfDefaultSender: String = "",
    val nameOfDefaultSender: String = ""
)
