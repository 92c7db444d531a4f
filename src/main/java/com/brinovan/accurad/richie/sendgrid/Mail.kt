/*
 * Immutable message value holding the sender, named recipients, plain-text body and optional
 * in-memory attachments.
 */
package com.brinovan.accurad.richie.sendgrid

data class Mail(
    val from: String = "",
    val fromName: String = "",
    val to: Set<Pair<String, String>> = emptySet(),
    val subject: String = "",
    val content: String = "",
    val attachments: List<Triple<String, String, ByteArray>>? = null
)
