/*
 * Orders Alarm items by timestampEnd, latest first.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.Alarm
import java.util.Comparator
import kotlin.comparisons.compareValues

internal class AlarmsByTimestampEndDescending<T>: Comparator<T>
{
	/**
	 * Swapping o2 and o1 reverses the natural order, and any element that is not an Alarm fails
	 * the cast.
	 */
	override fun compare(o1: T, o2: T): Int = compareValues((o2 as Alarm).timestampEnd, (o1 as Alarm).timestampEnd)
}
