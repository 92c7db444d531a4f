package com.brinovan.accurad.shared

import android.content.Context
import com.brinovan.accurad.prdtools.IDebugWriter
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val MAIN_APP_LOGGER_NAME = "accurad"

private var mainAppLogger: IDebugWriter? = null

/**
 * Until a logger is set, messages go to standard output prefixed with the logger name.
 */
fun writeDebugLog(message: String) {
    mainAppLogger?.writeLog(MAIN_APP_LOGGER_NAME, message) ?: println("[$MAIN_APP_LOGGER_NAME] $message")
}

fun initMainAppLogger(logger: IDebugWriter?) {
    mainAppLogger = logger
}

/**
 * Writes the log buffer of this process (logcat -d) to a time-stamped file in the app's cache
 * folder "logs" and returns that file, or null when logcat cannot be read.
 */
fun dumpLogcat(context: Context): File? = try {
    val dir = File(context.cacheDir, "logs").apply { mkdirs() }
    val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
    val file = File(dir, "logcat_$stamp.txt")
    val process = ProcessBuilder("logcat", "-d", "-v", "time").redirectErrorStream(true).start()
    process.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
    process.waitFor()
    file
} catch (t: Throwable) {
    writeDebugLog("dumpLogcat failed: $t")
    null
}

/**
 * A duration in milliseconds as text: "850 ms", "12.3 s", "4 min 05 s".
 */
fun formatDuration(millis: Long): String = when {
    millis < 1000 -> "$millis ms"
    millis < 60_000 -> String.format(Locale.US, "%.1f s", millis / 1000.0)
    else -> String.format(Locale.US, "%d min %02d s", millis / 60_000, (millis / 1000) % 60)
}
