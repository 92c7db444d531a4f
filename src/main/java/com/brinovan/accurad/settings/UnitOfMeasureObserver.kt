/*
 * Reacts to a change of dose measure unit in four places. The editor observer redraws the
 * zero-nine editor from an item supplied on demand. The alarms observer stores the new unit in
 * shared settings, then rebuilds every dose and dose-rate value, unit label and option list on the
 * alarms fragment. The display observer relabels the measurement and search unit choices, and the
 * last observer writes the unit and matching display selections into shared settings without
 * touching any view.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raphael.models.LevelZeroNineAlarmsEditorItem
import com.brinovan.accurad.raphael.settings.LevelZeroNineAlarmsEditorFragment
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import android.content.Context
import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.models.SelectionItem
import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment
import com.brinovan.accurad.models.getPrdSettings

/**
 * [UnitOfMeasureObserver] is used to observe when the [DoseMeasureUnit] is changed, and update the [fragment] accordingly.
 *
 * @property fragment the [LevelZeroNineAlarmsEditorFragment] which has the ZeroNine Alarms Editor and needs to be updated on [DoseMeasureUnit] change.
 * @property editorItem the [EditorItemProvider] which provides the newly changed [LevelZeroNineAlarmsEditorItem]
 */
internal class UnitOfMeasureObserver(private val fragment: LevelZeroNineAlarmsEditorFragment, private val editorItem: EditorItemProvider)
    : (DoseMeasureUnit) -> Unit {

    /**
     * The unit argument is not read; the item is fetched again from the provider on each change,
     * so the display shows whatever the provider returns now.
     */
    override fun invoke(it: DoseMeasureUnit) {
        fragment.display(editorItem())
    }
}

class AlarmsUnitOfMeasureObserver(private val fragment: AlarmsSettingsFragment) :
        Function1<DoseMeasureUnit, Unit> {

    override fun invoke(unitOfMeasure: DoseMeasureUnit) {
        // Stored before any text is computed, so every value, label and option list below is built
        // after the shared unit has changed.
        prdSettings.unit = unitOfMeasure.toPrdSettingsUnit()

        // Each threshold is passed as a copy, not the stored object, to both the value converter
        // and the options provider.
        val lowDoseRate = prdSettings.alarmsSettingsItem.doseRate.low.copy()
        val lowDoseRateValueText = fragment.valueConverter().lowDoseRateValueText(lowDoseRate, fragment.context)
        val lowDoseRateUnitText = fragment.optionsProvider().lowDoseRateUnitText(lowDoseRate, fragment.context)

        val highDoseRate = prdSettings.alarmsSettingsItem.doseRate.high.copy()
        val highDoseRateValueText = fragment.valueConverter().highDoseRateValueText(highDoseRate, fragment.context)
        val highDoseRateUnitText = fragment.optionsProvider().highDoseRateUnitText(highDoseRate, fragment.context)

        val dangerDoseRate = prdSettings.alarmsSettingsItem.doseRate.danger.copy()
        val dangerDoseRateValueText = fragment.valueConverter().dangerDoseRateValueText(dangerDoseRate, fragment.context)
        val dangerDoseRateUnitText = fragment.optionsProvider().dangerDoseRateUnitText(dangerDoseRate, fragment.context)

        val highDose = prdSettings.alarmsSettingsItem.dose.high.copy()
        val highDoseValueText = fragment.valueConverter().highDoseValueText(highDose, fragment.context)
        val highDoseUnitText = fragment.optionsProvider().highDoseUnitText(highDose, fragment.context)

        val dangerDose = prdSettings.alarmsSettingsItem.dose.danger.copy()
        val dangerDoseValueText = fragment.valueConverter().dangerDoseValueText(dangerDose, fragment.context)
        val dangerDoseUnitText = fragment.optionsProvider().dangerDoseUnitText(dangerDose, fragment.context)

        // Fetched once, then copied per selector further down, so no two selectors share one
        // mutable list.
        val doseRateOptions = fragment.optionsProvider().doseRateOptionsList(fragment.context)
        val doseOptions = fragment.optionsProvider().doseOptionsList(fragment.context)
        val doseRateLevelOptions = fragment.optionsProvider().doseRateLevelOptionsList(fragment.context)
        val alarmsSettingsItem = fragment.updatedAlarmsSettingsItem()
        // Falls back to -1 when there is no updated item or zero-nine data. The +1 below turns the
        // zero-based index into the number the level text is built from, so index 2 gives 3 and a
        // missing index gives 0.
        val highDoseRateLevelIndex = alarmsSettingsItem?.zeroNineMode?.indexOfHigh ?: -1
        val dangerDoseRateLevelIndex = alarmsSettingsItem?.zeroNineMode?.indexOfDanger ?: -1
        val highDoseRateLevelOptionSelected = fragment.optionsProvider().highDoseRateLevelText(highDoseRateLevelIndex + 1, fragment.context)
        val dangerDoseRateLevelOptionSelected = fragment.optionsProvider().dangerDoseRateLevelText(dangerDoseRateLevelIndex + 1, fragment.context)

        // Values and units are pushed before the option lists, and the level options before their
        // selected level texts.
        fragment
                .updateLowDoseRateValue(lowDoseRateValueText)
                .updateLowDoseRateUnit(lowDoseRateUnitText)
                .updateHighDoseRateValue(highDoseRateValueText)
                .updateHighDoseRateUnit(highDoseRateUnitText)
                .updateDangerDoseRateValue(dangerDoseRateValueText)
                .updateDangerDoseRateUnit(dangerDoseRateUnitText)
                .updateHighDoseValue(highDoseValueText)
                .updateHighDoseUnit(highDoseUnitText)
                .updateDangerDoseValue(dangerDoseValueText)
                .updateDangerDoseUnit(dangerDoseUnitText)
                .updateLowDoseRateUnitOptions(doseRateOptions.toMutableList())
                .updateHighDoseRateUnitOptions(doseRateOptions.toMutableList())
                .updateDangerDoseRateUnitOptions(doseRateOptions.toMutableList())
                .updateHighDoseUnitOptions(doseOptions.toMutableList())
                .updateDangerDoseUnitOptions(doseOptions.toMutableList())
                .updateHighDoseRateLevelOptions(doseRateLevelOptions.toMutableList())
                .updateDangerDoseRateLevelOptions(doseRateLevelOptions.toMutableList())
                .updateHighDoseRateLevelValue(highDoseRateLevelOptionSelected)
                .updateDangerDoseRateLevelValue(dangerDoseRateLevelOptionSelected)
    }

}

/**
 * Only updates the display settings view and writes nothing to shared settings.
 */
internal class DisplayUnitOfMeasureObserver(

	private val context: Context,

	private val fragment: DisplaySettingsFragment

) : (DoseMeasureUnit) -> Unit {

	override fun invoke(unit: DoseMeasureUnit) {

		// The when covers both units: ROENTGEN is labelled with the rem string and SIEVERT with
		// the sievert string.
		val unitName = when (unit) {

			DoseMeasureUnit.SIEVERT -> context.getString(R.string.sievert)

			DoseMeasureUnit.ROENTGEN -> context.getString(R.string.rem)
		}

		// The search unit is set to the new unit name, with its choices limited to the cps string
		// and that unit.
		fragment.updateUnitOfMeasure(unitName).updateSearchUnitSelectionItem(

			SelectionItem(

				unitName,

				listOf(

					context.getString(R.string.cps),

					unitName
				)
			)
		)
	}
}

/**
 * Updates only shared settings, not a view: the unit, the measurement unit text and the search
 * unit choices.
 */
class PrdSettingsUnitOfMeasureObserver(private val context: Context) : (DoseMeasureUnit) -> Unit {

    override fun invoke(unit: DoseMeasureUnit) {
        getPrdSettings().unit = unit.toPrdSettingsUnit()

        val units = when (unit) {
            DoseMeasureUnit.SIEVERT -> context.getString(R.string.sievert)
            DoseMeasureUnit.ROENTGEN -> context.getString(R.string.rem)
        }

        val searchUnitList = listOf(context.getString(R.string.cps), units)
        // The current selection is checked against the new list below to decide whether it is
        // kept.
        val searchUnit = getPrdSettings().displaySettingsItem.units.searchUnit.selectedText
        // Change both - they are linked
        getPrdSettings().displaySettingsItem.units.measurementUnit.selectedText = units
        // When the current search_unit is not included in the list of menu items, i.e. temp or hum
        if (searchUnit !in searchUnitList) {
            // Example: with sievert selected and the unit switched to ROENTGEN, sievert is not in
            // the list of cps and rem, so the selection becomes rem; a selected cps is kept.
            getPrdSettings().displaySettingsItem.units.searchUnit.selectedText = units
        }
        // Sets the list of menu items after updating the search_unit, avoiding a losing its useful data.
        getPrdSettings().displaySettingsItem.units.searchUnit.options = searchUnitList
    }
}
