/*
 * Maps dose-history dates onto a chart x axis that runs from 0 to 1. updateUsing takes the
 * earliest and latest end dates, moves them outward to boundaries of the chosen AxisInterval, and
 * stores the lower bound as minTime and the span in milliseconds as distance. granularityFor and
 * formatAxisLabelText read that state, so updateUsing must run first; until it does, distance is
 * zero. formatAxisLabelText turns an axis fraction back into a date through dateUsing and formats
 * it with a pattern picked per interval, using the week and quarter prefixes and the uppercase
 * flag set through the chaining setters.
 */
package com.brinovan.accurad.raphael.prd

import com.brinovan.accurad.raphael.shared.log
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

class DoseHistoryXValueComputation {

    /**
     * The chosen step size drives three things: the rounding in updateUsing, the step length in
     * granularityFor and the label pattern in formatAxisLabelText.
     */
    enum class AxisInterval {
        FIVE_MINUTE,
        THIRTY_MINUTE,
        ONE_HOUR,
        THREE_HOUR,
        DAILY,
        WEEKLY,
        MONTHLY,
        QUARTERLY,
        YEARLY
    }

    /**
     * Shared formatter whose pattern is replaced on each formatAxisLabelText call before it
     * formats.
     */
    private val dateFormatter = SimpleDateFormat()
    /**
     * Used only by formatAxisLabelText, which resets it with setTime on every call, so adjustments
     * made for one label don't carry into the next.
     */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Lower axis bound in epoch milliseconds, written only by updateUsing; axis fraction 0 maps
     * here.
     */
    private var minTime: Long = 0
    /**
     * Axis span in milliseconds (to minus from); fraction 1 maps to minTime plus this.
     */
    private var distance: Long = 0
    /**
     * Text put before the week number in weekly labels. It sits inside single quotes in the
     * pattern, so a lone single quote in it would end the literal.
     */
    private var weekText: String = ""
    /**
     * Text put before the quarter number in quarterly labels, under the same quoting rule as
     * weekText.
     */
    private var quarterText: String = ""
    private var formatStringShouldBeUppercase: Boolean = false

    fun minTime(): Long {
        return minTime
    }

    fun distance(): Long {
        return distance
    }

    /**
     * The setters return this, so they can be chained with updateUsing on one instance.
     */
    fun weekText(value: String): DoseHistoryXValueComputation {
        weekText = value
        return this
    }

    fun quarterText(value: String): DoseHistoryXValueComputation {
        quarterText = value
        return this
    }

    fun formatStringShouldBeUppercase(value: Boolean): DoseHistoryXValueComputation {
        formatStringShouldBeUppercase = value
        return this
    }

    /**
     * Needs at least one date: with an empty list both bounds are null and null is handed to
     * setTime. Only endDate is considered, and the bounds are moved outward so the data lies
     * between the axis ends.
     */
    fun updateUsing(dates: List<DoseDate>, interval: AxisInterval): DoseHistoryXValueComputation {
        // This local Calendar shadows the field, so this method leaves the formatting Calendar
        // untouched.
        val calendar: Calendar = Calendar.getInstance()

        val minValue: Date? = dates.minByOrNull{ it.endDate }?.endDate
        val maxValue: Date? = dates.maxByOrNull{ it.endDate }?.endDate

        // Testing
        val df: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        if (minValue != null && maxValue != null) {
            log("DoseHistoryFragment updateUsing raw min=${df.format(minValue)}, max=${df.format(maxValue)}")
        }

        // Roll back min time by interval
        calendar.setTime(minValue)
        // Each branch zeros the smaller fields and then steps back. The default lenient Calendar
        // carries negative field values into the previous hour, day or year.
        val from = when (interval) {
            AxisInterval.FIVE_MINUTE -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)

                var minute = calendar.get(Calendar.MINUTE)
                // Minutes that are already aligned step back a whole interval, and others
                // truncate. For example, 13 becomes 10 and 15 becomes 10, while 0 becomes -5,
                // which the Calendar turns into :55 of the previous hour.
                minute = if (minute % 5 == 0) { minute - 5 } else { (minute / 5) * 5 }

                calendar.set(Calendar.MINUTE, minute)
                calendar.getTime()
            }
            AxisInterval.THIRTY_MINUTE -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)

                var minute = calendar.get(Calendar.MINUTE)
                // Same rule with 30: 45 becomes 30, 30 becomes 0, and 0 becomes :30 of the
                // previous hour.
                minute = if (minute % 30 == 0) { minute - 30 } else { (minute / 30) * 30 }

                calendar.set(Calendar.MINUTE, minute)
                calendar.getTime()
            }
            AxisInterval.ONE_HOUR -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)
                // Truncates to the hour, then goes one hour back, so 10:40 gives 9:00.
                calendar.add(Calendar.HOUR_OF_DAY, -1)
                calendar.getTime()
            }
            AxisInterval.THREE_HOUR -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)

                val hours = calendar.get(Calendar.HOUR_OF_DAY)
                // Hour 7 truncates to 6. Hour 6 steps back to 3, and hour 0 steps back to 21:00
                // the day before.
                if(hours % 3 == 0) { calendar.add(Calendar.HOUR_OF_DAY, -3) } else { calendar.set(Calendar.HOUR_OF_DAY, (hours / 3) * 3) }
                calendar.getTime()
            }
            AxisInterval.DAILY -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.add(Calendar.DAY_OF_YEAR, -1)
                calendar.getTime()
            }
            AxisInterval.WEEKLY -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                // Steps back exactly seven days from midnight; the weekday is kept, not moved to a
                // week start.
                calendar.add(Calendar.WEEK_OF_YEAR, -1)
                calendar.getTime()
            }
            AxisInterval.MONTHLY -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                // The day of month is kept. The Calendar clamps it when the earlier month is
                // shorter, so March 31 gives the last day of February.
                calendar.add(Calendar.MONTH, -1)
                calendar.getTime()
            }
            AxisInterval.QUARTERLY -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.HOUR_OF_DAY, 0)

                // quarter holds the 1-based month number here, not a quarter index.
                val quarter = calendar.get(Calendar.MONTH) + 1
                // May (5) gives 3, which is set as March. January (1) gives 0, and month index -1
                // rolls to December of the previous year. A month divisible by 3 steps back one
                // month, so June gives May.
                val from_dtQuarter = if(quarter % 3 == 0) { quarter - 1 } else { (quarter / 3) * 3 }
                calendar.set(Calendar.MONTH, from_dtQuarter - 1)
                calendar.getTime()
            }
            AxisInterval.YEARLY -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                // Adding zero months changes nothing; only the year step moves the date.
                calendar.add(Calendar.MONTH, 0)
                calendar.add(Calendar.YEAR, -1)
                calendar.getTime()
            }
        }

        // For the upper bound, each branch moves the latest date forward past itself to the next
        // boundary.
        calendar.setTime(maxValue)
        val to = when (interval) {
            AxisInterval.FIVE_MINUTE -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                // This always moves to the next multiple, even when already aligned: minute 13
                // gives 15 and 15 gives 20, while 55 gives 60, which rolls to the next hour's :00.
                calendar.set(Calendar.MINUTE, (calendar.get(Calendar.MINUTE) / 5 + 1) * 5)
                calendar.getTime()
            }
            AxisInterval.THIRTY_MINUTE -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                // Minute 10 gives 30, and minute 45 gives 60, the start of the next hour.
                calendar.set(Calendar.MINUTE, (calendar.get(Calendar.MINUTE) / 30 + 1) * 30)
                calendar.getTime()
            }
            AxisInterval.ONE_HOUR -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.add(Calendar.HOUR_OF_DAY, 1)
                calendar.getTime()
            }
            AxisInterval.THREE_HOUR -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)

                val hours = calendar.get(Calendar.HOUR_OF_DAY) / 3
                // Hour 7 gives 9, and hour 22 gives 24, which rolls to midnight of the next day.
                calendar.set(Calendar.HOUR_OF_DAY, (hours + 1) * 3)
                calendar.getTime()
            }
            AxisInterval.DAILY -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.add(Calendar.DAY_OF_YEAR, 1)
                calendar.getTime()
            }
            AxisInterval.WEEKLY -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.add(Calendar.WEEK_OF_YEAR, 1)
                calendar.getTime()
            }
            AxisInterval.MONTHLY -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.add(Calendar.MONTH, 1)
                calendar.getTime()
            }
            AxisInterval.QUARTERLY -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.HOUR_OF_DAY, 0)

                val quarter = calendar.get(Calendar.MONTH) + 1
                val quarterMonth = quarter / 3
                // For month number 5, 5/3 = 1 and index 5 is June; 3 also gives June. Month 12
                // gives index 14, which is March of the next year.
                calendar.set(Calendar.MONTH, ((quarterMonth + 1) * 3) - 1)
                calendar.getTime()
            }
            AxisInterval.YEARLY -> {
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.add(Calendar.MONTH, 0)
                calendar.add(Calendar.YEAR, 1)
                calendar.getTime()
            }
        }

        // Both values are epoch milliseconds from Date.time, and from lies before to, so distance
        // is positive.
        distance = to.time - from.time
        minTime = from.time

        // Testing
        log("DoseHistoryFragment updateUsing formatted min=${df.format(from)}, max=${df.format(to)}, distance=$distance")

        return this
    }

    /**
     * Returns one interval's length as a fraction of the axis span. For DAILY over a 3-day
     * distance: 86,400,000 / 259,200,000 ≈ 0.333. Month, quarter and year use fixed lengths of 30,
     * 90 and 365 days.
     */
    fun granularityFor(interval: AxisInterval): Float {
        val value = when (interval) {
            AxisInterval.FIVE_MINUTE -> TimeUnit.MINUTES.toMillis(5).toFloat()
            AxisInterval.THIRTY_MINUTE -> TimeUnit.MINUTES.toMillis(30).toFloat()
            AxisInterval.ONE_HOUR -> TimeUnit.HOURS.toMillis(1).toFloat()
            AxisInterval.THREE_HOUR -> TimeUnit.HOURS.toMillis(3).toFloat()
            AxisInterval.DAILY -> TimeUnit.DAYS.toMillis(1).toFloat()
            AxisInterval.WEEKLY -> TimeUnit.DAYS.toMillis(7).toFloat()
            AxisInterval.MONTHLY -> TimeUnit.DAYS.toMillis(30).toFloat()
            AxisInterval.QUARTERLY -> TimeUnit.DAYS.toMillis(90).toFloat()
            AxisInterval.YEARLY -> TimeUnit.DAYS.toMillis(365).toFloat()
        }
        return value / distance
    }

    fun formatAxisLabelText(value: Float, interval: AxisInterval): String {
        // Fractions 0 and 1 are the padded axis ends set by updateUsing, so they get a single
        // space instead of a date.
        if (value == 1.0f || value == 0.0f) {
            return " "
        }

        val date = dateUsing(value) ?: return ""
        calendar.setTime(date)

        // Testing
        val df: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        log("DoseHistoryFragment formatAxisLabelText=${df.format(date)}")

        when (interval) {
            AxisInterval.FIVE_MINUTE -> {
                // Only every other 5-minute step gets a label: 10:20 passes, while 10:25 returns
                // an empty label.
                val minuteRem = calendar.get(Calendar.MINUTE) % 10
                if (minuteRem == 0) {
                    val pattern = "h:mm a"
                    dateFormatter.applyPattern(pattern)
                }
                else {
                    return ""
                }
            }
            AxisInterval.THIRTY_MINUTE -> {
                // Only whole hours get a label; :30 steps return an empty label.
                val minuteRem = calendar.get(Calendar.MINUTE)
                if (minuteRem == 0) {
                    val pattern = "h:mm a"
                    dateFormatter.applyPattern(pattern)
                }
                else {
                    return ""
                }
            }
            AxisInterval.ONE_HOUR -> {
                // Any time off the hour gets an empty label.
                val minuteRem = calendar.get(Calendar.MINUTE)
                if (minuteRem == 0) {
                    val pattern = "h a"
                    dateFormatter.applyPattern(pattern)
                }
                else {
                    return ""
                }
            }
            AxisInterval.THREE_HOUR -> {
                // A time off a 3-hour mark is pushed up to the next one. For example, 10:40 has
                // remainder 1, so it becomes 10:00 plus 2 hours and is shown as 12 PM in an
                // English locale. A time on a mark keeps its hour even with nonzero minutes, since
                // the pattern drops minutes.
                val hoursRem = calendar.get(Calendar.HOUR_OF_DAY) % 3
                if (hoursRem != 0) {
                    // Adjust time so it aligns correctly with intervals
                    calendar.set(Calendar.MILLISECOND, 0)
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MINUTE, 0)
                    calendar.add(Calendar.HOUR, 3 - hoursRem)
                }

                val pattern = "h a"
                dateFormatter.applyPattern(pattern)
            }
            AxisInterval.DAILY -> {
                val pattern = "MMM dd"
                dateFormatter.applyPattern(pattern)
            }
            AxisInterval.WEEKLY -> {
                // Quoting makes weekText literal text. ww is the week of year in the default
                // locale. The year is that week's own year: week 1 starting in December belongs to
                // the next year, week 52 or 53 in January to the previous one. The letter Y would
                // do this, but Android before API 24 rejects it.
                val week = calendar.get(Calendar.WEEK_OF_YEAR)
                val month = calendar.get(Calendar.MONTH)
                val weekYear = calendar.get(Calendar.YEAR) +
                    (if (week == 1 && month == Calendar.DECEMBER) 1 else if (week >= 52 && month == Calendar.JANUARY) -1 else 0)
                // With weekText W, week 5 of 2024 formats as W05-2024. The year is written into
                // the pattern as plain digits, which are not pattern letters.
                val pattern = "'$weekText'ww-$weekYear"
                dateFormatter.applyPattern(pattern)
            }
            AxisInterval.MONTHLY -> {
                val pattern = "MMM yyyy"
                dateFormatter.applyPattern(pattern)
            }
            AxisInterval.QUARTERLY -> {
                // A month off a quarter end moves to the 1st of the next quarter-end month, so May
                // 14 has remainder 2 and becomes June 1.
                val quarterRem = (calendar.get(Calendar.MONTH) + 1) % 3
                if (quarterRem != 0) {
                    // Adjust time so it aligns correctly with intervals
                    calendar.set(Calendar.MILLISECOND, 0)
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MINUTE, 0)
                    calendar.set(Calendar.HOUR, 0)
                    calendar.set(Calendar.DATE, 1)
                    calendar.add(Calendar.MONTH, 3 - quarterRem)
                }

                // The quarter-end month divided by 3 gives 1 to 4. With quarterText Q, June 2024
                // formats as Q2-2024.
                val quarter = ((calendar.get(Calendar.MONTH) + 1) / 3)
                val pattern = "'$quarterText$quarter'-yyyy"
                dateFormatter.applyPattern(pattern)
            }
            AxisInterval.YEARLY -> {
                val pattern = "yyyy"
                dateFormatter.applyPattern(pattern)
            }
        }

        // The Calendar may have been moved above, so its time is formatted, not the original date.
        val string = dateFormatter.format(calendar.time) ?: ""
        // Kotlin's uppercase() uses the invariant locale, so Jan 05 becomes JAN 05.
        return when(formatStringShouldBeUppercase) {
            true -> string.uppercase()
            else -> string
        }
    }

    /**
     * Maps an axis fraction to a date. With minTime at midnight and a 2-day distance, 0.25 gives 6
     * a.m. on the first day. The product is computed in Float, which cannot hold every millisecond
     * of large spans, so the result can land a few milliseconds off the exact instant.
     */
    private fun dateUsing(percentage: Float): Date? {
        val position = (distance.toFloat() * percentage).roundToLong()
        val date = minTime + position

        return Date(date)
    }
}
