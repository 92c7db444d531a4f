/*
 * Holds one dose log record. Each field's DeserializeInfo index gives its position in the read
 * order, and its conversion gives the wire type.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Conversion
import com.brinovan.accurad.raiden.bluetooth.DeserializeInfo

/**
 * Every field is a var with a default, so a record can be built with no arguments and filled in
 * afterwards.
 */
data class DoseLogData(
    @DeserializeInfo(0)
    var begin: DateTime = DateTime(),
    @DeserializeInfo(1)
    var end: DateTime = DateTime(),

    @DeserializeInfo(2, Conversion.BYTE)
    var dateTimeInfoMask: Byte = 0,

    @DeserializeInfo(3, Conversion.FLOAT)
    var meanDoseRate: Float = 0f,
    @DeserializeInfo(4, Conversion.FLOAT)
    var maxDoseRate: Float = 0f,

    @DeserializeInfo(5, Conversion.FLOAT)
    var integratedDose: Float = 0f,

    @DeserializeInfo(6, Conversion.FLOAT)
    var operationalTime: Float = 0f,

    @DeserializeInfo(7, Conversion.U_INT)
    var id: UInt = 0u,

    @DeserializeInfo(8, Conversion.U_SHORT)
    var index: UShort = 0u,

    @DeserializeInfo(9, Conversion.BYTE)
    var measurementInfo: Byte = 0)
