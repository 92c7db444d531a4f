/*
 * Holds the batch setup constants and a console logger that prefixes each message with
 * [BATCH_SETUP].
 */
package com.brinovan.accurad.settings

private const val BATCH_SETUP_PROCESS_VARIANT = 1
internal fun isDebug() = false

internal fun logBatchSetupMessage(message: String) {
    println("[BATCH_SETUP] $message")
}
