/*
 * Builds the N42 file name for alarm events, tagged "AL".
 */
package com.brinovan.accurad.prd

import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData

internal class N42AlarmFileName(
    private val events: List<EventDescriptionLite>,
    private val header: N42ReportHeaderData
) : () -> String {
    /**
     * Event ids default to 0 for an empty list and are then converted to UInt, so three events
     * with ids 12 to 14 give 3, 12u and 14u.
     */
    override fun invoke(): String = generateN42FileNameWith(
        events.size,
        (events.firstOrNull()?.id ?: 0).toUInt(),
        (events.lastOrNull()?.id ?: 0).toUInt(),
        header.serialNumber,
        header.prdName,
        "AL"
    )
}
