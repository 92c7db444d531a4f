/*
 * Describes one device event record and the helpers that turn its raw fields into display values.
 * EventDescriptionLite holds indexed, annotated fields for type, id, begin and end times, flags,
 * timezone index and dose-rate statistics, and the EVENT_TYPE constants name the codes its type
 * can hold. The Int extensions map a timezone index to a PrdTimezone or TimeZone, falling back to
 * UTC, and expand flags into an EventLogDataFlagsMask. The text helpers format the start time, the
 * event length as an ISO-8601 duration, a timezone label, and an origin label taken from the max
 * dose-rate origin in flags.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Conversion
import com.brinovan.accurad.raiden.bluetooth.DeserializeInfo
import com.brinovan.accurad.raiden.bluetooth.copyInto
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Each property carries a DeserializeInfo position from 0 to 10, and numeric ones also carry a
 * conversion; begin and end give only a position. Every property is a var with a default, so a
 * no-argument instance exists and each field can be set after construction. Units follow the
 * suffixes: seconds, microsievert per hour and microsievert.
 */
data class EventDescriptionLite(
        @DeserializeInfo(0, Conversion.INT)
        var type: Int = 0,
        @DeserializeInfo(1, Conversion.INT)
        var id: Int = 0,
        @DeserializeInfo(2)
        var begin: DateTime = DateTime(),
        @DeserializeInfo(3)
        var end: DateTime = DateTime(),
        @DeserializeInfo(4, Conversion.DOUBLE)
        var operationalDuration_s: Double = 0.0,
        @DeserializeInfo(5, Conversion.INT)
        var flags: Int = 0,
        @DeserializeInfo(6, Conversion.INT)
        var timeZoneIndex:Int=0,
        @DeserializeInfo(7, Conversion.DOUBLE)
        var min_DoseRate_uSv_h: Double = 0.0,
        @DeserializeInfo(8, Conversion.DOUBLE)
        var max_DoseRate_uSv_h: Double = 0.0,
        @DeserializeInfo(9, Conversion.DOUBLE)
        var mean_DoseRate_uSv_h: Double = 0.0,
        @DeserializeInfo(10, Conversion.DOUBLE)
        var integrated_Dose_uSv: Double = 0.0)

/**
 * Consecutive event codes 0 through 22; a type value outside this range has no named constant
 * here.
 */
const val EVENT_TYPE_VBS = 0
const val EVENT_TYPE_LOW_ALARM = 1
const val EVENT_TYPE_HIGH_ALARM = 2
const val EVENT_TYPE_DANGER = 3
const val EVENT_TYPE_DOSE_ALARM = 4
const val EVENT_TYPE_DOSE_DANGER = 5
const val EVENT_TYPE_BACKGROUND_LEVEL_TOO_HIGH = 6
const val EVENT_TYPE_COUNTING_FAULT = 7
const val EVENT_TYPE_POLARIZATION_FAILURE = 8
const val EVENT_TYPE_THRESHOLD_FAILURE = 9
const val EVENT_TYPE_BATTERY_LEVEL_LOW = 10
const val EVENT_TYPE_BATTERY_LEVEL_CRITICAL = 11
const val EVENT_TYPE_BATTERY_FAILURE = 12
const val EVENT_TYPE_TEMPERATURE_TOO_LOW = 13
const val EVENT_TYPE_TEMPERATURE_TOO_HIGH = 14
const val EVENT_TYPE_TEMPERATURE_FAILURE = 15
const val EVENT_TYPE_BLUETOOTH_FAILURE = 16
const val EVENT_TYPE_AUDIO_FAILURE = 17
const val EVENT_TYPE_FLASH_MEMORY_FAILURE = 18
const val EVENT_TYPE_ACCELEROMETER_AND_OR_GYROSCOPE_FAILURE = 19
const val EVENT_TYPE_MAGNETOMETER_FAILURE = 20
const val EVENT_TYPE_E2PROM_MEMORY_FAILURE = 21
const val EVENT_TYPE_WATCHDOG_RESET = 22


/**
 * Starts from a default mask and lets copyInto fill it from this Int; the result is whatever
 * copyInto returns.
 */
fun Int.toEventLogDataFlagsMask(): EventLogDataFlagsMask {
    val maskStruct = EventLogDataFlagsMask()
    return this.copyInto(maskStruct)
}

/**
 * An index that PrdTimezone.fromInt does not recognise yields the Java "UTC" zone rather than an
 * error.
 */
fun Int.toTimeZone(): TimeZone {
    val prdTimezone = PrdTimezone.fromInt(this)
    return prdTimezone?.let { it.timeZone } ?: TimeZone.getTimeZone("UTC")
}

/**
 * Same fallback as toTimeZone, but returns the enum entry Utc so callers keep a PrdTimezone.
 */
fun Int.toPrdTimeZone(): PrdTimezone {
    return PrdTimezone.fromInt(this) ?: PrdTimezone.Utc
}

/**
 * On the JVM this top-level function and the Int extension would both compile to a static
 * toPrdTimeZone(int), so the JvmName keeps their signatures apart; it only delegates.
 */
@JvmName("toPrdTimeZoneOf")
fun toPrdTimeZone(value: Int): PrdTimezone = value.toPrdTimeZone()

/**
 * displayOffset is in milliseconds; when it is null, each entry shows its fixed standard offset
 * instead. Integer division truncates toward zero, so abs keeps both parts positive and the sign
 * is added afterwards: -12_600_000 gives hours 3 and minutes abs(-210 % 60) = 30, hence "-03:30",
 * while 20_700_000 gives "+05:45". A zero offset gets a leading space, " 00:00".
 */
fun PrdTimezone.toDisplayText(displayOffset: Int? = null): String {
    val offsetText = displayOffset?.let {
        val hours = abs(it / 3_600_000)
        val minutes = abs((it / 60_000) % 60)
        String.format(Locale.US, "%02d:%02d", hours, minutes)
    }?.let {
        when {
            displayOffset < 0 -> "-$it"
            displayOffset != 0 -> "+$it"
            else -> " $it"
        }
    }

    // Keyed on the entry's value from 0 to 37; any other value returns an empty string.
    return when(value) {
        0 -> "[UTC${offsetText ?: "-12:00"}] Universal-12"
        1 -> "[UTC${offsetText ?: "-11:00"}] Universal-11"
        2 -> "[UTC${offsetText ?: "-10:00"}] Papeete"
        3 -> "[UTC${offsetText ?: "-09:30"}] Marquesas Islands"
        4 -> "[UTC${offsetText ?: "-09:00"}] Anchorage"
        5 -> "[UTC${offsetText ?: "-08:00"}] Los Angeles"
        6 -> "[UTC${offsetText ?: "-07:00"}] Phoenix"
        7 -> "[UTC${offsetText ?: "-06:00"}] Chicago"
        8 -> "[UTC${offsetText ?: "-05:00"}] New York"
        9 -> "[UTC${offsetText ?: "-04:00"}] Caracas"
        10 -> "[UTC${offsetText ?: "-03:30"}] St. John's"
        11 -> "[UTC${offsetText ?: "-03:00"}] Buenos Aires"
        12 -> "[UTC${offsetText ?: "-02:00"}] Fernando de Noronha"
        13 -> "[UTC${offsetText ?: "-01:00"}] Cape Verde"
        14 -> "[UTC${offsetText ?: "00:00"}] London"
        15 -> "[UTC${offsetText ?: "+01:00"}] Berlin"
        16 -> "[UTC${offsetText ?: "+02:00"}] Athens"
        17 -> "[UTC${offsetText ?: "+03:00"}] Istanbul"
        18 -> "[UTC${offsetText ?: "+03:30"}] Tehran"
        19 -> "[UTC${offsetText ?: "+04:00"}] Dubai"
        20 -> "[UTC${offsetText ?: "+04:30"}] Kabul"
        21 -> "[UTC${offsetText ?: "+05:00"}] Karachi"
        22 -> "[UTC${offsetText ?: "+05:30"}] Delhi"
        23 -> "[UTC${offsetText ?: "+05:45"}] Kathmandu"
        24 -> "[UTC${offsetText ?: "+06:00"}] Almaty"
        25 -> "[UTC${offsetText ?: "+06:30"}] Yangon"
        26 -> "[UTC${offsetText ?: "+07:00"}] Jakarta"
        27 -> "[UTC${offsetText ?: "+08:00"}] Beijing"
        28 -> "[UTC${offsetText ?: "+08:45"}] Eucla"
        29 -> "[UTC${offsetText ?: "+09:00"}] Seoul"
        30 -> "[UTC${offsetText ?: "+09:30"}] Adelaide"
        31 -> "[UTC${offsetText ?: "+10:00"}] Sydney"
        32 -> "[UTC${offsetText ?: "+10:30"}] New South Wales"
        33 -> "[UTC${offsetText ?: "+11:00"}] Noumea"
        34 -> "[UTC${offsetText ?: "+12:00"}] Auckland"
        35 -> "[UTC${offsetText ?: "+12:45"}] Chatham Islands"
        36 -> "[UTC${offsetText ?: "+13:00"}] Apia"
        37 -> "[UTC${offsetText ?: "+14:00"}] Kiribati"
        else -> ""
    }
}

/**
 * Each entry is labelled with its zone's offset at the current instant, so daylight saving time in
 * effect now shows up, unlike the fixed fallback text; the list follows the order of
 * PrdTimezone.values().
 */
fun prdTimezoneDisplayTexts(): List<String> {
    val now = Calendar.getInstance()
    return PrdTimezone.values().map { prdTimezone -> prdTimezone.toDisplayText(prdTimezone.timeZone.getOffset(now.timeInMillis)) }
}

// Maps a raw UTC offset in milliseconds to the matching device timezone; unknown offsets fall back to UTC+0
fun prdTimezoneWithUtc(offset: Int): PrdTimezone {
    // The offset is compared as a Float against whole-hour multiples of 3.6E6F milliseconds; the
    // other literals are fractional hours, e.g. -1.26E7F is -3.5 h and 3.15E7F is 8.75 h. Only
    // exact matches hit, so an offset such as 3_601_000 falls through to the else branch.
    return when (offset.toFloat()) {
        -12 * 3.6E6F -> PrdTimezone.UniversalLine12
        -11 * 3.6E6F -> PrdTimezone.UniversalLine11
        -10 * 3.6E6F -> PrdTimezone.PapeetHonolulu
        -3.42E7F -> PrdTimezone.MarquesasIslands
        -9 * 3.6E6F -> PrdTimezone.Anchorage
        -8 * 3.6E6F -> PrdTimezone.LosAngelesVancouverTijuana
        -7 * 3.6E6F -> PrdTimezone.PhoenixCalgaryCiudadJuarez
        -6 * 3.6E6F -> PrdTimezone.ChicagoGuatemalaCityMexicoCitySanJoseSanSalvadorWinnipeg
        -5 * 3.6E6F -> PrdTimezone.NewYorkLimaTorontoBogotaHavanaKingston
        -4 * 3.6E6F -> PrdTimezone.CaracasSantiagoLaPazManausHalifaxSantoDomingo
        -1.26E7F -> PrdTimezone.StJohns
        -3 * 3.6E6F -> PrdTimezone.BuenosAiresMontevideoSaoPaulo
        -2 * 3.6E6F -> PrdTimezone.FernandodeNoronha
        -1 * 3.6E6F -> PrdTimezone.CapeVerdeGreenlandPortugal
        0.0F -> PrdTimezone.AccraCasablancaDakarDublinLisbonLondon
        1 * 3.6E6F -> PrdTimezone.BerlinLagosMadridParisRomeTunisViennaWarsaw
        2 * 3.6E6F -> PrdTimezone.AthensBucharestCairoHelsinkiJerusalemJohannesburgKiev
        3 * 3.6E6F -> PrdTimezone.IstanbulMoscowNairobiBaghdadDohaKhartoumMinskRiyadh
        1.26E7F -> PrdTimezone.Tehran
        4 * 3.6E6F -> PrdTimezone.BakuDubaiSamara
        1.62E7F -> PrdTimezone.Kabul
        5 * 3.6E6F -> PrdTimezone.KarachiTashkentYekaterinburg
        1.98E7F -> PrdTimezone.DelhiColombo
        2.07E7F -> PrdTimezone.Kathmandu
        6 * 3.6E6F -> PrdTimezone.AlmatyDhakaOmsk
        2.34E7F -> PrdTimezone.Yangon
        7 * 3.6E6F -> PrdTimezone.JakartaBangkokKrasnoyarskHoChiMinhCity
        8 * 3.6E6F -> PrdTimezone.BeijingTaipeiSingaporeKualaLumpurPerthManilaDenpasar
        3.15E7F -> PrdTimezone.Eucla
        9 * 3.6E6F -> PrdTimezone.SeoulTokyoAmbonYakutskPyongyang
        3.42E7F -> PrdTimezone.Adelaide
        10 * 3.6E6F -> PrdTimezone.PortMoresbySydneyVladivostok
        3.78E7F -> PrdTimezone.NewSouthWales
        11 * 3.6E6F -> PrdTimezone.Noumea
        12 * 3.6E6F -> PrdTimezone.AucklandSuva
        4.59E7F -> PrdTimezone.ChathamIslands
        13 * 3.6E6F -> PrdTimezone.ApiaNukualofa
        14 * 3.6E6F -> PrdTimezone.Kiribati
        else -> PrdTimezone.AccraCasablancaDakarDublinLisbonLondon
    }
}

fun EventDescriptionLite.startDateText(): String {
    // rawOffset is the device zone's standard offset without daylight saving, so a device on
    // summer time still maps to its standard-time PrdTimezone; unmatched offsets end up with the
    // AccraCasablancaDakarDublinLisbonLondon entry's zone.
    val ownTimezone: TimeZone = prdTimezoneWithUtc(Calendar.getInstance().timeZone.rawOffset).timeZone
    val beginDate = begin.toDate(ownTimezone)
    // The 'Z' is a quoted literal, not a zone marker, and no zone is set on the formatter, so it
    // writes beginDate in the device's default zone.
    return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).format(beginDate).toString()
}

fun EventDescriptionLite.durationIsoString(): String {
    val ownTimezone: TimeZone = prdTimezoneWithUtc(Calendar.getInstance().timeZone.rawOffset).timeZone
    val endDate   = end.toDate(ownTimezone).time
    val beginDate = begin.toDate(ownTimezone).time
    // Both dates are converted with the same zone, so diff is elapsed milliseconds; it is negative
    // when end precedes begin.
    val diff      = endDate - beginDate
    // For example, 90_000 ms gives "PT1M30S", and a negative diff gets a leading minus, as in
    // "-PT1M30S".
    return diff.toDuration(DurationUnit.MILLISECONDS).toIsoString()
}
fun EventDescriptionLite.eventOriginText(): String {
  // Only max_DoseRate_Origin from the expanded flags decides the result; the other mask fields are
  // not read here.
  val eventLogDataFlagsMask = flags.toEventLogDataFlagsMask()
  // A Sed15Kev origin yields an empty label; any other fromByte result yields the fixed
  // "RadDetectorInformation-1" label.
  return if(MeasurementOrigin.fromByte(eventLogDataFlagsMask.max_DoseRate_Origin) == MeasurementOrigin.Sed15Kev)
    ""
  else
    "RadDetectorInformation-1"
}
