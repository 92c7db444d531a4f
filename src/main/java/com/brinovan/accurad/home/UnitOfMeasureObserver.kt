/*
 * Forwards each dose unit to the fragment so it updates its level texts, holding no state and
 * making no checks.
 */
package com.brinovan.accurad.home

import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raphael.events.EventsGradientMapFragment

internal class UnitOfMeasureObserver(
        private val fragment: EventsGradientMapFragment
    ) : (DoseMeasureUnit) -> Unit {

    override fun invoke(unitOfMeasure: DoseMeasureUnit) {
        fragment.updateLevelTextsOf(unitOfMeasure)
    }
}
