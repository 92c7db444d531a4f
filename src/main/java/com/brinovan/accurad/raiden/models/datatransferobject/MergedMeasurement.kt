/*
 * Models a merged radiation measurement: a state value, a level, and dose and count rate pairs for
 * the measurement and the background. toMergedMeasurement reads one from a Deserializer. The low
 * two bits of state give its origin, which maps to one of four named constants.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import com.brinovan.accurad.raiden.bluetooth.toComparableInt

data class MergedMeasurement(var state: Int = 0,
                             var level: Double = 0.0,
                             var meas: MergedNuclearInfo = MergedNuclearInfo(),
                             var bkg: MergedNuclearInfo = MergedNuclearInfo()) {
    /**
     * Masks bits 0 and 1 of state one at a time and ORs them in, so the result equals state and 3;
     * for state 0x06 it returns 0x02, ORIGIN_SED_15_KEV.
     */
    fun origin(): Int {
        var origin = 0

        // iterate over first two bits
        for (i in 0..1) { // The max origin value is 3
            origin = origin or ((1 shl i) and state)
        }

        return origin
    }
    companion object {
        const val ORIGIN_UNKNOWN = 0x00
        const val ORIGIN_SED_PRD = 0x01;
        const val ORIGIN_SED_15_KEV = 0x02;
        const val ORIGIN_BOTH = 0x03;

        /**
         * Gives the constant's name for 0 to 3 and "(empty)" for any other value.
         */
        fun originAsString(origin: Int): String {
            return when(origin) {
                ORIGIN_UNKNOWN -> "ORIGIN_UNKNOWN"
                ORIGIN_SED_PRD -> "ORIGIN_SED_PRD"
                ORIGIN_SED_15_KEV -> "ORIGIN_SED_15_KEV"
                ORIGIN_BOTH -> "ORIGIN_BOTH"
                else -> "(empty)"
            }
        }
    }
}

/**
 * Reads in wire order: the state byte, the measured pair, the background pair, then the level as a
 * single; the named arguments reorder only the constructor call, not the reads.
 */
fun toMergedMeasurement(binaryReader: Deserializer) : MergedMeasurement {
    return MergedMeasurement(
        state = binaryReader.readByte().toComparableInt(),
        meas = toMergedNuclearInfo(binaryReader),
        bkg = toMergedNuclearInfo(binaryReader),
        level = binaryReader.readSingle().toDouble()
    )
}
