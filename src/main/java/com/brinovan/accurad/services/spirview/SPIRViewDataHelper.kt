/*
 * Builds SQL INSERT statements as text, one per line, that describe the connected device, a
 * session, per-sample records and measures, and stored alarms with their reports, notes and
 * photos. Each builder reads the connected device's info for the system id and, in most builders,
 * its timezone. Record and event keys come from Windows FILETIME ticks cut down to whole
 * milliseconds. Comment and image rows are keyed by the same 32-bit packed date. The photo builder
 * runs on a private single-thread coroutine and delivers its statement through a callback instead
 * of returning it.
 */
package com.brinovan.accurad.services.spirview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.location.Location
import android.net.Uri

import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.database.entities.SPIRViewSessionData
import com.brinovan.accurad.models.formatDose
import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.models.getConnectedPrdInfo
import com.brinovan.accurad.raiden.models.datatransferobject.AboutData
import com.brinovan.accurad.raiden.models.datatransferobject.idSystem
import com.brinovan.accurad.raiden.models.datatransferobject.nameText
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone
import com.brinovan.accurad.raiden.models.datatransferobject.toTimeZone
import com.brinovan.accurad.raiden.shared.PrdAllInfo
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState
import com.brinovan.accurad.raphael.models.AlarmCategory
import com.sun.jna.platform.win32.WinBase

import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlin.math.floor
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * Written as the channel-count column of every USR_MEASURE row.
 */
private const val totalChannel: Int = 6

/**
 * The launched photo block has no suspension point, so on this single thread each photo job runs
 * to completion before the next one starts.
 */
private val SPIRViewDataHelperDispatcher = newSingleThreadContext("com.brinovan.accurad.spirview_data_helper")
/**
 * Nothing in the shown code cancels this scope, so it lasts as long as the process.
 */
private val SPIRViewDataHelperScope = CoroutineScope(Job() + SPIRViewDataHelperDispatcher)

/**
 * Reads the connected device rather than the receiver, and labels the CNF_SYSTEM row with the
 * device name and serial joined by one space.
 */
fun AboutData.buildSPIRViewData(context: Context): String {
  val prdInfo = getConnectedPrdInfo()
  val idSystem =  "INSERT INTO CNF_SYSTEM VALUES (" +
          "${prdInfo.about.device.idSystem()},${
            prdInfo.about.device.nameText().plus(" ${prdInfo.about.device.serialNumberText()}").formatForQuery()
          },null,null,null,4)\n"

  return idSystem
}

/**
 * The calendar is reused for start and end; each `.time` call yields a separate Date, so setting
 * the end time does not overwrite the start value already taken.
 */
fun SPIRViewSessionData.buildSPIRViewData(context: Context): String {
  val prdInfo = getConnectedPrdInfo()
  val idSystem = prdInfo.about.device.idSystem()
  val prdCalendar = Calendar.getInstance(prdInfo.hmiParams.dateTime.timezone.toPrdTimeZone().timeZone)

  return "INSERT INTO USR_MISSION VALUES (" +
          "$idSystem,$id,${name.formatForQuery()},null,${
            prdCalendar.apply { timeInMillis = start }.time.formatForQuery()
          },${prdCalendar.apply { timeInMillis = end }.time.formatForQuery()},null,null)\n"
}

/**
 * The record key comes from prdDate cut to whole milliseconds; the session start is written as raw
 * FILETIME ticks, and the stored index becomes 1-based.
 */
fun PrdAllInfo.buildSPIRViewUsrRecord(context: Context, index: Int, sessionStart: Long, prdDate: Date, location: Location?): String {
  val prdInfo = getConnectedPrdInfo()
  val idSystem = prdInfo.about.device.idSystem()
  val timezone = prdInfo.hmiParams.dateTime.timezone.toPrdTimeZone().timeZone
  val timeStamp = prdDate.convertToId()
  val instant = Calendar.getInstance(timezone).apply { timeInMillis = sessionStart }.time

  val latitude: String
  val longitude: String
  val altitude: String
  val speed: String
  val bearing: String
  val gpsFailure: String

  // A null location, or a latitude or longitude of exactly 0.0, counts as no fix. For example,
  // latitude 0.0 with longitude 2.35 writes every GPS column as SQL null and sets the failure flag
  // to 1.
  if (location != null && location.latitude != 0.0 && location.longitude != 0.0) {
    latitude = location.latitude.formatLocation()
    longitude = location.longitude.formatLocation()
    altitude = location.altitude.toIntForQuery()
    speed = location.speed.toIntForQuery()
    bearing = location.bearing.toIntForQuery()
    gpsFailure = 0.toString()
  } else {
    latitude = "null"
    longitude = "null"
    altitude = "null"
    speed = "null"
    bearing = "null"
    gpsFailure = 1.toString()
  }

  // The low-alarm sigma threshold and the current battery level fill the late columns; the rest
  // are fixed values.
  return "INSERT INTO USR_RECORD VALUES (" +
          "$idSystem,$timeStamp,${instant.toFileTime()},${index + 1},${
            prdDate.formatForQuery()},0,$latitude,$longitude,$altitude," +
          "$speed,$bearing,null,null,$gpsFailure,1,2,null,0,1013," +
          "2,null,${prdInfo.sedPrdAlgoParams.lowAlarmThresholds.sigma.formatExport()}," +
          "null,0,null,0,null,0,${getConnectedPrdDisplayItem(context).batteryLevel})\n"
}

fun PrdAllInfo.buildSPIRViewMeasureValues(
  prdDate: Date,
  alarmCategory: String? = null
): String {
  val prdInfo = getConnectedPrdInfo()
  val idSystem = prdInfo.about.device.idSystem()
  val timeStamp = prdDate.convertToId()
  // Runs valueOf only for a non-empty name; a name that matches no AlarmCategory constant throws
  // IllegalArgumentException.
  val alarmStateCategory = alarmCategory?.takeIf { it.isNotEmpty() }?.let { AlarmCategory.valueOf(it).toSupervisionStatus() }
  val mergedBattery = prdInfo.sedPrd15KevMergedMeasurementBattery

  val doseRate = formatDose(mergedBattery.mergedMeasurement.meas.doseRate, locale = Locale.US)
  val bkgDoseRate = formatDose(mergedBattery.mergedMeasurement.bkg.doseRate, locale = Locale.US)
  val countRate = formatDose(mergedBattery.mergedMeasurement.meas.countRate, locale = Locale.US)
  val bkgCountRate = formatDose(mergedBattery.mergedMeasurement.bkg.countRate, locale = Locale.US)
  // True when no category was given (null or empty), so the status is then taken from the live
  // state bits instead.
  val alarmState = alarmCategory?.isEmpty() ?: true

  val alarmStateInt: Int?
  val validity: Int

  // Validity is 5 when the status is 0 and 6 otherwise. For example, category "HIGH" gives status
  // 5 and validity 6.
  if (alarmState) {
    alarmStateInt = systemStateToSupervisionStatus(mergedBattery.state)
    validity = if (alarmStateInt == 0) 5 else 6
  } else {
    alarmStateInt = alarmStateCategory
    validity = if (alarmStateInt == 0) 5 else 6
  }

  // The dose rate fills two columns of this row.
  return "INSERT INTO USR_MEASURE VALUES (" +
          "$idSystem,$timeStamp,${totalChannel},$doseRate," +
          "$bkgDoseRate,$doseRate,null,$countRate,$bkgCountRate,null,null,null,null,null," +
          "${prdInfo.about.siPm.temperature.toIntForQuery()},$validity,$alarmStateInt,0,0,null,null,null,null," +
          "null,null,null,null,null,null)\n"
}

// Two interleaved hashes over the UTF-8 bytes, stopping at the first zero byte
fun String.toNetHash(): Int {
  val inputBytes = toByteArray()
  var loop = 0
  val max = inputBytes.size
  var netFrameworkHash1 = 0x1505
  var netFrameworkHash2 = 0x1505
  // An empty string has no byte 0, so this throws ArrayIndexOutOfBoundsException. Bytes are
  // signed, so a byte above 0x7F sign-extends and the `or` sets every high bit.
  var current = inputBytes[0]

  while (current != 0.toByte()) {
    netFrameworkHash1 = ((netFrameworkHash1 shl 5) + netFrameworkHash1) or current.toInt()
    // Exit for odd lengths: the last byte has already gone into the first hash only.
    if (loop + 1 > max - 1)
      break
    netFrameworkHash2 = ((netFrameworkHash2 shl 5) + netFrameworkHash2) or inputBytes[loop + 1].toInt()
    loop += 2
    // Exit for even lengths. For "ab", hash1 = 5381*33 or 97 = 177637, hash2 = 5381*33 or 98 =
    // 177639, then loop reaches 2 and stops.
    if (loop > max - 1)
      break
    current = inputBytes[loop]
  }

  // Int arithmetic, so the product and the sum wrap on overflow.
  return netFrameworkHash1 + (1566083941 * netFrameworkHash2)
}

/**
 * The returned Date holds the same epoch milliseconds as the receiver.
 */
fun Long.toDate(timeZone: TimeZone): Date {
  return Calendar.getInstance().apply {
    this.timeZone = timeZone
    timeInMillis = this@toDate
  }.time
}

/**
 * Packs the local date fields, from lowest bit up: seconds in 6 bits, minutes 6, hour 5, day 5,
 * zero-based month 4, year minus 2000 in 6. For example, 15 March 2024 10:30:45 gives 45 + 30·2^6
 * + 10·2^12 + 15·2^17 + 2·2^22 + 24·2^26 = 1621010349. Year offsets of 32 or more set bit 31,
 * which makes the result negative.
 */
fun Date.toInt(timeZone: TimeZone): Int {
  val dateComponents = Calendar.getInstance(timeZone).also { it.time = this }
  val secondsValue = dateComponents.get(Calendar.SECOND)
  val minutesValue = dateComponents.get(Calendar.MINUTE)
  val hourValue = dateComponents.get(Calendar.HOUR_OF_DAY)
  val dayValue = dateComponents.get(Calendar.DAY_OF_MONTH)
  val monthValue = dateComponents.get(Calendar.MONTH)
  val yearValue = dateComponents.get(Calendar.YEAR) - 2000

  var convertedDate = 0
  var offset = 0
  val listOfTimeTypesToBit = listOf(
    //TimeFrame Type | Shift Size | Bit Size
    Triple(secondsValue, 0, 6),
    Triple(minutesValue, 6, 6),
    Triple(hourValue, 12, 5),
    Triple(dayValue, 17, 5),
    Triple(monthValue, 22, 4),
    Triple(yearValue, 26, 6)
  )

  for ((component, shift, bits) in listOfTimeTypesToBit) {
    // Builds (1 shl bits) − 1; for example, 6 bits gives 63.
    var mask = 0
    if (bits > 0) {
      var position = 0
      do {
        mask = mask or (1 shl position++)
      } while (position < bits)
    }
    // Bit positions come from the running offset, and masking keeps an oversized field out of its
    // neighbour.
    convertedDate = convertedDate or ((component and mask) shl offset)
    offset += bits
  }

  return convertedDate
}

/**
 * Uses the JNA helper, which gives the count of 100-nanosecond Windows FILETIME ticks.
 */
fun Date.toFileTime(): Long {
  return WinBase.FILETIME.dateToFileTime(this)
}

/**
 * 10000 ticks make one millisecond, so this drops the sub-millisecond part. For example,
 * 132000000012345 becomes 132000000010000.
 */
fun Date.convertToId(): Long {
  return floor(toFileTime() / 10000.0).times(10000).toLong()
}

/**
 * Maps to the same numbers as toSupervisionStatus; any category other than the three listed gives
 * 0.
 */
fun AlarmCategory.convertToEvtGravity(): Int {
  return when (this) {
    AlarmCategory.LOW -> 3
    AlarmCategory.HIGH -> 5
    AlarmCategory.DANGER -> 128
    else -> 0
  }
}

/**
 * Uses the alarm's own stored timezone index and end time, not the device's. Unlike the PrdAllInfo
 * version, it has no null check (only the 0.0 test) and writes SQL null instead of 0 in the column
 * after the null following the fixed 1,2 pair.
 */
fun AppAlarm.buildSPIRViewUsrRecord(context: Context, index: Int, sessionStart: Long): String {
  val prdInfo = getConnectedPrdInfo()
  val idSystem = prdInfo.about.device.idSystem()
  val prdTimezone = timeZoneIndex.toTimeZone()
  val timeStampDate = timestampEnd.toDate(prdTimezone)
  val timeStamp = timeStampDate.convertToId()
  val instant = Calendar.getInstance(prdTimezone).apply { timeInMillis = sessionStart }.time

  val latitude: String
  val longitude: String
  val altitude: String
  val speed: String
  val bearing: String
  val gpsFailure: String

  if (this.latitude != 0.0 && this.longitude != 0.0) {
    latitude = this.latitude.formatLocation()
    longitude = this.longitude.formatLocation()
    altitude = this.altitude.toIntForQuery()
    speed = this.speed.toIntForQuery()
    bearing = this.bearing.toIntForQuery()
    gpsFailure = 0.toString()
  } else {
    latitude = "null"
    longitude = "null"
    altitude = "null"
    speed = "null"
    bearing = "null"
    gpsFailure = 1.toString()
  }

  return "INSERT INTO USR_RECORD VALUES (" +
          "$idSystem,$timeStamp,${instant.toFileTime()},${index + 1},${
            timeStampDate.formatForQuery()},0,$latitude,$longitude,$altitude," +
          "$speed,$bearing,null,null,$gpsFailure,1,2,null,null,1013," +
          "2,null,${prdInfo.sedPrdAlgoParams.lowAlarmThresholds.sigma.formatExport()}," +
          "null,0,null,0,null,0,${getConnectedPrdDisplayItem(context).batteryLevel})\n"
}

/**
 * The category must name an AlarmCategory constant, or valueOf throws; validity follows the same
 * 5/6 rule as the live measure.
 */
fun AppAlarm.buildSPIRViewMeasureValues(context: Context): String {
  val prdInfo = getConnectedPrdInfo()
  val idSystem = prdInfo.about.device.idSystem()
  val prdTimezone = timeZoneIndex.toTimeZone()
  val timeStamp = timestampEnd.toDate(prdTimezone).convertToId()

  val doseRate = formatDose(this.doseValue, locale = Locale.US)
  val bkgDoseRate = formatDose(this.bkgDoseValue_uSv_h, locale = Locale.US)
  val countRate = formatDose(this.countRate, locale = Locale.US)
  val bkgCountRate = formatDose(this.bkgCountRate, locale = Locale.US)
  val alarmCategory = AlarmCategory.valueOf(this.category).toSupervisionStatus()
  val validity: Int = if (alarmCategory == 0) 5 else 6

  return "INSERT INTO USR_MEASURE VALUES (" +
          "$idSystem,$timeStamp,${totalChannel},$doseRate," +
          "$bkgDoseRate,$doseRate,null,$countRate,$bkgCountRate,null,null,null,null,null," +
          "${prdInfo.about.siPm.temperature.toIntForQuery()},$validity,$alarmCategory,0,0,null,null,null,null," +
          "null,null,null,null,null,null)\n"
}

/**
 * The event is keyed by the packed end date. The start and end are written three ways:
 * FILETIME-based millisecond ids, query-formatted dates, and a seconds.milliseconds duration.
 */
fun AppAlarm.buildSPIRViewEventReport(context: Context, eventIndex: Int, sessionStart: Long): String {
  val prdInfo = getConnectedPrdInfo()
  val idSystem = prdInfo.about.device.idSystem()
  val prdTimezone = timeZoneIndex.toTimeZone()
  val instant = Calendar.getInstance(prdTimezone).apply { timeInMillis = sessionStart }.time
  val eventStartDate = Calendar.getInstance(prdTimezone).apply { timeInMillis = timestamp }.time
  val eventEndDate = Calendar.getInstance(prdTimezone).apply { timeInMillis = timestampEnd }.time

  val eventEndDateInt = eventEndDate.toInt(prdTimezone)
  val totalDurationInMillis = timestampEnd - timestamp
  val totalDurationInSeconds = TimeUnit.MILLISECONDS.toSeconds(totalDurationInMillis)
  // Formats the leftover milliseconds to three digits. For example, a duration of 12456 ms gives
  // 12 s and "456", so "12.456"; a duration of 12007 ms gives "12.007".
  val remainingDurationMillis = "${"%03d".format(
    Locale.US, TimeUnit.MILLISECONDS.toMillis(totalDurationInMillis) - TimeUnit.SECONDS.toMillis(totalDurationInSeconds)
  )}"
  // The same gravity value fills two adjacent columns.
  val gravity = AlarmCategory.valueOf(category).convertToEvtGravity()

  val latitude: String
  val longitude: String
  val altitude: String
  val speed: String
  val bearing: String
  val gpsFailure: String

  if (this.latitude != 0.0 && this.longitude != 0.0) {
    latitude = this.latitude.formatLocation()
    longitude = this.longitude.formatLocation()
    altitude = this.altitude.toIntForQuery()
    speed = this.speed.toIntForQuery()
    bearing = this.bearing.toIntForQuery()
    gpsFailure = 0.toString()
  } else {
    latitude = "null"
    longitude = "null"
    altitude = "null"
    speed = "null"
    bearing = "null"
    gpsFailure = 1.toString()
  }

  return "INSERT INTO USR_EVENTREPORT VALUES (" +
          "$idSystem,$eventEndDateInt,${eventStartDate.convertToId()},${eventEndDate.convertToId()},${instant.toFileTime()},${eventIndex + 1},2," +
          "${eventStartDate.formatForQuery()},${eventEndDate.formatForQuery()},$totalDurationInSeconds.$remainingDurationMillis,0,0,0,0,0,0,$gravity," +
          "$gravity,6,${formatDose(this.avgDoseRate, locale = Locale.US)},null,null,${formatDose(this.maxDoseRate, locale = Locale.US)},6,${formatDose(this.avgCountRate, locale = Locale.US)}," +
          "null,${formatDose(this.maxCountRate, locale = Locale.US)},null,null,6,0,null,0,null,null,$gpsFailure,$latitude,$longitude,$altitude,$bearing,$speed," +
          "1,null,null,1,1,0,0)\n"
}

fun AppAlarm.buildSPIRViewEventComment(notes: String): String {
  val prdInfo = getConnectedPrdInfo()
  val idSystem = prdInfo.about.device.idSystem()
  val prdTimezone = timeZoneIndex.toTimeZone()
  val timeStamp = timestampEnd.toDate(prdTimezone).toInt(prdTimezone)
  // Doubles each single quote so the note stays one SQL string literal; for example, it's becomes
  // 'it''s'.
  return "INSERT INTO USR_EVENT_COMMENT VALUES ($idSystem,$timeStamp,'${notes.replace("'", "''")}')\n"
}

/**
 * Scales the image to fit within 320×320, keeping its aspect ratio, and enlarges small images. For
 * example, 1280×960 scales by 0.25 to 320×240, and 160×100 scales by 2 to 320×200. The callback
 * runs on the helper thread, and any exception (unreadable URI, undecodable image, I/O failure)
 * means it is never called.
 */
fun AppAlarm.buildSPIRViewEventPhoto(context: Context, photo: String, callback: (String) -> Unit) {
  val prdInfo = getConnectedPrdInfo()
  val idSystem = prdInfo.about.device.idSystem()
  val prdTimezone = timeZoneIndex.toTimeZone()
  val timeStamp = timestampEnd.toDate(prdTimezone).toInt(prdTimezone)
  SPIRViewDataHelperScope.launch {
    try {
      val imageUri = Uri.parse(photo)!!
      val bitmap = context.contentResolver.openInputStream(imageUri)!!.use { BitmapFactory.decodeStream(it) }
      val size = 320f
      val scale: Float = min((size / bitmap.width), (size / bitmap.height))
      val matrix = Matrix()
      matrix.postScale(scale, scale)
      val resizedBitmap = Bitmap.createBitmap(
        bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
      )
      val path = File(context.getExternalFilesDir(null), "spirview")
      if (!path.exists())
        path.mkdirs()
      // The temporary file is named after the current millisecond and holds a JPEG at quality 50;
      // it is deleted only after the callback returns without throwing.
      val photoFile = File(path, "${System.currentTimeMillis()}.jpg")
      if (!photoFile.exists())
        photoFile.createNewFile()
      val fOut = FileOutputStream(photoFile)
      resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut)
      fOut.flush()
      fOut.close()
      // The JPEG bytes are inlined as a 0x… hex literal, so the statement does not depend on the
      // file after this point.
      val generatedInsert =
        "INSERT INTO USR_IMAGE VALUES (" +
                "$idSystem,$timeStamp,0,0x${photoFile.readBytes().toHex()}" +
                ")\n"
      callback(generatedInsert)
      if (photoFile.exists()) {
        photoFile.delete()
      }
    } catch (exception: Exception) {
      //do nothing
    }
  }
}

fun AlarmCategory.toSupervisionStatus(): Int {
  return when (this) {
    AlarmCategory.LOW -> 3
    AlarmCategory.HIGH -> 5
    AlarmCategory.DANGER -> 128
    else -> 0
  }
}

/**
 * The checks run in rising severity, so the highest set bit wins; for example, a state with both
 * the LOW and DANGER bits gives 128.
 */
fun systemStateToSupervisionStatus(state: Int): Int {
  var supervisionStatus = 0
  if ((state and SystemState.SYSTEM_STATE_LOW_ALARM.value) > 0) {
    supervisionStatus = AlarmCategory.LOW.toSupervisionStatus()
  }
  if ((state and SystemState.SYSTEM_STATE_HIGH_ALARM.value) > 0) {
    supervisionStatus = AlarmCategory.HIGH.toSupervisionStatus()
  }
  if ((state and SystemState.SYSTEM_STATE_DANGER.value) > 0) {
    supervisionStatus = AlarmCategory.DANGER.toSupervisionStatus()
  }

  return supervisionStatus
}

/**
 * The returned Date holds the same epoch milliseconds as the receiver.
 */
fun Long.toDate(): Date {
  return Calendar.getInstance().also { calendar ->
    calendar.timeInMillis = this@toDate
  }.time
}

fun ByteArray.toHex(): String {
  // A Byte formatted with %x is read as unsigned, so -1 becomes "ff" and every byte gives exactly
  // two lowercase digits.
  return joinToString(separator = "") { eachByte -> "%02x".format(Locale.US, eachByte) }
}

fun Double.formatLocation(): String {
  // The US locale forces a dot decimal separator; for example, 48.8566 becomes "48.8566000".
  return "%.7f".format(Locale.US, this)
}

/**
 * Keeps two decimals with a dot separator; for example, 3.14159f becomes "3.14".
 */
fun Float.formatLocationExport(): String {
  return "%.2f".format(Locale.US, this)
}

fun Float.formatExport(): String {
  val numberFormat = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat

  // Allows up to seven fraction digits, drops trailing zeros and requires no integer digit: 3f
  // gives "3", 2.5f gives "2.5" and 0.5f gives ".5".
  numberFormat.applyPattern("#.#######")
  return numberFormat.format(this)
}
