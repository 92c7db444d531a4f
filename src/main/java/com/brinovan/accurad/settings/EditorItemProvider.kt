/*
 * Builds the editor model for the zero-nine alarm levels from the shared prdSettings. It starts
 * from the draft levels, or the saved ones if there is no draft, and overlays any last valid value
 * the fragment still holds for an index. Each threshold then becomes one input row whose title
 * gives its range in the current unit. A row's lower bound is the previous threshold, or 0 for the
 * first, and the last row has an open upper bound and is read-only.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.models.PrdSettings
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raiden.models.datatransferobject.convertMicroSvToMicroRem
import com.brinovan.accurad.raphael.models.LevelZeroNineAlarmsEditorInputItem
import com.brinovan.accurad.raphael.models.LevelZeroNineAlarmsEditorItem
import com.brinovan.accurad.raphael.settings.LevelZeroNineAlarmsEditorFragment

/**
 * The [EditorItemProvider] is a [Function0] with return type [LevelZeroNineAlarmsEditorItem] that builds and
 * returns the UI model of the source data for the current [prdSettings.alarmsSettingsItem].
 *
 * @param fragment an instance of [LevelZeroNineAlarmsEditorFragment] used to access view resources.
 *
 * @return An instance of [LevelZeroNineAlarmsEditorItem] constructed from the content of the [prdSettings.alarmsSettingsItem].
 *
 * @see Function0
 * @see LevelZeroNineAlarmsEditorFragment
 * @see LevelZeroNineAlarmsEditorItem
 * @see prdSettings
 *
 */
internal class EditorItemProvider(private val fragment: LevelZeroNineAlarmsEditorFragment) : () -> LevelZeroNineAlarmsEditorItem {

    /**
     * Reads prdSettings on every call, so the result follows the unit and levels at call time;
     * LevelZeroNineAlarmsEditorSetup calls it once for the first display and passes it to
     * UnitOfMeasureObserver.
     */
    override fun invoke(): LevelZeroNineAlarmsEditorItem {

        // Copying into a new mutable list lets the overlay below change values without writing
        // into the draft or saved levels.
        val levels = prdSettings
                .draftZeroNineLevels
                ?.toMutableList()
                ?: prdSettings
                        .alarmsSettingsItem
                        .zeroNineMode
                        .levels
                        .toMutableList()

        // A null from the fragment keeps the stored value for that index.
        levels.forEachIndexed { index, _ ->

            fragment.lastValidValueOfLevelAt(index)?.let { value -> levels[index] = value }
        }

        val infinity = fragment.getString(R.string.infinity)
        val doseRateMicroSvh = when (prdSettings.unit) {
                                   PrdSettings.Unit.REM -> fragment.getString(R.string.dose_rate_unit_micro_rem_h)
                                   PrdSettings.Unit.SV  -> fragment.getString(R.string.dose_rate_unit_micro_sv_h)
                               }

        return LevelZeroNineAlarmsEditorItem(
                titleText = fragment.getString(R.string.the_thresholds_are_in_some_unit, doseRateMicroSvh),

                inputItems = levels.mapIndexed { index, threshold ->

                    val hasNext = index + 1 in levels.indices
                    // Example: levels [0.5, 1.0, 2.0] give lower bounds 0, 0.5 and 1.0.
                    val redundantPreviousThreshold = if (index - 1 in levels.indices) levels[index - 1] else 0f

                    // Stored levels are in micro-sievert and are converted only for REM; both
                    // bounds are rounded to two decimals.
                    val redundantPrevThreWhenUnitIsConverted = when (prdSettings.unit) {
                        PrdSettings.Unit.REM -> convertMicroSvToMicroRem(redundantPreviousThreshold).roundToNearestDecimal(2, true)
                        PrdSettings.Unit.SV  -> redundantPreviousThreshold.roundToNearestDecimal(2, true)
                    }
                    val thresholdWhenUnitIsConverted = when (prdSettings.unit) {
                        PrdSettings.Unit.REM -> convertMicroSvToMicroRem(threshold).roundToNearestDecimal(2, true)
                        PrdSettings.Unit.SV  -> threshold.roundToNearestDecimal(2, true)
                    }

                    // With three levels, index 2 has no next level, so it uses level_from_to with
                    // infinity instead of its own threshold as the upper bound.
                    val from = fragment.getString(
                            if (hasNext) {
                                R.string.level_from_to_excluded
                            } else {
                                R.string.level_from_to
                            },
                            index.toString(),
                            redundantPrevThreWhenUnitIsConverted,
                            if (!hasNext) infinity else thresholdWhenUnitIsConverted
                    )

                    // An empty levels list yields no rows.
                    LevelZeroNineAlarmsEditorInputItem(
                            titleText       = from,
                            valueText    = thresholdWhenUnitIsConverted,
                            isEditable     = hasNext
                    )
                })
    }
}
