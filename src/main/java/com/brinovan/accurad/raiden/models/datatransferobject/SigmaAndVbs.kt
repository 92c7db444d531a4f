/*
 * Carries the sigma and VBS switches and the sigma value, off and zero by default.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class SigmaAndVbs(
   val isSigmaEnabled: Boolean = false,
   val isVbsEnabled: Boolean = false,
   val sigmaValue: Float = 0F
)
