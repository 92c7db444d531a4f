/*
 * Builds the CSV file name for a dose log from its count, its first and last ids, and the header's
 * serial number and name.
 */
package com.brinovan.accurad.prd

import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData

internal class CsvDoseFileName(
    private val doses: List<DoseLogData>,
    private val header: N42ReportHeaderData
) : () -> String {
    /**
     * For doses with ids 5 to 9 this passes 5, 5u and 9u; an empty list passes 0, 0u and 0u.
     */
    override fun invoke(): String =
        generateCsvFileNameWith(
            doses.size,
            doses.firstOrNull()?.id ?: 0u,
            doses.lastOrNull()?.id ?: 0u,
            header.serialNumber,
            header.prdName,
            "Dose"
        )
}
