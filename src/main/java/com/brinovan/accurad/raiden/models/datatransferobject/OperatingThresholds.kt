/*
 * Models the operating-threshold record and the helpers around it. Serialization walks the nested
 * thresholds depth-first into little-endian bytes. Deserialization reads the same fields in the
 * same order through a Deserializer, so the two field orders must stay in step. Flag helpers test
 * bits of the flags word. The validate functions compare high settings against danger settings.
 * The compareForMinMax functions clamp an entered value and unit multiplier against bound pairs,
 * which are built from the constant tables through unit conversions.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.round

/**
 * Tags the class with the OPERATING_THRESHOLD command (id 8). Fields are written in declaration
 * order: nuclear thresholds, temperature range, calibration date, validity byte, then flags.
 */
@ProtocolInfo(command = PrdCommand.OPERATING_THRESHOLD)
data class OperatingThresholds(
    var nuclearThresholds: NuclearThresholds = NuclearThresholds(),
    var temperature: ThresholdRangeInt16 = ThresholdRangeInt16(),
    var calibrationDate: UInt = 0u,
    var calibrationValidityInMonth: Byte = 0,
    var flags: Int = 0
) {
    /**
     * Compares serialized bytes rather than fields, so only what toByteArray writes counts.
     * Unit-less levels past index 9 are ignored, and a missing level counts as 0.0f. By contrast,
     * 0.0f and -0.0f differ because their bit patterns differ.
     */
    fun isSameWith(other: OperatingThresholds): Boolean {
        val thisBytes = this.toByteArray()
        val otherBytes = other.toByteArray()

        return thisBytes.contentEquals(otherBytes)
    }
}

/**
 * Single-bit masks for the flags word, from bit 7 down to bit 0. The reserved masks are used only
 * by operatingThresholdsFlags.
 */
private const val FLAG_RESERVED_07 = 128
private const val FLAG_RESERVED_06 = 64
private const val FLAG_RESERVED_05 = 32
private const val FLAG_RESERVED_04 = 16
private const val FLAG_RESERVED_03 = 8

private const val FLAG_USE_CALIBRATION_VALIDITY = 4
const val FLAG_USE_DOSE_HIGH_ALARM_THRESHOLD = 2
const val FLAG_USE_DOSE_RATE_HIGH_ALARM_THRESHOLD = 1

/**
 * Fixed count of unit-less levels on the wire. The writer pads or cuts the array to this size, and
 * the reader always reads this many.
 */
private const val UNIT_LESS_LEVELS_SIZE: Int = 10

/**
 * Infix and binds tighter than !=, so this reads as (flags and 1) != 0. For example, flags = 3
 * makes both this check and isHighDoseAlarmEnabled true.
 */
public fun OperatingThresholds.isHighDoseRateAlarmEnabled(): Boolean = this.flags and FLAG_USE_DOSE_RATE_HIGH_ALARM_THRESHOLD != 0
public fun OperatingThresholds.isHighDoseAlarmEnabled(): Boolean = this.flags and FLAG_USE_DOSE_HIGH_ALARM_THRESHOLD != 0


/**
 * With zero flags the layout is: dose-rate standard 8 bytes, unit-less block 42, dose 8,
 * temperature 4, calibration date 4, validity 1, then one zero byte, giving 68 bytes in all. Every
 * multi-byte field is little-endian.
 */
fun OperatingThresholds.toByteArray(): ByteArray {

    var result = this.nuclearThresholds.toByteArray()
    result += this.temperature.toByteArray()

    // toInt keeps the bit pattern, so a date above Int.MAX_VALUE still yields the same four bytes.
    result += ByteBuffer.allocate(Int.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).putInt(this.calibrationDate.toInt()).array()

    result += ByteBuffer.allocate(Byte.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).put(this.calibrationValidityInMonth).array()

    // With flags set, trailing zero bytes are trimmed; otherwise a single zero byte is appended as is
    if (flags != 0) {
        // Non-zero flags take four little-endian bytes before trimming; for example, flags = 1
        // appends 01 00 00 00.
        result += ByteBuffer.allocate(Int.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).putInt(flags).array()
        return result.trimEndZeroes()
    }
    result += ByteBuffer.allocate(Byte.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).put(0).array()

    return result
}

private fun NuclearThresholds.toByteArray(): ByteArray {
    var result = this.doseRate.toByteArray()
    result += this.dose.toByteArray()
    return result
}

private fun DoseRateThresholds.toByteArray(): ByteArray {
    var result = this.standard.toByteArray()
    result += this.unitLess.toByteArray()
    return result
}

private fun NuclearThresholdsStandard.toByteArray(): ByteArray {
    var result = ByteBuffer.allocate(Float.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.highAlarm).array()
    result += ByteBuffer.allocate(Float.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.danger).array()
    return result
}

private fun NuclearThresholdsUnitLess.toByteArray(): ByteArray {

    // Always emits exactly ten floats (40 bytes): an array of 12 loses its last two, and an array
    // of 3 gets seven 0.0f. Reduce cannot throw here because the range always has ten items.
    val levels = (0 until UNIT_LESS_LEVELS_SIZE).map { index ->
        val level = if (index in this.levels.indices) this.levels[index] else 0.0f
        ByteBuffer.allocate(Float.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).putFloat(level).array()
    }.reduce { total, next -> total + next }

    var result = levels
    // The two index bytes follow the levels, bringing the block to 42 bytes.
    result += ByteBuffer.allocate(Byte.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).put(this.highAlarmIndex).array()
    result += ByteBuffer.allocate(Byte.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).put(this.dangerIndex).array()
    return result
}

private fun DoseThresholds.toByteArray(): ByteArray {
    var result = ByteBuffer.allocate(Float.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.highAlarm).array()
    result += ByteBuffer.allocate(Float.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.danger).array()
    return result
}

/**
 * Writes the temperature bounds as two signed 16-bit values, min before max.
 */
private fun ThresholdRangeInt16.toByteArray(): ByteArray {
    var result = ByteBuffer.allocate(Short.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).putShort(this.min).array()
    result += ByteBuffer.allocate(Short.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).putShort(this.max).array()
    return result
}

/**
 * Each helper below consumes its own slice of the stream, in the order toByteArray writes them, so
 * reordering any call shifts every later field. Flags are always read as a 32-bit value.
 */
fun ByteArray.toOperationThresholds(): OperatingThresholds {

    val inputStream = ByteArrayInputStream(this)
    val deserializer = Deserializer(inputStream)

    return OperatingThresholds(
        nuclearThresholds = toNuclearThresholds(deserializer),
        temperature = toThresholdRangeInt16(deserializer),
        calibrationDate = deserializer.readUInt32(),
        calibrationValidityInMonth = deserializer.readByte(),
        flags = deserializer.readInt32()
    )
}

private fun toNuclearThresholds(deserializer: Deserializer): NuclearThresholds {
    return NuclearThresholds(
        doseRate = toDoseRateThresholds(deserializer),
        dose = toDoseThresholds(deserializer)
    )
}

private fun toDoseRateThresholds(deserializer: Deserializer): DoseRateThresholds {
    return DoseRateThresholds(
        standard = toNuclearThresholdsStandard(deserializer),
        unitLess = toNuclearThresholdsUnitLess(deserializer)
    )
}

private fun toNuclearThresholdsStandard(deserializer: Deserializer): NuclearThresholdsStandard {
    return NuclearThresholdsStandard(
        highAlarm = deserializer.readSingle(),
        danger = deserializer.readSingle()
    )
}

private fun toNuclearThresholdsUnitLess(deserializer: Deserializer): NuclearThresholdsUnitLess {
    // Reads exactly ten floats, mirroring UNIT_LESS_LEVELS_SIZE in the writer, then the two index
    // bytes.
    val levels = (0 until UNIT_LESS_LEVELS_SIZE).map { deserializer.readSingle() }.toTypedArray()
    val highAlarmIndex = deserializer.readByte()
    val dangerIndex = deserializer.readByte()
    return NuclearThresholdsUnitLess(levels, highAlarmIndex, dangerIndex)
}

private fun toDoseThresholds(deserializer: Deserializer): DoseThresholds {
    return DoseThresholds(
        highAlarm = deserializer.readSingle(),
        danger = deserializer.readSingle()
    )
}

private fun toThresholdRangeInt16(deserializer: Deserializer): ThresholdRangeInt16 {
    return ThresholdRangeInt16(
        min = deserializer.readInt16(),
        max = deserializer.readInt16()
    )
}

/**
 * Lists all eight masks from bit 0 to bit 7, so bits above bit 7 of a flags word are never
 * reported.
 */
private fun operatingThresholdsFlags() =
    intArrayOf(
        FLAG_USE_DOSE_RATE_HIGH_ALARM_THRESHOLD,
        FLAG_USE_DOSE_HIGH_ALARM_THRESHOLD,
        FLAG_USE_CALIBRATION_VALIDITY,
        FLAG_RESERVED_03,
        FLAG_RESERVED_04,
        FLAG_RESERVED_05,
        FLAG_RESERVED_06,
        FLAG_RESERVED_07
    )

/**
 * Returns each listed mask whose bit is set in value; for example, 5 gives {1, 4} and 256 gives an
 * empty set.
 */
fun existingOperatingThresholdsFlags(value: Int): Set<Int> {
    return operatingThresholdsFlags().filter { (value and it) != 0 }.toSet()
}

/**
 * Only the Float parts are compared and the Byte multipliers are ignored, so both values must be
 * in one unit. The set holds at most one entry and is empty when high is below danger.
 */
fun validateAlarmDoseRateValues(
    high: Pair<Float, Byte>,
    danger: Pair<Float, Byte>
): Set<DoseRateValuesValidationResult> {
    val result = mutableSetOf<DoseRateValuesValidationResult>()
    if (high.first == danger.first)
        result += DoseRateValuesValidationResult.HIGH_AND_DANGER_IS_THE_SAME
    else if (high.first > danger.first)
        result += DoseRateValuesValidationResult.HIGH_IS_GREATER_THAN_DANGER

    return result
}

/**
 * Same check as validateAlarmDoseRateValues, returned with the dose result type.
 */
fun validateAlarmDoseValues(
    high: Pair<Float, Byte>,
    danger: Pair<Float, Byte>
): Set<DoseValuesValidationResult> {
    val result = mutableSetOf<DoseValuesValidationResult>()
    if (high.first == danger.first)
        result += DoseValuesValidationResult.HIGH_AND_DANGER_IS_THE_SAME
    else if (high.first > danger.first)
        result += DoseValuesValidationResult.HIGH_IS_GREATER_THAN_DANGER

    return result
}

/**
 * Compares level positions: (4, 2) yields HIGH_IS_GREATER_THAN_DANGER, (3, 3) yields
 * HIGH_AND_DANGER_IS_THE_SAME, and (2, 4) yields an empty set.
 */
fun validateAlarmDoseRateLevelIndexes(
    indexOfHigh: Int,
    indexOfDanger: Int
): Set<DoseRateLevelIndexesValidationResult> {
    val result = mutableSetOf<DoseRateLevelIndexesValidationResult>()
    if (indexOfHigh == indexOfDanger)
        result += DoseRateLevelIndexesValidationResult.HIGH_AND_DANGER_IS_THE_SAME
    else if (indexOfHigh > indexOfDanger)
        result += DoseRateLevelIndexesValidationResult.HIGH_IS_GREATER_THAN_DANGER

    return result
}

//MIN MAX VALUES
fun compareForMinMaxLowAlarmDoseRateInSievert(value: Float, unitMultiplier: Byte): Pair<Float, Byte> {
    // The low-alarm and high/danger dose-rate wrappers share one upper bound per unit; only their
    // lower bounds differ.
    return compareForMinMaxAlarmDoseRate(
        value,
        unitMultiplier,
        sievertMinLowAlarmDoseRateValueInMicroSv(),
        sievertMaxAlarmDoseRateValueInMicroSv()
    )
}

fun compareForMinMaxLowAlarmDoseRateInRoentgen(value: Float, unitMultiplier: Byte): Pair<Float, Byte> {
    return compareForMinMaxAlarmDoseRate(
        value,
        unitMultiplier,
        roentgenMinLowAlarmDoseRateValueInMicroSv(),
        roentgenMaxAlarmDoseRateValueInMicroSv()
    )
}

fun compareForMinMaxHighDangerAlarmDoseRateInSievert(value: Float, unitMultiplier: Byte): Pair<Float, Byte> {
    return compareForMinMaxAlarmDoseRate(
        value,
        unitMultiplier,
        sievertMinHighDangerAlarmDoseRateValueInMicroSv(),
        sievertMaxAlarmDoseRateValueInMicroSv()
    )
}

fun compareForMinMaxHighDangerAlarmDoseRateInRoentgen(value: Float, unitMultiplier: Byte): Pair<Float, Byte> {
    return compareForMinMaxAlarmDoseRate(
        value,
        unitMultiplier,
        roentgenMinHighDangerAlarmDoseRateValueInMicroSv(),
        roentgenMaxAlarmDoseRateValueInMicroSv()
    )
}

fun compareForMinMaxAlarmDoseInSievert(value: Float, unitMultiplier: Byte): Pair<Float, Byte> {
    return compareForMinMaxAlarmDose(
        value,
        unitMultiplier,
        sievertMinAlarmDoseValueInMicroSv(),
        sievertMaxAlarmDoseValueInMicroSv()
    )
}

fun compareForMinMaxAlarmDoseInRoentgen(value: Float, unitMultiplier: Byte): Pair<Float, Byte> {
    return compareForMinMaxAlarmDose(
        value,
        unitMultiplier,
        roentgenMinAlarmDoseValueInMicroSv(),
        roentgenMaxAlarmDoseValueInMicroSv()
    )
}

/**
 * High-background bounds go through the clamp that ignores multipliers, unlike the other wrappers.
 */
fun compareForMinMaxHighBkgAlarmDoseRateInSievert(value: Float, unitMultiplier: Byte): Pair<Float, Byte> {
    return compareForMinMaxHighBkgAlarmDoseRate(
        value,
        unitMultiplier,
        sievertMinHighBkgAlarmDoseRateValueInMicroSv(),
        sievertMaxHighBkgAlarmDoseRateValueInMicroSv()
    )
}

fun compareForMinMaxHighBkgAlarmDoseRateInRoentgen(value: Float, unitMultiplier: Byte): Pair<Float, Byte> {
    return compareForMinMaxHighBkgAlarmDoseRate(
        value,
        unitMultiplier,
        roentgenMinHighBkgAlarmDoseRateValueInMicroSv(),
        roentgenMaxHighBkgAlarmDoseRateValueInMicroSv()
    )
}
////////////////////////////////////////////////
fun roentgenMinLowDoseRate(): Pair<Float, Byte> {
    // Each table entry is a value and a unit multiplier that belong together. Here the minimum's
    // Float (1000.0) exceeds the maximum's (999.9) because their multipliers differ, 3 versus 0.
    return Pair(1000.0f, 3)
}

fun roentgenMaxLowDoseRate(): Pair<Float, Byte> {
    return Pair(999.9f, 0)
}

fun sievertMinLowDoseRate(): Pair<Float, Byte> {
    return Pair(10.0f, 3)
}

fun sievertMaxLowDoseRate(): Pair<Float, Byte> {
    return Pair(9.9f, 0)
}

fun roentgenMinHighBkgDoseRate(): Pair<Float, Byte> {
    return Pair(10.0f, 2)
}

fun roentgenMaxHighBkgDoseRate(): Pair<Float, Byte> {
    return Pair(99.9f, 2)
}

fun sievertMinHighBkgDoseRate(): Pair<Float, Byte> {
    return Pair(100.0f, 3)
}

fun sievertMaxHighBkgDoseRate(): Pair<Float, Byte> {
    return Pair(999.9f, 3)
}

fun roentgenMinHighAndDangerDoseRate(): Pair<Float, Byte> {
    return Pair(2000.0f, 3)
}

fun roentgenMaxHighAndDangerDoseRate(): Pair<Float, Byte> {
    return Pair(999.9f, 0)
}

fun sievertMinHighAndDangerDoseRate(): Pair<Float, Byte> {
    return Pair(20.0f, 3)
}

fun sievertMaxHighAndDangerDoseRate(): Pair<Float, Byte> {
    return Pair(9.9f, 0)
}

fun roentgenMinHighAndDangerDose(): Pair<Float, Byte> {
    return Pair(100.0f, 2)
}

fun roentgenMaxHighAndDangerDose(): Pair<Float, Byte> {
    return Pair(1000.0f, 0)
}

fun sievertMinHighAndDangerDose(): Pair<Float, Byte> {
    return Pair(1.0f, 2)
}

fun sievertMaxHighAndDangerDose(): Pair<Float, Byte> {
    return Pair(10.0f, 0)
}

/**
 * Each bound applies only when the caller's multiplier equals that bound's multiplier; otherwise
 * the value passes through unchanged. With the sievert low bounds, multiplier 3 can only be raised
 * to the minimum and multiplier 0 only lowered to the maximum. Any other multiplier is never
 * clamped.
 */
private fun compareForMinMaxAlarmDoseRate(
    value: Float,
    unitMultiplier: Byte,
    min: Pair<Float, Byte>,
    max: Pair<Float, Byte>
): Pair<Float, Byte> {
    return if (value < min.first && unitMultiplier == min.second) {
        min.copy()
    } else if (value > max.first && unitMultiplier == max.second) {
        max.copy()
    } else {
        Pair(value, unitMultiplier)
    }
}

private fun compareForMinMaxAlarmDose(
    value: Float,
    unitMultiplier: Byte,
    min: Pair<Float, Byte>,
    max: Pair<Float, Byte>
): Pair<Float, Byte> {
    // A zero under a multiplier other than the minimum's becomes 1.0 under that same multiplier.
    // With the sievert dose minimum (1.0, 2), the input (0.0, 0) gives (1.0, 0). The input (0.0,
    // 2) skips this branch and is clamped to (1.0, 2) by the next one.
    return if (value == 0.0f && unitMultiplier != min.second) {
        Pair(1.0f, unitMultiplier)
    } else if (value < min.first && unitMultiplier == min.second) {
        min.copy()
    } else if (value > max.first && unitMultiplier == max.second) {
        max.copy()
    } else {
        Pair(value, unitMultiplier)
    }
}

/**
 * Multipliers are ignored in the comparison. When a bound is returned, its own multiplier replaces
 * the caller's; only an in-range value keeps its multiplier.
 */
private fun compareForMinMaxHighBkgAlarmDoseRate(
    value: Float,
    unitMultiplier: Byte,
    min: Pair<Float, Byte>,
    max: Pair<Float, Byte>
): Pair<Float, Byte> {
    return if (value < min.first) {
        min.copy()
    } else if (value > max.first) {
        max.copy()
    } else {
        Pair(value, unitMultiplier)
    }
}

/**
 * Each bound builder converts the table's Float with the conversion helpers and keeps the table's
 * multiplier unchanged.
 */
fun sievertMinHighBkgAlarmDoseRateValueInMicroSv() =
    sievertMinHighBkgDoseRate().let { Pair(convertNanoSvToMicroSv(it.first), it.second) }

fun sievertMinLowAlarmDoseRateValueInMicroSv() =
    sievertMinLowDoseRate().let { Pair(convertNanoSvToMicroSv(it.first), it.second) }

fun sievertMinHighDangerAlarmDoseRateValueInMicroSv() =
    sievertMinHighAndDangerDoseRate().let { Pair(convertNanoSvToMicroSv(it.first), it.second) }

fun sievertMaxAlarmDoseRateValueInMicroSv() =
    sievertMaxLowDoseRate().let { Pair(convertSvToMicroSv(it.first), it.second) }

/**
 * Returns the table pair as it is, with no conversion, so the sievert dose lower bound is (1.0,
 * 2).
 */
fun sievertMinAlarmDoseValueInMicroSv() =
    sievertMinHighAndDangerDose()

/**
 * Only the converted Float is rounded, to four decimals; the multiplier is kept.
 */
fun sievertMaxHighBkgAlarmDoseRateValueInMicroSv() =
    sievertMaxHighBkgDoseRate().let { Pair(convertNanoSvToMicroSv(it.first).round(4), it.second) }

fun sievertMaxAlarmDoseValueInMicroSv() =
    sievertMaxHighAndDangerDose().let { Pair(convertSvToMicroSv(it.first), it.second) }

/**
 * Rounds the converted value to two decimals, whereas the matching maximum in
 * roentgenMaxHighBkgAlarmDoseRateValueInMicroSv is not rounded.
 */
fun roentgenMinHighBkgAlarmDoseRateValueInMicroSv() =
    roentgenMinHighBkgDoseRate().let { Pair(convertRoentgenToSievert(it.first).round(2), it.second) }

fun roentgenMinLowAlarmDoseRateValueInMicroSv() =
    roentgenMinLowDoseRate().let {
        Pair(
            convertNanoSvToMicroSv(convertNanoRemToNanoSv(it.first)),
            it.second
        )
    }

fun roentgenMinHighDangerAlarmDoseRateValueInMicroSv() =
    roentgenMinHighAndDangerDoseRate().let {
        Pair(
            convertNanoSvToMicroSv(convertNanoRemToNanoSv(it.first)),
            it.second
        )
    }

fun roentgenMaxAlarmDoseRateValueInMicroSv() =
    roentgenMaxLowDoseRate().let { Pair(convertSvToMicroSv(convertRemToSv(it.first)), it.second) }

fun roentgenMaxHighBkgAlarmDoseRateValueInMicroSv() =
    roentgenMaxHighBkgDoseRate().let { Pair(convertRoentgenToSievert(it.first), it.second) }

fun roentgenMinAlarmDoseValueInMicroSv() =
    roentgenMinHighAndDangerDose().let { Pair(convertRoentgenToSievert(it.first), it.second) }

fun roentgenMaxAlarmDoseValueInMicroSv() =
    roentgenMaxHighAndDangerDose().let { Pair(convertSvToMicroSv(convertRemToSv(it.first)), it.second) }

/**
 * Rounds the value to the given number of decimal places.
 * */
fun Float.round(decimals: Int): Float {
    // Builds 10^decimals by repeated multiplication, so a negative count leaves the multiplier at
    // 1 and rounds to a whole number.
    var multiplier = 1.0F
    repeat(decimals) { multiplier *= 10 }
    // kotlin.math.round sends ties to the even integer: 0.125f.round(2) scales to 12.5, rounds to
    // 12 and returns 0.12. The result is still a Float, so it is the nearest representable value
    // rather than an exact decimal.
    return round(this * multiplier) / multiplier
}
