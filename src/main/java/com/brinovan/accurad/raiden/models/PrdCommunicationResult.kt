/*
 * Pairs a communication phase with its peripheral; neither field has a default.
 */
package com.brinovan.accurad.raiden.models

import java.io.Serializable

data class PrdCommunicationResult(
    val phase: PrdCommunicationPhase,
    val prdPeripheral: PrdPeripheral
) : Serializable
