/*
 * Holds one decoded batch setup broadcast: its phase, the peripheral, and optional failure and
 * reason text.
 */
package com.brinovan.accurad.raiden.bluetooth.batchsetup

import com.brinovan.accurad.raiden.models.PrdPeripheral

import java.io.Serializable

data class BatchSetupResult(
    val phase: BatchSetupPhase,
    val prdPeripheral: PrdPeripheral = PrdPeripheral(),
    val failure: String? = null,
    val reason: String? = null) : Serializable
