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

/**
 * Room table keyed by id: leaving it null on insert lets Room assign the key. latitude, longitude,
 * flags and timeZoneIndex have no defaults and must always be passed. category stores an
 * AlarmCategory as text, LOW unless set.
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
 * AlarmCategory.valueOf throws IllegalArgumentException when category is not the exact name of an
 * enum constant. The numeric ids become strings.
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
 * Unlike toAlarm, an unrecognised category does not throw here; it falls through to type 0x00.
 */
fun AppAlarm.toEventDescriptionLite(): EventDescriptionLite {
    val eventLite: EventDescriptionLite = EventDescriptionLite()

    when(category) {
        "LOW" -> { eventLite.type = 0x01 }
        "HIGH" -> { eventLite.type = 0x02 }
        "DANGER" -> { eventLite.type = 0x03 }
        "DOSE_HIGH" -> { eventLite.type = 0x04 }
        "DOSE_DANGER" -> { eventLite.type = 0x05 }
        else -> { eventLite.type = 0x00 }
    }

    eventLite.id = eventId
    // Both ends of the event use the stored timeZoneIndex narrowed to a Byte, the same index that
    // is copied into the result below.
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
 * With no zone given, the formatter uses the phone's default zone and locale. "hh ... aa" is a
 * 12-hour clock, so 14:05:09 prints as 02:05:09 PM in an English locale.
 */
fun AppAlarm.toSmsContent(context: Context): String {
    val prdNameText = prdName.toPrdName()
    val prdModelText = prdModel ?: context.getString(R.string.accurad_prd)
    val dateFormat = SimpleDateFormat("M/d/yyyy hh:mm:ss aa")
    val alarmStart = dateFormat.format(Date(timestamp))
    // The duration is the difference of the two timestamps, taken in the same milliseconds that
    // Date(timestamp) uses.
    val alarmDurationText = (timestampEnd - timestamp).toDurationText(context)
    val alarmRadDescriptionText = context.getString(AlarmCategory.valueOf(category).nameStringResource())
    val averageDoseRateText = mean_DoseRate_uSv_h.toDoseRateText(context)
    val maxDoseRateText = max_DoseRate_uSv_h.toDoseRateText(context)
    val minDoseRateText = min_DoseRate_uSv_h.toDoseRateText(context)

    // The header number here is the row id, not eventId. The map link uses the raw decimal
    // coordinates, not the DMS text.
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
