package com.brinovan.accurad.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.raphael.models.AlarmCategory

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
