/*
 * Pairs an error status with related detail, such as a field value or exception text.
 */
package com.brinovan.accurad.richie.sendgrid

data class SendGridError<T>(
    val status: SendGridErrorStatus,
    val info: T
)
