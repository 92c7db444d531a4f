/*
 * Converts SedPrdAlgoParams between objects and a little-endian byte layout, and reads its flag
 * bits. toSedPrdAlgoParams walks one Deserializer through the nested sections in a fixed order.
 * toByteArray joins the private per-section encoders in that same order, so the two must be
 * changed together. The flag constants serve as masks for the three enabled checks and for
 * existingSedPrdAlgoParamsFlags. isSameWith is built on the encoder, so its notion of sameness
 * follows the encoded bytes.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays

@ProtocolInfo(command = PrdCommand.SED_PRD)
data class SedPrdAlgoParams(
    var filteringSpectrumPolynom: SedPrdAlgoParamsFilteringSpectrumPolynom = SedPrdAlgoParamsFilteringSpectrumPolynom(),
    var decrease: SedPrdAlgoParamsDecrease =  SedPrdAlgoParamsDecrease(),
    var lowAlarmThresholds: SedPrdAlgoParamsLowAlarmThresholds = SedPrdAlgoParamsLowAlarmThresholds(),
    var vbs: SedPrdAlgoParamsVbs = SedPrdAlgoParamsVbs(),
    var alpha: SedPrdAlgoParamsFilteringValues = SedPrdAlgoParamsFilteringValues(),
    var roiEnergyThresholds: ThresholdRangeUShort = ThresholdRangeUShort(),
    var backgroundDoseRateTooHighThreshold: Float = 0.0f,
    var backgroundDoseRateMaxThreshold: Float = 0.0f,
    var unitarySpectrumMinimumCountInRoi: UInt = 0u,
    var flags: Int = 1
) {
    /**
     * Compares the two encoded forms byte by byte, so a field change counts only if it alters the
     * encoding; two unitarySpectrumMinimumCountInRoi values that share their low 16 bits compare
     * as the same.
     */
    fun isSameWith(other: SedPrdAlgoParams): Boolean {
        return Arrays.equals(this.toByteArray(), other.toByteArray())
    }
}

/**
 * Sets how many hot-spot bytes the decoder reads. The encoder writes a literal eight-byte buffer,
 * so the two sizes must stay equal.
 */
private const val VBS_HOTSPOT_ARRAY_SIZE = 8

// flags
const val SED_PRD_ALGO_PARAMS_FLAG_VBS_ENABLED: Int = (1 shl 0)
const val SED_PRD_ALGO_PARAMS_FLAG_VBS_USE_SIGMA_THRESHOLD_FOR_DETECTION: Int = (1 shl 1)
const val SED_PRD_ALGO_PARAMS_FLAG_VBS_USE_DOSE_RATE_THRESHOLD_FOR_DETECTION: Int = (1 shl 2)

/**
 * Bits 3 to 7 have no accessors here; they appear only in sedPrdAlgoParamsFlags, so
 * existingSedPrdAlgoParamsFlags can still report them.
 */
private const val SED_PRD_ALGO_PARAMS_FLAG_VBS_USE_HIGH_ALARM_THRESHOLD: Int = (1 shl 3)
private const val SED_PRD_ALGO_PARAMS_FLAG_VBS_USE_HOT_SPOT_WEIGHTING: Int = (1 shl 4)
private const val SED_PRD_ALGO_PARAMS_FLAG_RESERVED_05: Int = (1 shl 5)
private const val SED_PRD_ALGO_PARAMS_FLAG_RESERVED_06: Int = (1 shl 6)
private const val SED_PRD_ALGO_PARAMS_FLAG_RESERVED_07: Int = (1 shl 7)

val sigmaMinValue: Float = 1.0f
val sigmaMaxValue: Float = 99.9f

/**
 * Clamps to the range 1.0 to 99.9: 0.5 gives 1.0 and 120 gives 99.9. NaN fails both comparisons
 * and is returned unchanged.
 */
fun minMaxOfSigma(value: Float) : Float {
    return when {
        value < sigmaMinValue -> sigmaMinValue
        value > sigmaMaxValue -> sigmaMaxValue
        else -> value
    }
}

fun SedPrdAlgoParams.isSigmaEnabled() : Boolean {

    // Tests bit 1 only; with the default flags value 1 this is false, while isVbsEnabled is true.
    return (this.flags .and (SED_PRD_ALGO_PARAMS_FLAG_VBS_USE_SIGMA_THRESHOLD_FOR_DETECTION) != 0)
}

fun SedPrdAlgoParams.isVbsEnabled() : Boolean {

    return (this.flags .and (SED_PRD_ALGO_PARAMS_FLAG_VBS_ENABLED) != 0)
}

fun SedPrdAlgoParams.isDoseRateEnabled() : Boolean {

    return (this.flags .and (SED_PRD_ALGO_PARAMS_FLAG_VBS_USE_DOSE_RATE_THRESHOLD_FOR_DETECTION) != 0)
}

/**
 * Reads fields in exactly the order toByteArray writes them: 28 bytes of polynom, 8 of decrease, 8
 * of low-alarm thresholds, 28 of VBS, 24 of filtering values and 4 of ROI range. Then come two
 * 4-byte floats, a 2-byte count and a 4-byte flags word.
 */
fun ByteArray.toSedPrdAlgoParams() = ByteArrayInputStream(this).run {
    with(Deserializer(this)) {

        SedPrdAlgoParams(
            filteringSpectrumPolynom = toSedPrdAlgoParamsFilteringSpectrumPolynom(),
            decrease = toSedPrdAlgoParamsDecrease(),
            lowAlarmThresholds = toSedPrdAlgoParamsLowAlarmThresholds(),
            vbs = toSedPrdAlgoParamsVbs(),
            alpha = toSedPrdAlgoParamsFilteringValues(),
            roiEnergyThresholds = toThresholdRangeUShort(),
            backgroundDoseRateTooHighThreshold = readSingle(),
            backgroundDoseRateMaxThreshold = readSingle(),
            unitarySpectrumMinimumCountInRoi = readUInt16(),
            flags = readInt32()
        )
    }
}

/**
 * Encodes every number little-endian; everything before the flags adds up to 110 bytes.
 */
fun SedPrdAlgoParams.toByteArray() : ByteArray {
    return filteringSpectrumPolynom.toByteArray() +
        decrease.toByteArray() +
        lowAlarmThresholds.toByteArray() +
        vbs.toByteArray() +
        alpha.toByteArray() +
        roiEnergyThresholds.toByteArray() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(backgroundDoseRateTooHighThreshold).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(backgroundDoseRateMaxThreshold).array() +
        ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(unitarySpectrumMinimumCountInRoi.toShort()).array() +
        if (flags == 0) ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN).put(0).array()
        else ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(flags).array().trimEndZeroes()
}

/**
 * Returns the listed flags whose bit is set in value; 5 gives the set of 1 and 4, and bits above 7
 * are ignored.
 */
fun existingSedPrdAlgoParamsFlags(value: Int) = sedPrdAlgoParamsFlags().filter {
    (value .and (it)) != 0
}.toSet()

/**
 * Lists bits 0 to 7 in ascending order, building a new array on each call.
 */
private fun sedPrdAlgoParamsFlags() = intArrayOf(
    SED_PRD_ALGO_PARAMS_FLAG_VBS_ENABLED,
    SED_PRD_ALGO_PARAMS_FLAG_VBS_USE_SIGMA_THRESHOLD_FOR_DETECTION,
    SED_PRD_ALGO_PARAMS_FLAG_VBS_USE_DOSE_RATE_THRESHOLD_FOR_DETECTION,
    SED_PRD_ALGO_PARAMS_FLAG_VBS_USE_HIGH_ALARM_THRESHOLD,
    SED_PRD_ALGO_PARAMS_FLAG_VBS_USE_HOT_SPOT_WEIGHTING,
    SED_PRD_ALGO_PARAMS_FLAG_RESERVED_05,
    SED_PRD_ALGO_PARAMS_FLAG_RESERVED_06,
    SED_PRD_ALGO_PARAMS_FLAG_RESERVED_07
)

/**
 * Writes the kRange min and max first, then a to e, matching
 * toSedPrdAlgoParamsFilteringSpectrumPolynom.
 */
private fun SedPrdAlgoParamsFilteringSpectrumPolynom.toByteArray() =
    this.kRange.toByteArray() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.a).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.b).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.c).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.d).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.e).array()

private fun SedPrdAlgoParamsDecrease.toByteArray() =
    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(poissonK).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(afterLastAlarmWindow).array()

private fun SedPrdAlgoParamsLowAlarmThresholds.toByteArray() =
    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(sigma).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(doseRate).array()

/**
 * The eight-byte buffer leaves zero padding after a shorter hotSpotPerc, and a longer one makes
 * put throw BufferOverflowException. The two 16-bit fields keep only their low 16 bits.
 */
private fun SedPrdAlgoParamsVbs.toByteArray() =
    ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).put(hotSpotPerc).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(sigmaWeight).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(shapeFactorThreshold).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(coefShapeFactorThreshold).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(coefShapeFactorVeryHighThreshold).array() +
        ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(gaussianSigma.toShort()).array() +
        ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(gaussianSpan.toShort()).array()

/**
 * Writes countRate, then doseRate, each as a measurement float followed by a background float,
 * before the two convergence factors.
 */
private fun SedPrdAlgoParamsFilteringValues.toByteArray() =
    this.countRate.toByteArray() +
        this.doseRate.toByteArray() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.doseRateConvergenceFactorMeas).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(this.doseRateConvergenceFactorBkg).array()

private fun ThresholdRangeFloat.toByteArray() =
    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(min).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(max).array()

/**
 * toShort reinterprets the unsigned value, so 65535 is written as FF FF and decodes back to 65535.
 */
private fun ThresholdRangeUShort.toByteArray() =
    ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(min.toShort()).array() +
        ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(max.toShort()).array()

private fun SedPrdAlgoParamsFilteringFactor.toByteArray() =
    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(measurement).array() +
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(background).array()

/**
 * Each decoder below mirrors its encoder above field by field; reordering one without the other
 * shifts every later field in the stream.
 */
private fun Deserializer.toSedPrdAlgoParamsFilteringSpectrumPolynom() = SedPrdAlgoParamsFilteringSpectrumPolynom(
    kRange = toThresholdRangeFloat(),
    a = readSingle(),
    b = readSingle(),
    c = readSingle(),
    d = readSingle(),
    e = readSingle()
)

private fun Deserializer.toThresholdRangeFloat() = ThresholdRangeFloat(
    min = readSingle(),
    max = readSingle()
)

private fun Deserializer.toSedPrdAlgoParamsDecrease() = SedPrdAlgoParamsDecrease(
    poissonK = readSingle(),
    afterLastAlarmWindow = readInt32()
)

private fun Deserializer.toSedPrdAlgoParamsLowAlarmThresholds() = SedPrdAlgoParamsLowAlarmThresholds(
    sigma = readSingle(),
    doseRate = readSingle()
)

/**
 * Reads exactly VBS_HOTSPOT_ARRAY_SIZE raw bytes for the hot-spot block before the four floats.
 */
private fun Deserializer.toSedPrdAlgoParamsVbs() = SedPrdAlgoParamsVbs(
    hotSpotPerc = readBytes(VBS_HOTSPOT_ARRAY_SIZE),
    sigmaWeight = readSingle(),
    shapeFactorThreshold = readSingle(),
    coefShapeFactorThreshold = readSingle(),
    coefShapeFactorVeryHighThreshold = readSingle(),
    gaussianSigma = readUInt16(),
    gaussianSpan = readUInt16()
)

private fun Deserializer.toSedPrdAlgoParamsFilteringValues() = SedPrdAlgoParamsFilteringValues(
    countRate = toSedPrdAlgoParamsFilteringFactor(),
    doseRate = toSedPrdAlgoParamsFilteringFactor(),
    doseRateConvergenceFactorMeas = readSingle(),
    doseRateConvergenceFactorBkg = readSingle()
)

private fun Deserializer.toSedPrdAlgoParamsFilteringFactor() = SedPrdAlgoParamsFilteringFactor(
    measurement = readSingle(),
    background = readSingle()
)

/**
 * Narrows each readUInt16 result with toUShort to fill the UShort range fields.
 */
@OptIn(ExperimentalUnsignedTypes::class)
private fun Deserializer.toThresholdRangeUShort() = ThresholdRangeUShort(
    min = readUInt16().toUShort(),
    max = readUInt16().toUShort()
)
