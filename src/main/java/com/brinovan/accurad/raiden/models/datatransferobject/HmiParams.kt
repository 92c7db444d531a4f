/*
 * Holds the device's HMI settings and converts them to and from the byte layout of the HMI
 * protocol command. toHmiParams reads the fields from a Deserializer in a fixed order, and
 * toByteArray writes the same fields in the same order, with multi-byte values little-endian.
 * toByteArray then drops trailing zero bytes. isSameWith compares two objects through that byte
 * form, so values that serialization truncates count as equal. The rest of the file is bit-flag
 * helpers, a unit multiplier check, a firmware-dependent language check and the constant tables
 * they use.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo
import com.brinovan.accurad.raiden.bluetooth.toComparableInt
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Field order here matches the wire order used by both toHmiParams and toByteArray. The three
 * masks are Ints, but only their low 8 bits are serialized, so 0x0102 and 0x0002 produce the same
 * bytes.
 */
@Suppress("unused")
@ProtocolInfo(command = PrdCommand.HMI)
data class HmiParams(
    var thresholds: HmiParamsThresholds = HmiParamsThresholds(),
    var dateTime: HmiParamsDateTime = HmiParamsDateTime(),
    var display: HmiParamsDisplay = HmiParamsDisplay(),
    var discreetMask: Int = 0,
    var normalMask: Int = 0,
    var searchMask: Int = 0,
    var audio: HmiParamsAudio = HmiParamsAudio(),
    var screens: HmiParamsScreens = HmiParamsScreens(),
    var security: HmiParamsSecurity = HmiParamsSecurity(),
    var chirpDivider: Byte = 0,
) {
    /**
     * trimIndent removes the shared indentation of the template, and trim drops the leading and
     * trailing newlines, so the output starts at the tag line.
     */
    override fun toString(): String {
        return """
            <HmiParams>
            thresholds = $thresholds
            dateTime = $dateTime
            display = $display
            discreetMask = $discreetMask
            normalMask = $normalMask
            searchMask = $searchMask
            audio = $audio
            screens = $screens
            security = $security
            chirpDivider = ${chirpDivider.toInt()}
        """.trimIndent().trim()
    }

    /**
     * These bits are tested on discreetMask and use the same values as the SOUND_ALARM and
     * LED_ALARM feedback constants. For example, discreetMask 0x06 makes both this check and
     * isLedEnabledInDiscreetMode true.
     */
    fun isSoundEnabledInDiscreetMode(): Boolean {
        return (discreetMask.toLong() and 0x02) == 0x02L
    }

    fun isLedEnabledInDiscreetMode(): Boolean {
        return (discreetMask.toLong() and 0x04) == 0x04L
    }

    /**
     * These use the same bit values as the VIBRATE_CHIRP, SOUND_CHIRP and LED_CHIRP feedback
     * constants, applied to searchMask. For example, searchMask 0x18 enables chirp vibration and
     * sound but not the LED.
     */
    fun isChirpVibrationEnabledInSearchMode(): Boolean {
        return (searchMask.toLong() and 0x08) == 0x08L
    }

    fun isSoundEnabledInSearchMode(): Boolean {
        return (searchMask.toLong() and 0x10) == 0x10L
    }

    fun isLedEnabledInSearchMode(): Boolean {
        return (searchMask.toLong() and 0x20) == 0x20L
    }

    /**
     * Byte.toInt sign-extends, so a stored volume byte of 0xC8 returns -56, not 200.
     */
    fun headphoneVolume(): Int = audio.volumeHeadphone.toInt()

    // Compares the serialized protocol representation of both parameter sets
    fun isSameWith(other: HmiParams): Boolean {
        // Both sides go through toByteArray, which trims trailing zeros. Two sets whose untrimmed
        // bytes differ only in a run of trailing zeros therefore still compare equal.
        val myBytes = this.toByteArray()
        val otherBytes = other.toByteArray()

        return myBytes.contentEquals(otherBytes)
    }
}

/**
 * Reads exactly the fields that toByteArray writes, in the same order. Reordering any read shifts
 * every field after it, so both functions must change together.
 */
fun ByteArray.toHmiParams(): HmiParams {
    val parser =
        Deserializer(ByteArrayInputStream(this))

    // The return inside apply returns from toHmiParams itself. apply only exists to make the
    // Deserializer the receiver of the readX calls.
    parser.apply {
        return HmiParams(
            thresholds = toHmiParamsThresholds(),
            dateTime = toHmiParamsDateTime(),
            display = toHmiParamsDisplay(),
            discreetMask = readByte().toComparableInt(),
            normalMask = readByte().toComparableInt(),
            searchMask = readByte().toComparableInt(),
            audio = toHmiParamsAudio(),
            screens = toHmiParamsScreens(),
            security = toHmiParamsSecurity(),
            chirpDivider = readByte()
        )
    }
}

/**
 * Before trimming the layout is 29 bytes: 5 threshold bytes, 3 date/time, 5 display, 3 mask bytes,
 * 2 audio, 2 screens, 8 security and 1 chirpDivider. Byte order has no effect on the one-byte
 * buffers.
 */
fun HmiParams.toByteArray(): ByteArray {
    // Parameters in little endian.
    val byteArray = thresholds.toByteArray() +
        dateTime.toByteArray() +
        display.toByteArray() +
        ByteBuffer.allocate(1)
            .order(ByteOrder.LITTLE_ENDIAN)
            .put(discreetMask.toByte())
            .array() +
        ByteBuffer.allocate(1)
            .order(ByteOrder.LITTLE_ENDIAN)
            .put(normalMask.toByte())
            .array() +
        ByteBuffer.allocate(1)
            .order(ByteOrder.LITTLE_ENDIAN)
            .put(searchMask.toByte())
            .array() +
        audio.toByteArray() +
        screens.toByteArray() +
        security.toByteArray() +
        byteArrayOf(chirpDivider)

    // The result length varies. If chirpDivider and the top bytes of menuMask are zero, the output
    // ends before them. Receivers must accept this shorter form.
    return byteArray.trimEndZeroes()
}

/**
 * Scans from the end for the last non-zero byte and cuts after it. For example, [1,0,2,0,0]
 * becomes [1,0,2]. An empty or all-zero array leaves lastNonZero at -1 and is returned unchanged,
 * not emptied.
 */
fun ByteArray.trimEndZeroes(): ByteArray {
    var lastNonZero = -1
    for (i in indices.reversed()) {
        if (this[i] != 0.toByte()) {
            lastNonZero = i
            break
        }
    }
    // If the last byte is already non-zero, the same array instance is returned. Otherwise a new
    // copy is returned.
    return if (lastNonZero >= 0 && lastNonZero != lastIndex) {
        return copyOfRange(0, lastNonZero + 1)
    } else {
        this
    }
}

/**
 * Five multiplier bytes in this fixed order. toHmiParamsThresholds reads them back in the same
 * order.
 */
private fun HmiParamsThresholds.toByteArray(): ByteArray {
    return byteArrayOf(
        doseRateUnitMultiplierLowAlarm,
        doseRateUnitMultiplierHighAlarm,
        doseRateUnitMultiplierDangerAlarm,
        doseUnitMultiplierAlarm,
        doseUnitMultiplierDanger
    )
}

/**
 * timezone is an Int, but only its low byte is written, so 256 would go out as 0.
 */
private fun HmiParamsDateTime.toByteArray(): ByteArray {
    return byteArrayOf(
        dateFormat, timeFormat, timezone.toByte()
    )
}

/**
 * unit is written as one byte, then flags as a 16-bit little-endian value, then showTrend and
 * language. For example, flags 0x0105 becomes bytes 05 01, and bits above 15 are lost.
 */
private fun HmiParamsDisplay.toByteArray(): ByteArray {
    return byteArrayOf(unit.value.toByte()) +
        ByteBuffer.allocate(2)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putShort(flags.toShort())
            .array() +
        byteArrayOf(showTrend, language)
}

private fun HmiParamsAudio.toByteArray(): ByteArray {
    return byteArrayOf(volumeSpeaker, volumeHeadphone)
}

private fun HmiParamsScreens.toByteArray(): ByteArray {
    return byteArrayOf(backlightFront, backlightSide)
}

/**
 * pinCode and menuMask are each written as 4 little-endian bytes, 8 in total. For example,
 * menuMask 1 gives 01 00 00 00.
 */
private fun HmiParamsSecurity.toByteArray(): ByteArray {
    return ByteBuffer.allocate(4)
        .order(ByteOrder.LITTLE_ENDIAN)
        .putInt(pinCode.toInt())
        .array() +
        ByteBuffer.allocate(4)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putInt(menuMask)
            .array()
}

/**
 * Mirrors the threshold writer byte for byte.
 */
private fun Deserializer.toHmiParamsThresholds(): HmiParamsThresholds =
    HmiParamsThresholds(
        doseRateUnitMultiplierLowAlarm = readByte(),
        doseRateUnitMultiplierHighAlarm = readByte(),
        doseRateUnitMultiplierDangerAlarm = readByte(),
        doseUnitMultiplierAlarm = readByte(),
        doseUnitMultiplierDanger = readByte()
    )

private fun Deserializer.toHmiParamsDateTime(): HmiParamsDateTime =
    HmiParamsDateTime(
        dateFormat = readByte(),
        timeFormat = readByte(),
        timezone = readByteToComparableInt()
    )

/**
 * Reads the 16-bit flags between the unit and the showTrend byte, matching the writer's layout.
 */
private fun Deserializer.toHmiParamsDisplay(): HmiParamsDisplay =
    HmiParamsDisplay(
        unit = readDoseMeasureUnit(),
        flags = readInt16().toInt(),
        showTrend = readByte(),
        language = readByte()
    )

private fun Deserializer.toHmiParamsAudio(): HmiParamsAudio =
    HmiParamsAudio(
        volumeSpeaker = readByte(),
        volumeHeadphone = readByte()
    )

private fun Deserializer.toHmiParamsScreens(): HmiParamsScreens =
    HmiParamsScreens(
        backlightFront = readByte(),
        backlightSide = readByte()
    )

/**
 * pinCode is read as unsigned 32-bit and menuMask as signed 32-bit. Both are written back with
 * putInt.
 */
private fun Deserializer.toHmiParamsSecurity(): HmiParamsSecurity =
    HmiParamsSecurity(
        pinCode = readUInt32(),
        menuMask = readInt32()
    )

/**
 * Unitless 0-9 display mode is enabled
 */
val HmiParamsDisplay.isZeroNineModeEnabled: Boolean
    get() = (flags.and(HMI_PARAMS_DISPLAY_FLAG_UNITLESS)) != 0

/**
 * Search Data unit is in Cps
 */
val HmiParamsDisplay.isSearchUnitInCps: Boolean
    get() = (flags.and(HMI_PARAMS_DISPLAY_FLAG_SEARCH_MODE_IN_CPS)) != 0

/**
 * Activate Search after reset
 */
fun HmiParamsDisplay.shouldSearchAfterAcknowledgementOfAlarm(): Boolean =
    (flags.and(HMI_PARAMS_DISPLAY_FLAG_AUTO_SWITCH_MODE_ON_ALARM)) != 0

/**
 * Returns only the listed flags that are set in value. For example, 0x0005 gives {0x0001, 0x0004},
 * 0 gives an empty set, and the unlisted bit 0x8000 is ignored.
 */
fun existingHmiParamsDisplayFlags(value: Int): Set<Int> {
    return hmiParamsDisplayFlags().asList().mapNotNull {
        if ((value.and(it)) != 0) {
            it
        } else {
            null
        }
    }.toSet()
}

/**
 * Same filtering over the eight feedback bits. For example, 0x0012 gives {0x0002, 0x0010}, and
 * anything above 0x0080 is ignored.
 */
fun existingHmiParamsFeedbackMasks(value: Int): Set<Int> {
    return hmiParamsFeedbackMasks().asList().mapNotNull {
        if ((value.and(it)) != 0) {
            it
        } else {
            null
        }
    }.toSet()
}

/**
 * Eight single-bit masks covering 0x01 to 0x80. The set returned by existingHmiParamsFeedbackMasks
 * keeps this order.
 */
private fun hmiParamsFeedbackMasks(): IntArray = intArrayOf(
    HMI_PARAMS_FEEDBACK_MASK_USE_VIBRATE_ALARM,
    HMI_PARAMS_FEEDBACK_MASK_USE_SOUND_ALARM,
    HMI_PARAMS_FEEDBACK_MASK_USE_LED_ALARM,
    HMI_PARAMS_FEEDBACK_MASK_USE_VIBRATE_CHIRP,
    HMI_PARAMS_FEEDBACK_MASK_USE_SOUND_CHIRP,
    HMI_PARAMS_FEEDBACK_MASK_USE_LED_CHIRP,
    HMI_PARAMS_FEEDBACK_MASK_USE_SOUND_ALARM_EARPHONE,
    HMI_PARAMS_FEEDBACK_MASK_USE_SOUND_CHIRP_EARPHONE
)

/**
 * Lists bits 0x0001 to 0x4000, so the top bit of the 16-bit flags field is never reported.
 */
private fun hmiParamsDisplayFlags(): IntArray = intArrayOf(
    HMI_PARAMS_DISPLAY_FLAG_AUTO_SWITCH_MODE_ON_ALARM,
    HMI_PARAMS_DISPLAY_FLAG_SEARCH_MODE_IN_CPS,
    HMI_PARAMS_DISPLAY_FLAG_UNITLESS,
    HMI_PARAMS_DISPLAY_FLAG_SHOW_RADAR,
    HMI_PARAMS_DISPLAY_FLAG_MENU_SETTINGS_AVAILABLE,
    HMI_PARAMS_DISPLAY_FLAG_MENU_ALARM_HISTORY_AVAILABLE,
    HMI_PARAMS_DISPLAY_FLAG_MENU_FAILURE_HISTORY_AVAILABLE,
    HMI_PARAMS_DISPLAY_FLAG_MENU_INFO_HISTORY_AVAILABLE,
    HMI_PARAMS_DISPLAY_FLAG_MENU_DOSE_HISTORY_AVAILABLE,
    HMI_PARAMS_DISPLAY_FLAG_RESERVED_09,
    HMI_PARAMS_DISPLAY_FLAG_RESERVED_10,
    HMI_PARAMS_DISPLAY_FLAG_RESERVED_11,
    HMI_PARAMS_DISPLAY_FLAG_RESERVED_12,
    HMI_PARAMS_DISPLAY_FLAG_RESERVED_13,
    HMI_PARAMS_DISPLAY_FLAG_RESERVED_14
)

@Suppress("unused")
const val DNDR_UNITS_MULTIPLIER_BASE: Byte = 0

@Suppress("unused")
const val DNDR_UNITS_MULTIPLIER_MILLI: Byte = 1

@Suppress("unused")
const val DNDR_UNITS_MULTIPLIER_MICRO: Byte = 2

@Suppress("unused")
const val DNDR_UNITS_MULTIPLIER_NANO: Byte = 3

/**
 * Any value outside 0..3 falls back to MICRO. For example, 5 and -1 both return 2, while 3 is
 * kept.
 */
fun validateUnitMultiplier(value: Byte): Byte = if (value in DNDR_UNITS_MULTIPLIER_BASE..DNDR_UNITS_MULTIPLIER_NANO) {
    value
} else {
    DNDR_UNITS_MULTIPLIER_MICRO
}

const val DNDR_SYS_UNIT_SIEVERT: Byte = 0
const val DNDR_SYS_UNIT_ROENTGEN: Byte = 1

// Date Units Format
const val DATE_FORMAT_YYYY_MM_DD: Byte = 0
const val DATE_FORMAT_YY_MM_DD: Byte = 1
const val DATE_FORMAT_MM_DD_YYYY: Byte = 2
const val DATE_FORMAT_MM_DD_YY: Byte = 3
const val DATE_FORMAT_DD_MM_YYYY: Byte = 4
const val DATE_FORMAT_DD_MM_YY: Byte = 5

// Time format
const val TIME_FORMAT_24H: Byte = 0
const val TIME_FORMAT_12H: Byte = 1

// Languages
const val LANGUAGE_ENGLISH: Byte = 0
const val LANGUAGE_FRENCH: Byte = 1
const val LANGUAGE_SPANISH: Byte = 2
const val LANGUAGE_NIHONGO: Byte = 3
const val LANGUAGE_KOREAN: Byte = 4
const val LANGUAGE_SIMPLIFIED_CHINESE: Byte = 5
const val LANGUAGE_POLISH: Byte = 6
const val LANGUAGE_ARABIC: Byte = 7
const val LANGUAGE_GERMAN: Byte = 8

// Time zones
const val TIMEZONE_UTC_M_1200: Byte = 0 // UTC -12:00
const val TIMEZONE_UTC_M_1100: Byte = 1 // UTC -11:00
const val TIMEZONE_UTC_M_1000: Byte = 2 // UTC -10:00
const val TIMEZONE_UTC_M_0930: Byte = 3 // UTC -09:30
const val TIMEZONE_UTC_M_0900: Byte = 4 // UTC -09:00
const val TIMEZONE_UTC_M_0800: Byte = 5 // UTC -08:00
const val TIMEZONE_UTC_M_0700: Byte = 6 // UTC -07:00
const val TIMEZONE_UTC_M_0600: Byte = 7 // UTC -06:00
const val TIMEZONE_UTC_M_0500: Byte = 8 // UTC -05:00
const val TIMEZONE_UTC_M_0400: Byte = 9 // UTC -04:00
const val TIMEZONE_UTC_M_0330: Byte = 10 // UTC -03:30
const val TIMEZONE_UTC_M_0300: Byte = 11 // UTC -03:00
const val TIMEZONE_UTC_M_0200: Byte = 12 // UTC -02:00
const val TIMEZONE_UTC_M_0100: Byte = 13 // UTC -01:00
/**
 * Time zone codes are consecutive indexes in offset order, not offsets. Code 14 is UTC+00:00, so
 * lower codes lie west of UTC and higher codes east.
 */
const val TIMEZONE_UTC_P_0000: Byte = 14 // UTC +00:00 [GMT]
const val TIMEZONE_UTC_P_0100: Byte = 15 // UTC +01:00
const val TIMEZONE_UTC_P_0200: Byte = 16 // UTC +02:00
const val TIMEZONE_UTC_P_0300: Byte = 17 // UTC +03:00
const val TIMEZONE_UTC_P_0330: Byte = 18 // UTC +03:30
const val TIMEZONE_UTC_P_0400: Byte = 19 // UTC +04:00
const val TIMEZONE_UTC_P_0430: Byte = 20 // UTC +04:30
const val TIMEZONE_UTC_P_0500: Byte = 21 // UTC +05:00
const val TIMEZONE_UTC_P_0530: Byte = 22 // UTC +05:30
const val TIMEZONE_UTC_P_0545: Byte = 23 // UTC +05:45
const val TIMEZONE_UTC_P_0600: Byte = 24 // UTC +06:00
const val TIMEZONE_UTC_P_0630: Byte = 25 // UTC +06:30
const val TIMEZONE_UTC_P_0700: Byte = 26 // UTC +07:00
const val TIMEZONE_UTC_P_0800: Byte = 27 // UTC +08:00 [Beijing]
const val TIMEZONE_UTC_P_0845: Byte = 28 // UTC +08:45
const val TIMEZONE_UTC_P_0900: Byte = 29 // UTC +09:00 [Tokyo]
const val TIMEZONE_UTC_P_0930: Byte = 30 // UTC +09:30
const val TIMEZONE_UTC_P_1000: Byte = 31 // UTC +10:00
const val TIMEZONE_UTC_P_1030: Byte = 32 // UTC +10:30
const val TIMEZONE_UTC_P_1100: Byte = 33 // UTC +11:00
const val TIMEZONE_UTC_P_1200: Byte = 34 // UTC +12:00
const val TIMEZONE_UTC_P_1245: Byte = 35 // UTC +12:45
const val TIMEZONE_UTC_P_1300: Byte = 36 // UTC +13:00
const val TIMEZONE_UTC_P_1400: Byte = 37 // UTC +14:00

const val TREND_CURVE_MODE_SEARCH_ONLY: Byte = 2
const val TREND_CURVE_MODE_BOTH_NORMAL_AND_SEARCH: Byte = 3

/**
 * Checks against a fixed four-language set, the same as the "0" entry of languageSupportedInfo. It
 * ignores firmware version.
 */
fun isLanguageSupported(value: Byte): Boolean =
    when {
        setOf(
            LANGUAGE_ENGLISH,
            LANGUAGE_FRENCH,
            LANGUAGE_SPANISH,
            LANGUAGE_NIHONGO
        ).contains(
            value
        ) -> true
        else -> false
    }

/**
 * indexOfLast depends on languageSupportedInfo staying in ascending version order. If the "1.3"
 * entry is selected, Korean (4) passes but Polish (6) fails.
 */
fun isLanguageSupported(value: Byte, firmwareVersion: String): Boolean {
    val infos = languageSupportedInfo()
    // Newest entry whose minimum firmware version is not above the given one
    val index = infos.indexOfLast {
        val result = compare(it.first, firmwareVersion)
        result == ComparisonResult.`ORDERED_SAME` || result == ComparisonResult.`ORDERED_ASCENDING`
    }
    // When no entry qualifies, every language is reported unsupported. There is no fallback to the
    // fixed four-language set.
    if (index < 0) {
        return false
    }

    val info = infos[index]
    val isOkay = info.second.contains(value)
    // Logging happens only when isDebug() is true. The result is the same either way.
    if (isDebug()) {
        log("Is language supported ? info=$info, language=$value, firmwareVersion=$firmwareVersion isOkay=$isOkay")
    }

    return isOkay
}

/**
 * Entries must stay ordered by version, because the caller takes the last match. Each list repeats
 * all earlier languages and adds the new ones.
 */
private fun languageSupportedInfo(): List<Pair<String, List<Byte>>> = listOf<Pair<String, List<Byte>>>(
    "0" to listOf(
        LANGUAGE_ENGLISH,
        LANGUAGE_FRENCH,
        LANGUAGE_SPANISH,
        LANGUAGE_NIHONGO
    ),
    "1.3" to listOf(
        LANGUAGE_ENGLISH,
        LANGUAGE_FRENCH,
        LANGUAGE_SPANISH,
        LANGUAGE_NIHONGO,
        LANGUAGE_KOREAN,
        LANGUAGE_SIMPLIFIED_CHINESE
    ),
    "1.4" to listOf(
        LANGUAGE_ENGLISH,
        LANGUAGE_FRENCH,
        LANGUAGE_SPANISH,
        LANGUAGE_NIHONGO,
        LANGUAGE_KOREAN,
        LANGUAGE_SIMPLIFIED_CHINESE,
        LANGUAGE_POLISH,
        LANGUAGE_ARABIC,
        LANGUAGE_GERMAN
    )
)

/**
 * Feedback bits occupy bits 0 to 7, so they fit the single byte used to serialize each mode mask.
 */
const val HMI_PARAMS_FEEDBACK_MASK_USE_VIBRATE_ALARM = 0x0001
const val HMI_PARAMS_FEEDBACK_MASK_USE_SOUND_ALARM = 0x0002
const val HMI_PARAMS_FEEDBACK_MASK_USE_LED_ALARM = 0x0004
const val HMI_PARAMS_FEEDBACK_MASK_USE_VIBRATE_CHIRP = 0x0008
const val HMI_PARAMS_FEEDBACK_MASK_USE_SOUND_CHIRP = 0x0010
const val HMI_PARAMS_FEEDBACK_MASK_USE_LED_CHIRP = 0x0020
const val HMI_PARAMS_FEEDBACK_MASK_USE_SOUND_ALARM_EARPHONE = 0x0040
const val HMI_PARAMS_FEEDBACK_MASK_USE_SOUND_CHIRP_EARPHONE = 0x0080

/**
 * Display flags occupy bits 0 to 14 of the 16-bit flags field written by
 * HmiParamsDisplay.toByteArray.
 */
const val HMI_PARAMS_DISPLAY_FLAG_AUTO_SWITCH_MODE_ON_ALARM = 0x0001
const val HMI_PARAMS_DISPLAY_FLAG_SEARCH_MODE_IN_CPS = 0x0002
const val HMI_PARAMS_DISPLAY_FLAG_UNITLESS = 0x0004
const val HMI_PARAMS_DISPLAY_FLAG_SHOW_RADAR = 0x0008
const val HMI_PARAMS_DISPLAY_FLAG_MENU_SETTINGS_AVAILABLE = 0x0010
const val HMI_PARAMS_DISPLAY_FLAG_MENU_ALARM_HISTORY_AVAILABLE = 0x0020
const val HMI_PARAMS_DISPLAY_FLAG_MENU_FAILURE_HISTORY_AVAILABLE = 0x0040
const val HMI_PARAMS_DISPLAY_FLAG_MENU_INFO_HISTORY_AVAILABLE = 0x0080
const val HMI_PARAMS_DISPLAY_FLAG_MENU_DOSE_HISTORY_AVAILABLE = 0x0100
const val HMI_PARAMS_DISPLAY_FLAG_RESERVED_09 = 0x0200
const val HMI_PARAMS_DISPLAY_FLAG_RESERVED_10 = 0x0400
const val HMI_PARAMS_DISPLAY_FLAG_RESERVED_11 = 0x0800
const val HMI_PARAMS_DISPLAY_FLAG_RESERVED_12 = 0x1000
const val HMI_PARAMS_DISPLAY_FLAG_RESERVED_13 = 0x2000
const val HMI_PARAMS_DISPLAY_FLAG_RESERVED_14 = 0x4000
