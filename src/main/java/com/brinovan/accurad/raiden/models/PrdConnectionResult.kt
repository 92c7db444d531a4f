/*
 * Carries a connection phase; the defaults give a blank peripheral, which isValid() rejects, and
 * null failure details.
 */
package com.brinovan.accurad.raiden.models

import java.io.Serializable

data class PrdConnectionResult(
        val phase: PrdConnectionPhase,
        val prdPeripheral: PrdPeripheral = PrdPeripheral(),
        val failureReason: PrdConnectionFailure? = null,
        val failureMessage: String? = null,
) : Serializable
