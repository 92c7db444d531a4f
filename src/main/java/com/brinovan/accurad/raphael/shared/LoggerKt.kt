/*
 * Sends log messages to the installed IDebugWriter under the raphael name. When no writer has been
 * installed, it prints them to standard output with that name as a prefix.
 */
package com.brinovan.accurad.raphael.shared

import com.brinovan.accurad.prdtools.IDebugWriter

const val RAPHAEL_LOGGER_NAME = "raphael"

private var debugWriter : IDebugWriter? = null

fun isDebug(): Boolean {
    return true
}

fun log(message: String) {
    if(!isDebug()) return

    debugWriter?.apply { 
        writeLog(RAPHAEL_LOGGER_NAME, message)
    } ?: println("[$RAPHAEL_LOGGER_NAME] $message")
}

fun initializeRaphaelLogger(logger: IDebugWriter?) {
    debugWriter = logger
}
