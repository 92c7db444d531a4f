/*
 * DateTime holds a device date and time as two packed 32-bit words. It converts them to
 * java.util.Date, to PrdDateTime, and to and from an eight-byte little-endian form. Both Date
 * conversions unpack the words through copyInto into PrdDate and PrdTime. convertToDate builds the
 * result in the default local zone, while toDate formats a timestamp string and parses it in the
 * given zone or in UTC. In byte arrays, time comes before date.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Conversion
import com.brinovan.accurad.raiden.bluetooth.DeserializeInfo
import com.brinovan.accurad.raiden.bluetooth.Deserializer
import com.brinovan.accurad.raiden.bluetooth.copyInto
import com.brinovan.accurad.raiden.bluetooth.copyIntoUInt
import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

@ProtocolInfo(command = PrdCommand.DATE_TIME)
data class DateTime(
        @DeserializeInfo(1, Conversion.U_INT)
        var date: UInt = 0x00u,

        /*
         *	bits 0...4 	– hours
         *	bits 5...10 	– minutes
         *	bits 11...16	– seconds
         *	bits 17...29	– milliseconds
         *	bits 30...31	– reserved (0)
         */
        @DeserializeInfo(0, Conversion.U_INT)
        var time: UInt = 0x00u
) {
    /**
     * Calendar.getInstance starts from the current moment in the default zone, and each set below
     * overwrites one of its fields.
     */
    fun convertToDate(): Date {
        val prdDate = date.copyInto(PrdDate())
        val prdTime = time.copyInto(PrdTime())

        val localCalendar = Calendar.getInstance()
        localCalendar.set(Calendar.YEAR, prdDate.year)
        // Calendar months are zero-based, so the stored month is reduced by one.
        localCalendar.set(Calendar.MONTH, prdDate.month - 1)
        // DAY_OF_MONTH is set after this, so Calendar resolves the day from it rather than from
        // the weekday.
        localCalendar.set(Calendar.DAY_OF_WEEK, prdDate.dayOfWeek + 1)
        localCalendar.set(Calendar.DAY_OF_MONTH, prdDate.day)
        localCalendar.set(Calendar.HOUR_OF_DAY, prdTime.hours)
        localCalendar.set(Calendar.MINUTE, prdTime.minutes)
        localCalendar.set(Calendar.SECOND, prdTime.seconds)
        localCalendar.set(Calendar.MILLISECOND, prdTime.milliseconds)

        return localCalendar.time
    }

    fun toDate(timeZone: TimeZone?): Date {
        // The trailing Z is a quoted literal, so the formatter's time zone decides the offset, not
        // the text; a null timeZone means UTC.
        val customSimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply {
            this.timeZone = timeZone ?: TimeZone.getTimeZone("UTC")
        }
        val prdDate = date.copyInto(PrdDate())
        val prdTime = time.copyInto(PrdTime())
        // Every field is zero-padded to the width the pattern expects before parsing.
        val distance = "${prdDate.year.toString().padStart(4, '0')}-${
            prdDate.month.toString().padStart(2, '0')
        }-${
            prdDate.day.toString().padStart(2, '0')
        }T${
            prdTime.hours.toString().padStart(2, '0')
        }:${
            prdTime.minutes.toString().padStart(2, '0')
        }:${
            prdTime.seconds.toString().padStart(2, '0')
        }.${
            prdTime.milliseconds.toString().padStart(3, '0')
        }Z"
        return customSimpleDateFormat.parse(distance)!!
    }

    fun toDate(): Date = toDate(null)

    fun isSameWith(other: DateTime): Boolean = date == other.date && time == other.time
}

fun DateTime.toPrdDateTime(): PrdDateTime {
    return PrdDateTime(
        date = this.date.copyInto(PrdDate()),
        time = this.time.copyInto(PrdTime())
    )
}

fun PrdDateTime.toDateTime(): DateTime {
    return DateTime(
        date = this.date.copyIntoUInt(),
        time = this.time.copyIntoUInt()
    )
}

// Wire order is time first, then date
fun toDateTime(binaryReader: Deserializer): DateTime {
    val time = binaryReader.readUInt32()
    val date = binaryReader.readUInt32()
    return DateTime(date, time)
}

fun ByteArray.toDateTime(): DateTime {
    return toDateTime(Deserializer(ByteArrayInputStream(this)))
}

/**
 * Writes time, then date, each as four little-endian bytes, matching the read order in toDateTime.
 */
fun DateTime.toByteArray(): ByteArray {
    val byteArrayTime = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
        .putInt(this.time.toInt()).array()
    val byteArrayDate = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
        .putInt(this.date.toInt()).array()
    return byteArrayTime + byteArrayDate
}

fun DateTime.toDate(): Date? {
    return null
}
