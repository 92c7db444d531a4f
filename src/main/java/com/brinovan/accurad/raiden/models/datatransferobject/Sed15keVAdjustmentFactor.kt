/*
 * Three float coefficients, each serialized as four little-endian bytes.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class Sed15keVAdjustmentFactor(
    val kp: Float = 0.0f,
    val k20p: Float = 0.0f,
    val k21p: Float = 0.0f
)
