package com.brinovan.accurad.settings

import android.content.Context
import com.brinovan.accurad.R
import com.brinovan.accurad.models.getPrdSettings
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit

class UnitOfMeasureObserver(private val context: Context) : (DoseMeasureUnit) -> Unit {

    override fun invoke(unit: DoseMeasureUnit) {
        // The device unit is set first; the linked display texts follow.
        getPrdSettings().setUnit(unit.toPrdSettingsUnit())

        // ROENTGEN shows the rem string, not a roentgen label.
        val units = when (unit) {
            DoseMeasureUnit.SIEVERT -> context.getString(R.string.sievert)
            DoseMeasureUnit.ROENTGEN -> context.getString(R.string.rem)
        }

        // The only valid search units: e.g. SIEVERT gives [cps, sievert].
        val searchUnitList = listOf(context.getString(R.string.cps), units)
        // Read before the options are replaced, so the check sees the old selection.
        val searchUnit = getPrdSettings().displaySettingsItem.units.searchUnit.selectedText
        // Change both - they are linked
        getPrdSettings().displaySettingsItem.units.measurementUnit.selectedText = units
        // When the current search_unit is not included in the list of menu items, i.e. temp or hum
        if (searchUnit !in searchUnitList) {
            getPrdSettings().displaySettingsItem.units.searchUnit.selectedText = units
        }
        // Sets the list of menu items after updating the search_unit, avoiding a losing its useful data.
        getPrdSettings().displaySettingsItem.units.searchUnit.setOptions(searchUnitList)
    }
}
