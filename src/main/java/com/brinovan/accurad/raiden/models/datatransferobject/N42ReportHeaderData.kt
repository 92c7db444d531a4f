/*
 * Holds the device identity, calibration state and display formats for an N42 report header. Every
 * field has a default, so a partial header can be built.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import java.util.Date

data class N42ReportHeaderData(
    val serialNumber: String = "",
    val prdName: String = "",
    val firmwareVersion: String = "",
    val hardwareVersion: String = "",
    val inspectionDate: Date? = null,
    val isCalibrationExpired : Boolean = false,
    val unitOfMeasure: DoseMeasureUnit = DoseMeasureUnit.SIEVERT,
    val timeFormat: Byte = 0,
    val dateFormat: Byte = 0
)
