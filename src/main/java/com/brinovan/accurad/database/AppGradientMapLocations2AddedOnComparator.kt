/*
 * Orders AppGradientMapLocation items by addedOn ascending; each argument is cast, so another
 * element type throws ClassCastException.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.AppGradientMapLocation
import java.util.Comparator

class AppGradientMapLocations2AddedOnComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            ((o1 as AppGradientMapLocation).addedOn), ((o2 as AppGradientMapLocation).addedOn)
        )
    }
}
