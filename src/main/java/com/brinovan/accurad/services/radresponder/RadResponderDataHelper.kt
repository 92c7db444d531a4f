/*
 * Turns device alarm records and dose log entries into RadResponderDoseReading objects for upload,
 * and maps the device's dose unit to unit strings. An alarm is converted from its own fields, with
 * a fixed gamma type and microsievert rate unit. A dose log entry instead reads the connected
 * device's timezone and identity from connectedPrdInfo, interprets its begin and end times in that
 * zone, and converts its values to micro-rem when the device reports in roentgen. Both format the
 * collection date in UTC and attach the id of the current drEvent, leaving eventId null when no
 * event is selected.
 */
package com.brinovan.accurad.services.radresponder

import android.content.Context
import com.brinovan.accurad.R
import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.raiden.bluetooth.toPrdName
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.convertMicroSvToMicroRem
import com.brinovan.accurad.raiden.models.datatransferobject.partNumberText
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone
import com.brinovan.accurad.richie.radresponder.models.RadResponderCoordinate
import com.brinovan.accurad.richie.radresponder.models.RadResponderDoseReading
import com.brinovan.accurad.richie.radresponder.models.RadResponderEquipment
import com.brinovan.accurad.richie.shared.drEvent
import com.brinovan.accurad.services.spirview.toDate
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Alarm timestamps are epoch milliseconds and the elapsed time uses integer division, so timestamp
 * 1,000 with timestampEnd 62,500 gives 61 seconds, with the fraction dropped.
 */
fun AppAlarm.toRadResponderDoseReading(context: Context): RadResponderDoseReading {
    val drEvent = drEvent
    // The date is reported with minute precision in UTC, so seconds are lost and two alarms ending
    // in the same minute get the same collectionDate.
    val simpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    // The coordinate takes latitude and longitude as strings, so they are converted with toString.
    val coordinates = RadResponderCoordinate(latitude.toString(), longitude.toString())
    val equipment = RadResponderEquipment(prdName.toPrdName(), "")
    val alarmDetail =
        RadResponderDoseReading(
            radiationType = context.getString(R.string.radresponder_radiation_type_gamma),
            doseRateRadiationUnit = context.getString(R.string.radresponder_unit_usv),
            doseRateValue = max_DoseRate_uSv_h.toDouble(),
            eventId = drEvent?.id,
            collectionDate = simpleDateFormat.format(timestampEnd.toDate()),
            coordinate = coordinates,
            // Alarm duration in seconds
            elapsedTimeInSeconds = (timestampEnd - timestamp) / 1000L,
        )
    return alarmDetail
}

fun List<AppAlarm>.toRadResponderDoseReadings(context: Context) = map {
    it.toRadResponderDoseReading(context)
}

/**
 * The coordinate defaults to "0","0" when the caller gives none, and the list mapper below always
 * uses that default.
 */
fun DoseLogData.toRadResponderDoseReading(
    context: Context,
    coordinate: RadResponderCoordinate = RadResponderCoordinate("0", "0"),
): RadResponderDoseReading {
    val event = drEvent
    val conPrdTimezone = connectedPrdInfo.hmiParams.dateTime.timezone
    // Begin, end and the measurement time are local to the device, so they are read in its
    // configured timezone before being formatted in UTC.
    val prdTimeZone = conPrdTimezone.toPrdTimeZone().timeZone
    val timeStampMs =
        connectedPrdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dateTime
            .toDate(prdTimeZone)
            .time
    val doseRecord = end.toDate(prdTimeZone)
    val simpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    val reportedDateTimeString = simpleDateFormat.format(doseRecord)

    // The duration is truncated to whole seconds: begin 10:00:00 and end 10:05:30 give 330
    // seconds.
    val drDuration =
        ((end.toDate(prdTimeZone).time - begin.toDate(prdTimeZone).time) / 1000L).toDuration(DurationUnit.SECONDS)

    val prdInfo = connectedPrdInfo
    val serialNumber = prdInfo.about.device.serialNumberText()
    val partNumber = prdInfo.about.device.partNumberText()
    // The record id and the serial number are passed in the order the format string's placeholders
    // expect.
    val doseComment =
        String.format(
            context.getString(R.string.format_dose_record_comment),
            id.toString(),
            serialNumber,
        )

    val unit = prdInfo.unit
    var doseRate = maxDoseRate.toDouble()
    var totalDose = integratedDose.toDouble()
    // Both values are converted together, and the unit strings below switch on the same unit, so
    // each value stays paired with a matching label.
    if (unit == DoseMeasureUnit.ROENTGEN) {
        doseRate = convertMicroSvToMicroRem(maxDoseRate).toDouble()
        totalDose = convertMicroSvToMicroRem(integratedDose).toDouble()
    }

    return RadResponderDoseReading(
        index = index.toInt().and(0X0000FFFF),
        doseRateValue = doseRate,
        totalDoseValue = totalDose,
        coordinate = coordinate,
        eventId = event?.id,
        collectionDate = reportedDateTimeString,
        radiationType = context.getString(R.string.radresponder_radiation_type_gamma),
        doseRateRadiationUnit = unit.toRadResponderUnit(context),
        radiationUnit = unit.toRadResponderTotalDoseUnit(context),
        elapsedTimeInSeconds = drDuration.toLong(DurationUnit.SECONDS),
        comment = doseComment,
    )
}

fun List<DoseLogData>.toRadResponderDoseRecords(context: Context) = map {
    it.toRadResponderDoseReading(context)
}

/**
 * The when is an expression, so it must cover every DoseMeasureUnit, and adding a unit forces new
 * branches here and in the total-dose mapping.
 */
fun DoseMeasureUnit.toRadResponderUnit(context: Context) =
    when (this) {
        DoseMeasureUnit.SIEVERT -> context.getString(R.string.radresponder_unit_usv)
        DoseMeasureUnit.ROENTGEN -> context.getString(R.string.radresponder_unit_urem)
    }

fun DoseMeasureUnit.toRadResponderTotalDoseUnit(context: Context) =
    when (this) {
        DoseMeasureUnit.SIEVERT -> context.getString(R.string.radresponder_unit_micro_sievert)
        DoseMeasureUnit.ROENTGEN -> context.getString(R.string.radresponder_unit_micro_rem)
    }
