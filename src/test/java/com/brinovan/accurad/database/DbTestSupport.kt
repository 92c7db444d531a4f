package com.brinovan.accurad.database

import android.os.Looper
import com.brinovan.accurad.shared.sharePrefInstances
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.AndroidKeyStoreStandIn

/** What the start does before the app runs, and a fresh process state for each test. */
fun startApp() {
    AndroidKeyStoreStandIn.install()
    sharePrefInstances.clear()
    accuradDb?.close()
    accuradDb = null
}

fun openDb(): AccuradDb = AccuradDb.getInstance(RuntimeEnvironment.getApplication())!!

/** Lets the jobs queued on the DB thread finish, then runs what they posted to the main thread. */
fun AccuradDb.settle(rounds: Int = 2) = repeat(rounds) {
    runBlocking { scope().launch { }.join() }
    shadowOf(Looper.getMainLooper()).idle()
}

fun <T> AccuradDb.onDbThread(block: AccuradDb.() -> T): T = runBlocking { kotlinx.coroutines.withContext(scope().coroutineContext) { block() } }
