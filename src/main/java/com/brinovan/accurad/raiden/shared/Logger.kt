/*
 * Sends messages to the installed IDebugWriter under the "raiden" name, printing to standard
 * output until initRaidenLogger is called.
 */
package com.brinovan.accurad.raiden.shared

import com.brinovan.accurad.prdtools.IDebugWriter

const val RAIDEN_LOGGER_NAME = "raiden"
private var logger: IDebugWriter? = null

fun log(message: String) {
    if (isDebug()) {
        val loggerTmp = logger
        if (loggerTmp == null) {
            println("[$RAIDEN_LOGGER_NAME] $message")
        } else {
            loggerTmp.writeLog(RAIDEN_LOGGER_NAME, message)
        }
    }
}

@JvmName("logText")
fun String.log() = log(this)

fun batchSetupLog(message: String) {
    log("[BatchSetup] $message")
}

fun initRaidenLogger(debugWriter: IDebugWriter) {
    logger = debugWriter
}

/**
 * Returns false while no writer is installed.
 */
fun getBoolDebugSetting(key: String) = logger?.getBoolSetting(key) ?: false

/**
 * Constant true, so every call to log produces output.
 */
fun isDebug() = true

@get:JvmName("isDebugSet")
val isDebug get() = isDebug()
