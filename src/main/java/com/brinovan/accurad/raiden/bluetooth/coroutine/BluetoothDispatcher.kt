/*
 * Runs Bluetooth coroutine work on one dedicated thread and records launched jobs so that a flush
 * can cancel them. A flush first takes a snapshot of the recorded jobs and clears the list. It
 * then closes or sanitizes the connection, cancels and joins the snapshotted jobs, and in the
 * sanitize case notifies observers and clears isFlushing. When the connection was still connected,
 * flushPrdPeripheral leaves isFlushing true until notifyFlushObserversAndReset is called.
 */
package com.brinovan.accurad.raiden.bluetooth.coroutine

import android.content.Context
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import com.brinovan.accurad.raiden.shared.notifyOnFlush
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

private var isFlushing = false
/**
 * A single-thread executor means coroutines in bluetoothScope never run in parallel, although they
 * can interleave at suspension points.
 */
private val bluetoothDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

private val dispatcherJobs = mutableListOf<Job>()

/**
 * Because of SupervisorJob, a failing child does not cancel the scope or its sibling coroutines.
 */
val bluetoothScope = CoroutineScope(SupervisorJob() + bluetoothDispatcher)

/**
 * Flushes the prd peripheral asynchronously:
 * - Clear the job list
 * - Close the connection if connected, otherwise sanitize it and notify observers
 * - Cancel and join the pending jobs
 */
fun flushPrdPeripheral(address: String, context: Context): Boolean {
    // Returns false without doing anything while a flush is already in progress.
    if (!isFlushing) {
        isFlushing = true
        if (isDebug()) log("Flushing: Will flush all dispatcher jobs")
        // The snapshot is taken before the list is cleared, so jobs added once the flush starts
        // are not cancelled by it.
        val originalDispatcherJobs = dispatcherJobs.toList()
        dispatcherJobs.clear()

        bluetoothScope.launch {
            isFlushing = true
            var shouldSanitize = false
            val currentConnection = connection()
            if (currentConnection != null && currentConnection.isConnected) {
                if (isDebug()) log("Flushing: Will close connection")
                currentConnection.close(true)
            } else {
                currentConnection?.close()
                shouldSanitize = true
            }

            if (shouldSanitize) {
                if (isDebug()) log("Flushing: Will sanitize connection")
                sanitizeOverallConnection()
            }

            // Each job is awaited in turn, so observers are notified only after all the
            // snapshotted jobs have finished.
            originalDispatcherJobs.forEach { job ->
                if (job.isActive) {
                    if (isDebug()) log("Flushing: Will cancel and join job: $job")
                    job.cancelAndJoin()
                }
            }

            if (shouldSanitize) {
                if (isDebug()) log("Flushing: Will notify observers and reset flush")
                notifyFlushObserversAndReset(address, context)
            }
        }

        return true
    }

    return false
}


fun addDispatcherJob(info: Job) = true.also { dispatcherJobs.add(info) }

fun notifyFlushObserversAndReset(address: String, context: Context) = true.also {
    if (isDebug()) log("Flushing: Will notify observers")
    notifyOnFlush(context, address)
    isFlushing = false
}

fun isFlushing(): Boolean = isFlushing

/**
 * Returns true only if there were jobs to drop.
 */
fun sanitizeDispatcherJobs(): Boolean {
    if (dispatcherJobs.isEmpty()) {
        return false
    }

    dispatcherJobs.clear()
    return true
}
