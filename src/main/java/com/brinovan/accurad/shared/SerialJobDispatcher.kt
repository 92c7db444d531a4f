/*
 * Runs queued suspending actions one at a time, in the order they were added, on the main
 * dispatcher. enqueue adds a job and starts a single drain loop unless one is already running;
 * that loop clears the started flag once the queue is empty.
 */
package com.brinovan.accurad.shared

import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SerialJobDispatcher {

    private val queue = LinkedList<SerialJob>()
    private var isStarted = false

    private suspend fun executeJob() {
        while (!queue.isEmpty()) {
            val job = queue.peek() ?: break
            job.action()
            // The job is removed only after its action returns, so it stays at the head while it
            // suspends.
            queue.remove()
        }
        isStarted = false
    }

    private fun start() {
        if (isStarted) return
        isStarted = true
        CoroutineScope(Dispatchers.Main).launch {
            executeJob()
        }
    }

    fun enqueue(job: SerialJob) {
        queue.add(job)
        start()
    }
}
