/*
 * Reloads the event detail fragment's UI when a cumulative completion calculation reports back;
 * the dose unit it passes is ignored.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raphael.events.EventDetailFragment

internal class EventDetailReloadLambda(val fragment: EventDetailFragment) : CalculateCumulativeCompletion {
    override operator fun invoke(it: DoseMeasureUnit) {
        fragment.reloadUi()
    }
}
