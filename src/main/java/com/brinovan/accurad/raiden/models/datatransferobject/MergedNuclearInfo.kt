/*
 * Pairs a dose rate with a count rate; toMergedNuclearInfo reads them as two consecutive singles,
 * dose rate first, widening each to Double.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer

data class MergedNuclearInfo(var doseRate: Double = 0.0,
                             var countRate: Double = 0.0)

fun toMergedNuclearInfo(binaryReader: Deserializer) : MergedNuclearInfo {
    return MergedNuclearInfo(
        doseRate = binaryReader.readSingle().toDouble(),
        countRate = binaryReader.readSingle().toDouble()
    )
}
