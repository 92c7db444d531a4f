/*
 * Builds N42 (2011 schema) radiation instrument XML reports as plain strings, one for a dose
 * history and one for an alarm history. Each builder renders the header into instrument and
 * detector information elements, then renders each dose record or event with the extension
 * functions below. It joins these with newlines and wraps everything in one RadInstrumentData root
 * carrying the N42 namespace. Elements are built by string concatenation with a two-space indent
 * by default, so detector ids written by the header must match the references the record elements
 * emit.
 */
package com.brinovan.accurad.models

import android.content.Context
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raiden.models.datatransferobject.durationIsoString
import com.brinovan.accurad.raiden.models.datatransferobject.startDateText
import com.brinovan.accurad.raiden.models.datatransferobject.eventOriginText
import com.brinovan.accurad.raiden.shared.PrdAllInfo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

/**
 * Returns the full document with the header first, then the dose records in list order. An empty
 * list still yields a root holding the header followed by an empty line.
 */
fun buildN42ReportXmlStringForDoseHistory(context: Context, header: N42ReportHeaderData, doses: List<DoseLogData>, prdInfo: PrdAllInfo): String {
    val headerXml = header.toXmlString()
    val doseXml = doses.joinToString("\n") {
        it.toN42ReportXmlString(context, prdInfo = prdInfo)
    }

    // The template starts right after the opening quotes so the XML declaration is the very first
    // text, with no leading whitespace before it.
    val xml = """<?xml version="1.0" encoding="utf-8"?>
<RadInstrumentData xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://physics.nist.gov/N42/2011/N42 http://physics.nist.gov/N42/2011/n42.xsd" xmlns="http://physics.nist.gov/N42/2011/N42">
$headerXml
$doseXml
</RadInstrumentData>"""

    return xml
}

/**
 * Renders one dose log entry as a RadMeasurement element classed as Background. Element ids derive
 * from the record id, so id 7 gives RadMeasurement-7 and RadMeasurement-7-DoseRate-1. Duplicate
 * record ids would therefore repeat ids in the document.
 */
fun DoseLogData.toN42ReportXmlString(context: Context, indentSpacing: Int = 2, prdInfo: PrdAllInfo): String {
    // The indent is indentSpacing spaces: 2 gives the range 0..1 joined into two spaces, while
    // zero or a negative value gives no indent.
    val indent = if (indentSpacing > 0) (0..<indentSpacing).joinToString("") { " " } else ""

    // The reported dose rate is the record's maximum rate, not an average.
    val doseRate = maxDoseRate
    val totalDose = integratedDose

    // Both the dose rate and the total dose reference RadDetectorInformation-1, which the header
    // writes.
    val xml: String = indent + "<RadMeasurement id=\"RadMeasurement-${this.id}\">\n" +
            indent + "  <MeasurementClassCode>Background</MeasurementClassCode>\n" +
            indent + "  <StartDateTime>${startDateText()}</StartDateTime>\n" +
            indent + "  <RealTimeDuration>${durationIsoString()}</RealTimeDuration>\n" +
            indent + "  <DoseRate id=\"RadMeasurement-${this.id}-DoseRate-1\" " +
            "radDetectorInformationReference=\"RadDetectorInformation-1\">\n" +
            indent + "    <DoseRateValue>$doseRate</DoseRateValue>\n" +
            indent + "  </DoseRate>\n" +
            indent + "  <TotalDose id=\"RadMeasurement-${this.id}-TotalDose-1\" " +
            "radDetectorInformationReference=\"RadDetectorInformation-1\">" +
            totalDose + "</TotalDose>\n" +
            indent + "</RadMeasurement>"

    return xml
}

/**
 * Produces the same document shape as the dose history, but each event becomes an AnalysisResults
 * element. typeText turns an event's numeric type into the alarm description text.
 */
fun buildN42ReportXmlStringForAlarmHistory(
    context: Context,
    header: N42ReportHeaderData,
    events: List<EventDescriptionLite>,
    typeText: (Int) -> String
): String {
    val headerXml = header.toXmlString()
    // Instrument info comes from connectedPrdInfo here rather than from a parameter, and the same
    // value is handed to every event.
    val prdInfo = connectedPrdInfo
    val eventXml = events.joinToString("\n") {
        it.toN42ReportXmlString(context, typeText = typeText, prdInfo = prdInfo)
    }

    val xml = """<?xml version="1.0" encoding="utf-8"?>
<RadInstrumentData xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://physics.nist.gov/N42/2011/N42 http://physics.nist.gov/N42/2011/n42.xsd" xmlns="http://physics.nist.gov/N42/2011/N42">
$headerXml
$eventXml
</RadInstrumentData>"""

    return xml
}

/**
 * Renders the instrument block and two detector blocks that precede the records. The result has no
 * trailing newline because the enclosing template adds the line break.
 */
fun N42ReportHeaderData.toXmlString(indentSpacing: Int = 2): String {
    val indent = if (indentSpacing > 0) (0..<indentSpacing).joinToString("") { " " } else ""
    // Inspection date is reported at the start of its day
    val inspectionDateString: String = let {
        // Without an inspection date the element is written empty. Otherwise the clock fields are
        // zeroed in UTC, so for example 14:32:10Z becomes 00:00:00Z of the same UTC day.
        inspectionDate?.let { date ->
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            // The formatter must also use UTC. With the device zone it would print the zeroed
            // midnight shifted by the local offset.
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            with(Calendar.getInstance(TimeZone.getTimeZone("UTC"))) {
                time = date
                this.set(Calendar.HOUR_OF_DAY, 0)
                this.set(Calendar.MINUTE, 0)
                this.set(Calendar.SECOND, 0)
                this.set(Calendar.MILLISECOND, 0)
                // Formatting happens inside the with block so it reads the calendar time after the
                // clock fields were cleared.
                formatter.format(time)
            }
        } ?: ""
    }

    // InCalibrationIndicator is the negation of isCalibrationExpired, so an expired calibration
    // writes false. Detector 1 is the one dose records reference, and detector 2 describes the PIN
    // diode.
    val xml: String = indent + "<RadInstrumentInformation id=\"RadInstrumentInformation-1\">\n" +
            indent + "  <RadInstrumentManufacturerName>Example Instruments Inc.</RadInstrumentManufacturerName>\n" +
            indent + "  <RadInstrumentIdentifier>$serialNumber</RadInstrumentIdentifier>\n" +
            indent + "  <RadInstrumentModelName>$prdName</RadInstrumentModelName>\n" +
            indent + "  <RadInstrumentClassCode>Personal Radiation Detector</RadInstrumentClassCode>\n" +
            indent + "  <RadInstrumentVersion>\n" +
            indent + "    <RadInstrumentComponentName>Firmware</RadInstrumentComponentName>\n" +
            indent + "    <RadInstrumentComponentVersion>$firmwareVersion" +
            "</RadInstrumentComponentVersion>\n" +
            indent + "  </RadInstrumentVersion>\n" +
            indent + "  <RadInstrumentVersion>\n" +
            indent + "    <RadInstrumentComponentName>Hardware</RadInstrumentComponentName>\n" +
            indent + "    <RadInstrumentComponentVersion>$hardwareVersion" +
            "</RadInstrumentComponentVersion>\n" +
            indent + "  </RadInstrumentVersion>\n" +
            indent + "  <RadInstrumentQualityControl>\n" +
            indent + "    <InspectionDateTime>$inspectionDateString</InspectionDateTime>\n" +
            indent + "    <InCalibrationIndicator>${!isCalibrationExpired}" +
            "</InCalibrationIndicator>\n" +
            indent + "  </RadInstrumentQualityControl>\n" +
            indent + "</RadInstrumentInformation>\n" +
            indent + "<RadDetectorInformation id=\"RadDetectorInformation-1\">\n" +
            indent + "  <RadDetectorCategoryCode>Gamma</RadDetectorCategoryCode>\n" +
            indent + "  <RadDetectorKindCode>CsI</RadDetectorKindCode>\n" +
            indent + "  <RadDetectorVolumeValue>2.8</RadDetectorVolumeValue>\n" +
            indent + "</RadDetectorInformation>\n" +
            indent + "<RadDetectorInformation id=\"RadDetectorInformation-2\">\n" +
            indent + "  <RadDetectorCategoryCode>Gamma</RadDetectorCategoryCode>\n" +
            indent + "  <RadDetectorKindCode>Other</RadDetectorKindCode>\n" +
            indent + "  <RadDetectorDescription>PIN diode</RadDetectorDescription>\n" +
            indent + "</RadDetectorInformation>"
    return xml
}

/**
 * Renders one alarm event as an AnalysisResults element. The alarm date reuses the event start,
 * and the mean, maximum, minimum and integrated dose values go into DoseAnalysisResults.
 */
fun EventDescriptionLite.toN42ReportXmlString(context: Context, indentSpacing: Int = 2, typeText: (Int) -> String, prdInfo: PrdAllInfo): String {
    val indent = if (indentSpacing > 0) (0..<indentSpacing).joinToString("") { " " } else ""

    val doseRate = this.mean_DoseRate_uSv_h
    val maxDoseRate = this.max_DoseRate_uSv_h
    val minDoseRate = this.min_DoseRate_uSv_h
    val totalDose = this.integrated_Dose_uSv
    // Duration is only reported when the event does not end before it begins
    val duration = if (this.end.convertToDate().time - this.begin.convertToDate().time >= 0)
        indent + "  <AnalysisComputationDuration>${durationIsoString()}</AnalysisComputationDuration>\n" else ""

    // The alarm's detector references attribute is taken as given from eventOriginText().
    val xml: String = indent + "<AnalysisResults id=\"AnalysisResults-${this.id}\">\n" +
            indent + "  <AnalysisStartDateTime>${startDateText()}</AnalysisStartDateTime>\n" +
            duration +
            indent + "  <RadAlarm radDetectorInformationReferences=\"" + eventOriginText() + "\">\n" +
            indent + "    <RadAlarmDateTime>${startDateText()}</RadAlarmDateTime>\n" +
            indent + "    <RadAlarmCategoryCode>Gamma</RadAlarmCategoryCode>\n" +
            indent + "    <RadAlarmDescription>" + typeText(this.type) +
            "</RadAlarmDescription>\n" +
            indent + "  </RadAlarm>\n" +
            indent + "  <DoseAnalysisResults>\n" +
            indent + "    <AverageDoseRateValue>$doseRate</AverageDoseRateValue>\n" +
            indent + "    <MaximumDoseRateValue>$maxDoseRate</MaximumDoseRateValue>\n" +
            indent + "    <MinimumDoseRateValue>$minDoseRate</MinimumDoseRateValue>\n" +
            indent + "    <TotalDoseValue id=\"TotalDoseValue-${this.id}\">" +
            totalDose +
            "</TotalDoseValue>\n" +
            indent + "  </DoseAnalysisResults>\n" +
            indent + "</AnalysisResults>"

    return xml
}
