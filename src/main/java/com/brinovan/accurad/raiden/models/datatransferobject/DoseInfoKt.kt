/*
 * Builds a DoseInfo by reading two single-precision values in order: the first becomes the value,
 * and the second is truncated to a whole-number duration.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer

fun Deserializer.toDoseInfo(): DoseInfo {
    return DoseInfo(
        value = readSingle().toDouble(),
        duration = readSingle().toLong()
    )
}
