package com.brinovan.accurad.models

/**
 * This class represents a snapshot of the current data from the PRD.
 *
 * @property address The unique address of the current PRD.
 * @property serialNumber The unique serial number of the current PRD.
 * @property batteryLevel A percent representation of battery level in the PRD.
 * @property isConnected A boolean representation if the PRD is connected.
 * @property doseValue The dose value as reported by the PRD.
 * @property unit The current unit type used.
 * @property isStreaming Determines if the snapshot is from an actual streaming PRD or not.
 */
data class PrdSnapshot(
    val address: String = "",
    val serialNumber: String = "",
    val batteryLevel: Int = 0,
    val isConnected: Boolean = false,
    val doseValue: Double = 0.0,
    val unit: String = "",
    val isStreaming: Boolean = false
)
