/*
 * Reasons a mail is rejected before sending, plus one status for failures raised while it is being
 * sent.
 */
package com.brinovan.accurad.richie.sendgrid

enum class SendGridErrorStatus {
    EMAIL_OF_SENDER_IS_EMPTY,
    EMAIL_OF_SENDER_IS_NOT_CORRECTLY_FORMATTED,
    EMAIL_OF_RECIPIENT_IS_EMPTY,
    EMAIL_OF_RECIPIENT_IS_NOT_CORRECTLY_FORMATTED,
    EMAIL_OF_CC_RECIPIENT_IS_EMPTY,
    EMAIL_OF_CC_RECIPIENT_IS_NOT_CORRECTLY_FORMATTED,
    SUBJECT_IS_EMPTY,
    CONTENT_IS_EMPTY,
    EXCEPTION_THROWN_WHILE_SENDING_MAIL
}
