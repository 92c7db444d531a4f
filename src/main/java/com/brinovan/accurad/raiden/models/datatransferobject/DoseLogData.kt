package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Mutable holder for one dose log record; every field defaults to zero.
 */
data class DoseLogData(
    var begin: DateTime = DateTime(),
    var end: DateTime = DateTime(),

    var dateTimeInfoMask: Byte = 0,

    var meanDoseRate: Float = 0f,
    var maxDoseRate: Float = 0f,

    var integratedDose: Float = 0f,

    var operationalTime: Float = 0f,

    var id: UInt = 0u,

    var index: UShort = 0u,

    var measurementInfo: Byte = 0)
