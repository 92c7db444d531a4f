package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

/**
 * Reacts to a dose unit change by rebuilding every alarm threshold's value and unit text, the
 * option lists and the selected level texts, then pushing them all to the fragment.
 */
class UnitOfMeasureObserver(private val fragment: AlarmsSettingsFragment) :
        Function1<DoseMeasureUnit, Unit> {

    override fun invoke(unitOfMeasure: DoseMeasureUnit) {
        // The new unit is stored first, because every text below is built after this write.
        prdSettings.unit = unitOfMeasure.toPrdSettingsUnit()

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

        val doseRateOptions = fragment.optionsProvider().doseRateOptionsList(fragment.context)
        val doseOptions = fragment.optionsProvider().doseOptionsList(fragment.context)
        val doseRateLevelOptions = fragment.optionsProvider().doseRateLevelOptionsList(fragment.context)
        val alarmsSettingsItem = fragment.updatedAlarmsSettingsItem()
        // Without an item or zeroNineMode the index falls back to -1, so the +1 below gives 0.
        val highDoseRateLevelIndex = alarmsSettingsItem?.zeroNineMode?.indexOfHigh ?: -1
        val dangerDoseRateLevelIndex = alarmsSettingsItem?.zeroNineMode?.indexOfDanger ?: -1
        // Level text takes the index plus one: stored index 2 is sent as 3, and the -1 fallback is
        // sent as 0.
        val highDoseRateLevelOptionSelected = fragment.optionsProvider().highDoseRateLevelText(highDoseRateLevelIndex + 1, fragment.context)
        val dangerDoseRateLevelOptionSelected = fragment.optionsProvider().dangerDoseRateLevelText(dangerDoseRateLevelIndex + 1, fragment.context)

        // Each option setter gets its own list from toMutableList(), so no two rows share one
        // mutable list.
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
