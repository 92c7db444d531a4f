/*
 * Provides unit symbols and fixed-factor conversions between sievert and rem prefixes. It also
 * rescales values that carry a power-of-1000 multiplier, and reads a unit from a deserializer or a
 * raw byte array. The byte-array read skips a header and then uses the deserializer read.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import com.brinovan.accurad.raiden.bluetooth.toComparableInt

import java.io.ByteArrayInputStream
import java.io.IOException

fun DoseMeasureUnit.symbol(): String {
    return when (this) {
        DoseMeasureUnit.SIEVERT -> "microSv"
        DoseMeasureUnit.ROENTGEN -> "microRem"
    }
}

fun DoseMeasureUnit.abbreviatedSymbol(): String {
    return when (this) {
        DoseMeasureUnit.SIEVERT -> "Sv"
        DoseMeasureUnit.ROENTGEN -> "rem"
    }
}

/**
 * Multiplies by 100, and convertRoentgenToSievert undoes it with 0.01.
 */
fun convertSievertToRoentgen(sv: Float): Float {
    return sv * 100
}

fun convertRoentgenToSievert(rem: Float): Float {
    return rem * 0.01f
}

fun convertMicroSvToNanoSv(microSv: Float): Float {
    return microSv * 1000f
}

fun convertNanoSvToMicroSv(nanoSv: Float): Float {
    return nanoSv * 0.001f
}

fun convertMicroSvToMilliSv(microSv: Float): Float {
    return microSv * 0.001f
}

fun convertMilliSvToMicroSv(milliSv: Float): Float {
    return milliSv * 1000f
}

fun convertMicroSvToSv(microSv: Float): Float {
    return microSv * 0.000001f
}

fun convertSvToMicroSv(sv: Float): Float {
    return sv * 1000000f
}

fun convertMicroRemToNanoRem(microRem: Float): Float {
    return microRem * 1000
}

/**
 * Uses the same 0.01 factor as rem to sievert, because the nano prefix is on both sides.
 */
fun convertNanoRemToNanoSv(nanoRem: Float): Float {
    return nanoRem * (0.01f)
}

fun convertMicroRemToMilliRem(microRem: Float): Float {
    return microRem * 0.001f
}

fun convertMicroRemToRem(microRem: Float): Float {
    return microRem * 0.000001f
}

fun convertRemToSv(rem: Float): Float {
    return rem * 0.01f
}

fun convertMillRemToMilliSv(milliRem: Float): Float {
    return milliRem * (0.01f)
}

/**
 * 100 / 1f evaluates to 100f, so 2 microSv gives 200 microRem.
 */
fun convertMicroSvToMicroRem(microSv: Float): Float {
    return microSv * (100 / 1f)
}

fun convertToRoentgen(valueOfSievert: Double): Double{
    return valueOfSievert * 100.0
}

// Rescales the value by steps of 1000, shifting the unit multiplier accordingly
fun relativeValueOf(value: Float, unitMultiplier: Byte): Pair<Float, Byte> {
    return when {
        // Any value above 1000 at multiplier 0 or below is returned with the multiplier reset to
        // 0, so (1500, -2) gives (1500, 0).
        value > 1000f && unitMultiplier <= 0 ->
            Pair(value, 0.toByte())

        // Divides by 1000 and lowers the multiplier until it reaches 0, so (2500000, 2) gives
        // (2500, 1) and then (2.5, 0).
        value >= 1000f && unitMultiplier >= 0 ->
            if (unitMultiplier == 0.toByte()) Pair(value, unitMultiplier)
            else relativeValueOf(value * (1f / 1000f), (unitMultiplier + -1).toByte())

        // Multiplies small values up while the multiplier is below 3, so (0.0005, 1) gives (0.5,
        // 2) and then (500, 3). A value of 0 never reaches 1, so it recurses until the multiplier
        // is 3.
        value < 1f && unitMultiplier < 3 ->
            relativeValueOf(value * 1000f, (unitMultiplier + 1).toByte())
        else ->
            Pair(value, unitMultiplier)
    }
}

fun Deserializer.toDoseMeasureUnit(): DoseMeasureUnit {
    // Code 1 maps to ROENTGEN, and any other byte, 0 included, gives SIEVERT, whereas
    // DoseMeasureUnit.fromInt returns null for unknown codes.
    return if (readByte().toComparableInt() == 1) {
        DoseMeasureUnit.ROENTGEN
    } else {
        DoseMeasureUnit.SIEVERT
    }
}

@Throws(IOException::class)
fun ByteArray.toDoseMeasureUnit(): DoseMeasureUnit {
    val inputStream = ByteArrayInputStream(this)
    val deserializer = Deserializer(inputStream)
    // The unit byte is read at offset 8, after the first 8 bytes are skipped.
    deserializer.skip(8)
    val unit = deserializer.toDoseMeasureUnit()
    deserializer.close()
    inputStream.close()
    return unit
}
