package com.brinovan.accurad.raiden.models.datatransferobject

import java.util.Date

/**
 * Holds a Date along with time format, date format and timezone code bytes.
 */
data class DateTimeData(
        val timeFormat: Byte = 0x00,
        val dateFormat: Byte = 0x00,
        val timezone: Byte = 14,
        val date: Date = Date()
)
