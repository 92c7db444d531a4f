/*
 * Holds three float calibration coefficients, each zero unless given.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class AsicCalibration(val kp: Float = 0f, val k20p: Float = 0f, val k21p: Float = 0f)
