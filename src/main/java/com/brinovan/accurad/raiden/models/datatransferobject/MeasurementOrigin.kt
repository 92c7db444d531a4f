/*
 * Maps each measurement origin to its byte code; fromByte returns null for a byte matching no
 * entry.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

enum class MeasurementOrigin(val value: Byte) {
    Unknown(0),
    SedPrd(1),
    Sed15Kev(2),
    Both(3);

    companion object {
        fun fromByte(value: Byte): MeasurementOrigin? = MeasurementOrigin
            .values()
            .firstOrNull { it.value == value }
    }
}
