/*
 * Stores alarm records in a Room table and turns each record into other forms: the UI `Alarm`
 * model, the device's event descriptor, plain-text SMS and share messages, and two N42 XML
 * reports. The converters read the row's fields directly. The N42 and share converters also fetch
 * per-device info through `PrdUtils.getOrCreatePrdInfo(prdAddress)`, so firmware and hardware
 * versions, calibration date, dose unit and time zone come from that device state rather than from
 * the row. `category` holds an `AlarmCategory` constant name, and most converters parse it back
 * with `valueOf`. `toN42Report` hands a one-element list from `toEventDescriptionLite` to a shared
 * XML builder, while `toN42Report2` writes the XML itself from a string template.
 */
package com.brinovan.accurad.database.entities

import android.content.Context
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.brinovan.accurad.R
import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.models.toDoseRateText
import com.brinovan.accurad.models.toDurationText
import com.brinovan.accurad.models.toLatitudeDms
import com.brinovan.accurad.models.toLongitudeDms
import com.brinovan.accurad.raiden.bluetooth.toPrdName
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.convertDateToPrdDateTime
import com.brinovan.accurad.raphael.models.AlarmCategory
import java.text.SimpleDateFormat
import java.util.Date
import android.location.Location
import com.brinovan.accurad.models.buildN42ReportXmlStringForAlarmHistory
import com.brinovan.accurad.prd.alarmHistoryDoseRateText
import com.brinovan.accurad.prd.toEventTypeText
import com.brinovan.accurad.raiden.bluetooth.copyInto
import com.brinovan.accurad.raiden.models.datatransferobject.hardwareVersionText
import com.brinovan.accurad.raiden.models.datatransferobject.softwareVersionText
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.convertMicroSvToMicroRem
import com.brinovan.accurad.raiden.models.datatransferobject.toEventLogDataFlagsMask
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone
import com.brinovan.accurad.raiden.models.datatransferobject.MeasurementOrigin
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raiden.models.datatransferobject.PrdDate
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState
import com.brinovan.accurad.raiden.shared.PrdUtils
import com.brinovan.accurad.services.radresponder.toRadResponderTotalDoseUnit
import com.brinovan.accurad.services.spirview.toDate
import java.util.Locale
import java.util.TimeZone
import kotlin.time.Duration.Companion.milliseconds

/**
 * Room entity with one row per alarm; a null `id` lets Room generate the key on insert. `category`
 * must be an exact `AlarmCategory` name, or the converters that call `valueOf` throw
 * `IllegalArgumentException`. The `_uSv` dose fields are treated as microsieverts, since
 * `toN42Report2` passes them to `convertMicroSvToMicroRem`.
 */
@Entity
data class AppAlarm(
        @PrimaryKey(autoGenerate = true) val id: Int? = null,
        val prdAddress: String,
        val eventId: Int,
        val groupId: String = "",
        val prdName: String = "",
        var isSent: Boolean = false,
        var isFlagged: Boolean = false,
        var isFromApp: Boolean = false,
        var category: String = AlarmCategory.LOW.toString(),
        var doseValue: Double = 0.0,
        val unit: String = "",
        var timestamp: Long = 0,
        var timestampEnd: Long = 0,
        var latitude: Double,
        var longitude: Double,
        var altitude: Float = 0f,
        var bearing: Float = 0f,
        var speed: Float = 0f,
        var accuracy: Float = 0f,
        var operationalDuration_s: Double = 0.0,
        var min_DoseRate_uSv_h: Double = 0.0,
        var max_DoseRate_uSv_h: Double = 0.0,
        var mean_DoseRate_uSv_h: Double = 0.0,
        var integrated_Dose_uSv: Double = 0.0,
        var flags: Int,
        var timeZoneIndex: Int,
        var countRate: Double = 0.0,
        var bkgDoseValue_uSv_h: Double = 0.0,
        var bkgCountRate: Double = 0.0,
        var avgDoseRate: Double = 0.0,
        var maxDoseRate: Double = 0.0,
        var avgCountRate: Double = 0.0,
        var maxCountRate: Double = 0.0,
        val prdModel: String? = null,
)

/**
 * Maps the row to the UI model, turning the numeric ids into strings; an `id` still null before
 * insert becomes the text "null". Dose statistics, flags, time zone and the extra location fields
 * are not carried over.
 */
fun AppAlarm.toAlarm() = Alarm(
    id = id.toString(),
    eventId = eventId.toString(),
    groupId = groupId,
    prdName = prdName,
    isSent = isSent,
    isFlagged = isFlagged,
    category = AlarmCategory.valueOf(category),
    doseValue = doseValue,
    unit = unit,
    timestamp = timestamp,
    timestampEnd = timestampEnd,
    latitude = latitude,
    longitude = longitude
)

/**
 * Builds the descriptor in the device's event-log layout so that device and app alarms can go
 * through the same report code.
 */
fun AppAlarm.toEventDescriptionLite(): EventDescriptionLite {
    val eventLite: EventDescriptionLite = EventDescriptionLite()

    // Matching on the raw string means an unknown category never throws here and maps to type
    // 0x00. For example, "DOSE_HIGH" gives 0x04.
    when(category) {
        "LOW" -> { eventLite.type = 0x01 }
        "HIGH" -> { eventLite.type = 0x02 }
        "DANGER" -> { eventLite.type = 0x03 }
        "DOSE_HIGH" -> { eventLite.type = 0x04 }
        "DOSE_DANGER" -> { eventLite.type = 0x05 }
        else -> { eventLite.type = 0x00 }
    }

    eventLite.id = eventId
    // Both ends of the alarm are converted with the row's own time zone index, narrowed to a byte
    // as `convertDateToPrdDateTime` expects.
    eventLite.begin = convertDateToPrdDateTime(Date(timestamp), timeZoneIndex.toByte())
    eventLite.end = convertDateToPrdDateTime(Date(timestampEnd), timeZoneIndex.toByte())
    eventLite.operationalDuration_s = operationalDuration_s
    eventLite.flags = flags
    eventLite.timeZoneIndex = timeZoneIndex
    eventLite.min_DoseRate_uSv_h = min_DoseRate_uSv_h
    eventLite.max_DoseRate_uSv_h = max_DoseRate_uSv_h
    eventLite.mean_DoseRate_uSv_h = mean_DoseRate_uSv_h
    eventLite.integrated_Dose_uSv = integrated_Dose_uSv

    return eventLite
}

/**
 * Builds a multi-line SMS body. The heading uses the database `id`, not `eventId`, and the
 * duration is `timestampEnd - timestamp` in milliseconds. The closing map link uses the raw
 * decimal coordinates.
 */
fun AppAlarm.toSmsContent(context: Context): String {
    val prdNameText = prdName.toPrdName()
    val prdModelText = prdModel ?: context.getString(R.string.accurad_prd)
    // With no `Locale` argument this pattern uses the default locale and the phone's time zone.
    // "hh" with "aa" gives a 12-hour clock with an AM/PM marker.
    val dateFormat = SimpleDateFormat("M/d/yyyy hh:mm:ss aa")
    val alarmStart = dateFormat.format(Date(timestamp))
    val alarmDurationText = (timestampEnd - timestamp).toDurationText(context)
    val alarmRadDescriptionText = context.getString(AlarmCategory.valueOf(category).nameStringResource())
    val averageDoseRateText = mean_DoseRate_uSv_h.toDoseRateText(context)
    val maxDoseRateText = max_DoseRate_uSv_h.toDoseRateText(context)
    val minDoseRateText = min_DoseRate_uSv_h.toDoseRateText(context)

    return "$prdModelText $prdNameText :\n" +
            "#$id - $alarmRadDescriptionText \n" +
            "Start : $alarmStart\nDuration : $alarmDurationText\n" +
            "Min Dose rate : $minDoseRateText\n" +
            "Mean Dose rate : $averageDoseRateText\n" +
            "Max Dose rate : $maxDoseRateText\n" +
            "Latitude : ${latitude.toLatitudeDms(context, 0)}\n" +
            "Longitude : ${longitude.toLongitudeDms(context, 0)}\n" +
            "https://www.google.com/maps/place/$latitude,$longitude"
}

/**
 * Produces an N42 report through the shared alarm-history builder, wrapping this alarm as a single
 * event. Calibration date is null when the device has no operating thresholds. Time and date
 * format bytes are fixed at 0.
 */
fun AppAlarm.toN42Report(context: Context): String {
    val prdNameText = prdName.toPrdName()
    val prdModelText = prdModel ?: context.getString(R.string.accurad_prd)
    val doseUnit = DoseMeasureUnit.SIEVERT

    val prdInfo = PrdUtils.getOrCreatePrdInfo(prdAddress)
    val firmwareVersionText = prdInfo.about.softwareVersionText()
    val hardwareVersionText = prdInfo.about.hardwareVersionText()

    // `copyInto(PrdDate())` fills a fresh `PrdDate` from the stored calibration date before it is
    // turned into a `Date`.
    val calibrationDate = prdInfo.operatingThresholds?.run {
        this.calibrationDate.copyInto(PrdDate()).toDate()
    }
    // True when the calibration-expired bit is set in the device state, and passed as
    // `isCalibrationExpired`.
    val inCalibration = prdInfo.sedPrd15KevMergedMeasurementBattery.state.and(
        SystemState.SYSTEM_STATE_CALIBRATION_EXPIRED.value
    ) > 0

    return buildN42ReportXmlStringForAlarmHistory(
        context,
        N42ReportHeaderData(
            serialNumber = prdNameText,
            prdName = prdModelText,
            firmwareVersion = firmwareVersionText,
            hardwareVersion = hardwareVersionText,
            inspectionDate = calibrationDate,
            isCalibrationExpired = inCalibration,
            unitOfMeasure = prdInfo.unit,
            timeFormat = 0x00.toByte(),
            dateFormat = 0x00.toByte()
        ),
        listOf(this.toEventDescriptionLite()),
        { it.toEventTypeText(context) }
    )
}

/**
 * Writes an N42 2011 XML document directly from a template, filling in device identity,
 * quality-control data, alarm timing and dose statistics.
 */
fun AppAlarm.toN42Report2(context: Context): String {
    // The pattern keeps milliseconds and an RFC 822 offset. Since the zone is set to UTC, the
    // offset always prints as "+0000".
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    dateFormat.timeZone = TimeZone.getTimeZone("UTC")

    val prdNameText = prdName.toPrdName()
    val prdModelText = prdModel ?: context.getString(R.string.accurad_prd)

    val prdInfo = PrdUtils.getOrCreatePrdInfo(prdAddress)
    val firmwareVersionText = prdInfo.about.softwareVersionText()
    val hardwareVersionText = prdInfo.about.hardwareVersionText()

    // Gives an empty `InspectionDateTime` when the device has no operating thresholds. Otherwise
    // it gives the calibration date formatted in UTC.
    val calibrationDate = if (prdInfo.operatingThresholds == null) ""
                          else prdInfo.operatingThresholds?.run {
                                val prdDate = this.calibrationDate.copyInto(PrdDate())
                                dateFormat.format(prdDate.toDate())
                            }

    // True when the calibration-expired bit is clear, and written as `InCalibrationIndicator`.
    val inCalibration = prdInfo.sedPrd15KevMergedMeasurementBattery.state.and(
        SystemState.SYSTEM_STATE_CALIBRATION_EXPIRED.value
    ) == 0

    // Both `AnalysisStartDateTime` and `RadAlarmDateTime` use the alarm start.
    val alarmDate = dateFormat.format(Date(timestamp))

    // ISO-8601 duration of the alarm span; for example, 90000 ms becomes "PT1M30S".
    val computationDurationIso = (timestampEnd - timestamp).milliseconds.toIsoString()
    val alarmRadDescriptionText = context.getString(AlarmCategory.valueOf(category).nameStringResource())

    // Values default to the stored microsievert figures as `Double` text.
    var averageDoseRateText = mean_DoseRate_uSv_h.toString()
    var maxDoseRateText = max_DoseRate_uSv_h.toString()
    var minDoseRateText = min_DoseRate_uSv_h.toString()
    var totalDoseText = integrated_Dose_uSv.toString()

    // For a device set to roentgen units, every value is converted to microrem. Each goes through
    // `Float`, so the printed digits come from a float rather than the stored double.
    if (prdInfo.unit == DoseMeasureUnit.ROENTGEN) {
        averageDoseRateText = convertMicroSvToMicroRem(mean_DoseRate_uSv_h.toFloat()).toString()
        maxDoseRateText = convertMicroSvToMicroRem(max_DoseRate_uSv_h.toFloat()).toString()
        minDoseRateText = convertMicroSvToMicroRem(min_DoseRate_uSv_h.toFloat()).toString()
        totalDoseText = convertMicroSvToMicroRem(integrated_Dose_uSv.toFloat()).toString()
    }

    // Measurements from the 15 keV SED detector reference no detector information block
    val prdDetectorInformationReferences = if (
        MeasurementOrigin.fromByte(flags.toEventLogDataFlagsMask().max_DoseRate_Origin) == MeasurementOrigin.Sed15Kev
    )
        ""
    else
        "RadDetectorInformation-1"

    // `trimIndent` strips the shared leading indentation so the XML declaration starts at column
    // 0. The detector reference attribute is empty for 15 keV SED maxima and
    // "RadDetectorInformation-1" otherwise. `TotalDoseValue` names its unit from the device's
    // configured unit, matching the conversion above.
    return """
        <?xml version="1.0" encoding="utf-8"?>
        <RadInstrumentData xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://physics.nist.gov/N42/2011/N42 http://physics.nist.gov/N42/2011/n42.xsd" xmlns="http://physics.nist.gov/N42/2011/N42">
          <RadInstrumentInformation id="RadInstrumentInformation-1">
            <RadInstrumentManufacturerName>Example Instruments</RadInstrumentManufacturerName>
            <RadInstrumentIdentifier>$prdNameText</RadInstrumentIdentifier>
            <RadInstrumentModelName>$prdModelText</RadInstrumentModelName>
            <RadInstrumentClassCode>Personal Radiation Detector</RadInstrumentClassCode>
            <RadInstrumentVersion>
              <RadInstrumentComponentName>Firmware</RadInstrumentComponentName>
              <RadInstrumentComponentVersion>$firmwareVersionText</RadInstrumentComponentVersion>
            </RadInstrumentVersion>
            <RadInstrumentVersion>
              <RadInstrumentComponentName>Hardware</RadInstrumentComponentName>
              <RadInstrumentComponentVersion>$hardwareVersionText</RadInstrumentComponentVersion>
            </RadInstrumentVersion>
            <RadInstrumentQualityControl>
              <InspectionDateTime>$calibrationDate</InspectionDateTime>
              <InCalibrationIndicator>$inCalibration</InCalibrationIndicator>
            </RadInstrumentQualityControl>
          </RadInstrumentInformation>
          <RadDetectorInformation id="RadDetectorInformation-1">
            <RadDetectorCategoryCode>Gamma</RadDetectorCategoryCode>
            <RadDetectorKindCode>CsI</RadDetectorKindCode>
            <RadDetectorVolumeValue>2.8</RadDetectorVolumeValue>
          </RadDetectorInformation>
          <RadDetectorInformation id="RadDetectorInformation-2">
            <RadDetectorCategoryCode>Gamma</RadDetectorCategoryCode>
            <RadDetectorKindCode>Other</RadDetectorKindCode>
            <RadDetectorDescription>PIN diode</RadDetectorDescription>
          </RadDetectorInformation>
          <AnalysisResults id="AnalysisResults-2">
            <AnalysisStartDateTime>$alarmDate</AnalysisStartDateTime>
            <AnalysisComputationDuration>$computationDurationIso</AnalysisComputationDuration>
            <AnalysisResultDescription></AnalysisResultDescription>
            <RadAlarm radDetectorInformationReferences="$prdDetectorInformationReferences">
              <RadAlarmDateTime>$alarmDate</RadAlarmDateTime>
              <RadAlarmCategoryCode>Gamma</RadAlarmCategoryCode>
              <RadAlarmDescription>$alarmRadDescriptionText</RadAlarmDescription>
            </RadAlarm>
            <DoseAnalysisResults>
              <AverageDoseRateValue>$averageDoseRateText</AverageDoseRateValue>
              <MaximumDoseRateValue>$maxDoseRateText</MaximumDoseRateValue>
              <MinimumDoseRateValue>$minDoseRateText</MinimumDoseRateValue>
              <TotalDoseValue DoseUnit="${prdInfo.unit.toRadResponderTotalDoseUnit(context)}">$totalDoseText</TotalDoseValue>
            </DoseAnalysisResults>
          </AnalysisResults>
        </RadInstrumentData>
    """.trimIndent()
}

/**
 * Builds the share text in the device's configured time zone and display unit. Its heading uses
 * `eventId`, and its printed date comes from `timestampEnd`. The same `doseValue` text fills the
 * min, mean and max lines.
 */
fun AppAlarm.toShareableContent(context: Context): String {
    val prdNameText = prdName.toPrdName()
    val prdModelText = prdModel ?: context.getString(R.string.accurad_prd)
    val prdInfo = PrdUtils.getOrCreatePrdInfo(prdAddress)
    // Resolves the device's stored time zone code to a `TimeZone`, so the shared date matches the
    // device clock rather than the phone.
    val prdTimeZone = prdInfo.hmiParams.dateTime.timezone.toPrdTimeZone().timeZone

    // Formats the single stored dose value in the unit shown on the device display.
    val doseRateText = alarmHistoryDoseRateText(doseValue.toFloat(), prdInfo.hmiParams.display.unit, context)

    // Format 0 is `Location.FORMAT_DEGREES`, which gives decimal degrees as text.
    val latitudeText = Location.convert(latitude, 0)
    val longitudeText = Location.convert(longitude, 0)
    val date = timestampEnd.toDate(prdTimeZone)
    // `Locale.US` keeps the digits and layout the same whatever the phone language, and "HH" gives
    // a 24-hour clock.
    val dateFormat: SimpleDateFormat = SimpleDateFormat("M/d/yyyy HH:mm:ss", Locale.US)
    val formattedDate = dateFormat.format(date)

    return "$prdModelText $prdNameText :\n" +
            "#$eventId - ${context.getString(AlarmCategory.valueOf(category).nameStringResource())}\n" +
            "${context.getString(R.string.n42_start)} : $formattedDate\n" +
            "${context.getString(R.string.n42_duration)} : 2 s\n" +
            "${context.getString(R.string.n42_min_dose_rate)} : $doseRateText\n" +
            "${context.getString(R.string.n42_mean_dose_rate)} : $doseRateText\n" +
            "${context.getString(R.string.n42_max_dose_rate)} : $doseRateText\n" +
            "${context.getString(R.string.latitude)} : $latitudeText\n" +
            "${context.getString(R.string.longitude)} : $longitudeText\n" +
            "https://www.google.com/maps/place/$latitude,$longitude\n\n\n"
}
