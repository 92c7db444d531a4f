/*
 * Receives the dose rates fetched for the location export and exports them with the stored
 * context, ignoring the error code.
 */
package com.brinovan.accurad.settings

import android.content.Context
import com.brinovan.accurad.database.entities.DoseRate
import com.brinovan.accurad.shared.exportLocationData

internal class LocationExportItemsCallback(private val context: Context): (Int, List<DoseRate>) -> Unit
{
    override fun invoke(errorCode: Int, items: List<DoseRate>) {
        exportLocationData(context, items)
    }
}
