/*
 * Builds the N42 file name for a dose log, tagged "Dose", from its count, first and last ids, and
 * header fields.
 */
package com.brinovan.accurad.prd

import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData

internal class N42DoseFileName(
    private val doses: List<DoseLogData>,
    private val header: N42ReportHeaderData
) : () -> String {
    /**
     * The ids are already UInt, and an empty list gives 0, 0u and 0u.
     */
    override fun invoke(): String = generateN42FileNameWith(
        doses.size,
        doses.firstOrNull()?.id ?: 0u,
        doses.lastOrNull()?.id ?: 0u,
        header.serialNumber,
        header.prdName,
        "Dose"
    )
}
