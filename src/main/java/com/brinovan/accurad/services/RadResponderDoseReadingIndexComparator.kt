/*
 * Orders RadResponderDoseReading items by ascending index via compareValues, which is how readings
 * are sorted before they are queued for RadResponder.
 */
package com.brinovan.accurad.services

import com.brinovan.accurad.richie.radresponder.models.RadResponderDoseReading

class RadResponderDoseReadingIndexComparator : Comparator<RadResponderDoseReading> {
    override fun compare(o1: RadResponderDoseReading, o2: RadResponderDoseReading): Int {
        return compareValues(o1.index, o2.index)
    }
}
