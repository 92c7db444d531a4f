/*
 * Combines information and calibration; either one left out defaults to an all-zero instance.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class AsicParams(val information: AsicInformation = AsicInformation(), val calibration: AsicCalibration = AsicCalibration())
