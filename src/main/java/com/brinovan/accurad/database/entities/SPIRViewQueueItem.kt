/*
 * Holds one queued file value with its index, timestamp, session name and a send flag that
 * defaults to false.
 */
package com.brinovan.accurad.database.entities

data class SPIRViewQueueItem(
    val id: Long? = null,
    val index: Int,
    val fileName: String,
    val value: String,
    val timestamp: Long,
    var shouldSend: Boolean = false,
    val sessionName: String = "",
)
