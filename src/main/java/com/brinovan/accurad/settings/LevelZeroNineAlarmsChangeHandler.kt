/*
 * Checks a zero-nine alarm level entered in the editor fragment against its neighbouring levels.
 * If the entry fits, it rewrites the range labels of that level and the next one and records the
 * accepted value. If not, it shows an error prompt and restores the level's earlier value text.
 * Neighbour bounds come first from the fragment's last valid values, then the draft levels, then
 * the saved levels, so a new edit is checked against earlier unsaved ones. The fragment supplies
 * those values and receives every update, while settings are only read.
 */
package com.brinovan.accurad.settings

import android.view.View
import com.brinovan.accurad.R
import com.brinovan.accurad.models.PrdSettings
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raiden.models.datatransferobject.convertRoentgenToSievert
import com.brinovan.accurad.raphael.settings.LevelZeroNineAlarmsEditorFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment

/**
 * The input is the editor fragment, the index of the edited level and the number that was entered.
 * Nothing changes when the index is the last level, or when a first level is entered at or above
 * its next bound, because no branch matches those cases.
 */
object LevelZeroNineAlarmsChangeHandler : Function1<Triple<LevelZeroNineAlarmsEditorFragment, Int, Float>, Unit> {
	override fun invoke(params: Triple<LevelZeroNineAlarmsEditorFragment, Int, Float>) {
		val levelIndex = params.second
		val levels = prdSettings.draftZeroNineLevels
		            ?: prdSettings.alarmsSettingsItem.zeroNineMode.levels
		val levelsSize = levels.size
		// Any index outside the list is ignored, and with an empty level list every index is.
		if (levelIndex !in 0..<levelsSize) return
		val hasNextLevel = levelIndex + 1 in 0..<levelsSize
		val nextLevelIndex = levelIndex + 1
		val hasPreviousLevel = levelIndex - 1 in 0..<levelsSize
		val previousLevelIndex = levelIndex - 1
		val previousLevelValue =  if (hasPreviousLevel) {
			params.first.lastValidValueOfLevelAt(previousLevelIndex) ?: levels[previousLevelIndex].toFloat()
		} else 0f
		val nextLevelValue: Float = if (hasNextLevel) {
			params.first.lastValidValueOfLevelAt(nextLevelIndex) ?: levels[nextLevelIndex].toFloat()
		} else {
			levels[levelIndex].toFloat() + 0.01f
		}
		// The entered number is passed through for SV and converted with convertRoentgenToSievert
		// for REM before any comparison with the neighbours.
		val value = when(prdSettings.unit) {
			PrdSettings.Unit.SV -> params.third
			PrdSettings.Unit.REM -> convertRoentgenToSievert(params.third)
		}.toFloat()
		// The fallback for undo reads the same levels as the checks, draft first.
		val undoValue = params.first.lastValidValueOfLevelAt(levelIndex) ?: levels[levelIndex].toFloat()
		
		/*
		Possible values:
		R = range
		V = value
		N = next run
		
		-Rang|------| Next run
		-N-  -V-
		-V-  -N-
		-R1-|--V--|-R2
		*/
		val newPreviousLevelText = { info: Triple<Int, Float, Float> ->
			val levelId = info.first
			val minValue = info.second
			val maxValue = info.third
			val maxText = maxValue.alarmLevelToText()
			params.first.getString(
				R.string.level_from_to_excluded,
				levelId.toString(),
				minValue.roundToNearestDecimal(count = 2, shouldTrimTrailinZeroes = true),
				maxText
			).let {
				// The helper labels levelId from min (rounded to two decimals) to max, upper bound
				// excluded, and shows max as that level's value text.
				params.first.updateTextsOfLevelAt(levelId, it, maxText)
			}
		}
		when {
			// Case: the entry lies strictly between its neighbours and the next level is the last
			// one. With levels [0,1,5,10], index 2 and entry 7, level 2 becomes 1 to 7 and level 3
			// becomes 7 to infinity with value text near 7.01.
			hasPreviousLevel && hasNextLevel && value > previousLevelValue && value < nextLevelValue && nextLevelIndex >= levelsSize - 1 -> {
				val maxInfText = params.first.getString(R.string.infinity)
				val maxText = value.alarmLevelToText()
				val newRelativePreviousText = previousLevelValue.alarmLevelToText()
				// The last level starts just above the entry and is locked, so it cannot be
				// edited.
				val newValue = value + 0.01f
				val newPreviousValueText = newValue.alarmLevelToText()
				val oldLabelText = params.first.getString(
					R.string.level_from_to_excluded,
					levelIndex.toString(),
					newRelativePreviousText,
					maxText
				)
				val newLabelText = params.first.getString(
					R.string.level_from_to,
					nextLevelIndex.toString(),
					maxText,
					maxInfText
				)
				params.first
					.updateTextsOfLevelAt(levelIndex, oldLabelText, maxText)
					.updateTextsOfLevelAt(nextLevelIndex, newLabelText, newPreviousValueText, isEditable = false)
				// Both levels store new last valid values, so later edits are checked against
				// them.
				params.first
					.updateLastValidValueOfLevelAt(levelIndex, value.toFloat())
					.updateLastValidValueOfLevelAt(nextLevelIndex, newValue.toFloat())
			}
			// Case: the entry is strictly inside its neighbours and the next level is not the
			// last. With levels [0,1,5,10,20], index 2 and entry 7, level 2 becomes 1 to 7 and
			// level 3 becomes 7 to 10.
			hasPreviousLevel && hasNextLevel && value > previousLevelValue && value < nextLevelValue -> {
				//-R1-|--V--|-R2
				val newPreviousText = value.alarmLevelToText()
				val newRelativePreviousText = previousLevelValue.alarmLevelToText()
				val newNextText = nextLevelValue.alarmLevelToText()
				val oldLabelText = params.first.getString(
					R.string.level_from_to_excluded,
					levelIndex.toString(),
					newRelativePreviousText,
					newPreviousText,
				)
				val newLabelText = params.first.getString(
					R.string.level_from_to_excluded,
					nextLevelIndex.toString(),
					newPreviousText,
					newNextText,
				)
				params.first
					.updateTextsOfLevelAt(levelIndex, oldLabelText, newPreviousText)
					.updateTextsOfLevelAt(nextLevelIndex, newLabelText)
				// Only the edited level is stored, and the next level only gets a new lower bound
				// in its label.
				params.first.updateLastValidValueOfLevelAt(levelIndex, value.toFloat())
			}
			// Case: a first level with a zero or negative entry. It is labelled 0 to 0.01 and the
			// next level 0.01 up to its stored value, not its last valid one, and no value is
			// recorded.
			!hasPreviousLevel && hasNextLevel && value.toDouble() <= 0.0 -> {
				newPreviousLevelText(Triple(levelIndex, 0f, 0.01f)) // -N- -V-
				newPreviousLevelText(Triple(nextLevelIndex, 0.01f, levels[nextLevelIndex].toFloat())) // -N-  -V-
			}
			// In this branch previousLevelValue is 0, so with a next bound of 1 and entry 0.5 the
			// labels become 0 to 0.5 and 0.5 to 1.
			!hasPreviousLevel && hasNextLevel && value < nextLevelValue -> {
				//-Rang|------| Next run
				val newPreviousText = value.alarmLevelToText()
				val newRelativePreviousText = previousLevelValue.alarmLevelToText()
				val newNextText = nextLevelValue.alarmLevelToText()
				val oldLabelText = params.first.getString(
					R.string.level_from_to_excluded,
					levelIndex.toString(),
					newRelativePreviousText,
					newPreviousText,
				)
				val newLabelText = params.first.getString(
					R.string.level_from_to_excluded,
					nextLevelIndex.toString(),
					newPreviousText,
					newNextText,
				)
				params.first
					.updateTextsOfLevelAt(levelIndex, oldLabelText, newPreviousText)
					.updateTextsOfLevelAt(nextLevelIndex, newLabelText)
				params.first.updateLastValidValueOfLevelAt(levelIndex, value.toFloat())
			}
			// Case: the entry is at or above a next level that is the last one. The entry is
			// accepted like the in-range case rather than rejected. Entry 12 on [0,1,5,10] at
			// index 2 gives 1 to 12, then 12 to infinity near 12.01.
			hasPreviousLevel && hasNextLevel && value >= nextLevelValue && nextLevelIndex >= levelsSize - 1 -> {
				//-Rang|------| Next run
				val maxInfText = params.first.getString(R.string.infinity)
				val maxText = value.alarmLevelToText()
				val newRelativePreviousText = previousLevelValue.alarmLevelToText()
				val newValue = value + 0.01f
				val newPreviousValueText = newValue.alarmLevelToText()
				val oldLabelText = params.first.getString(
					R.string.level_from_to_excluded,
					levelIndex.toString(),
					newRelativePreviousText,
					maxText,
				)
				val newLabelText = params.first.getString(
					R.string.level_from_to,
					nextLevelIndex.toString(),
					maxText,
					maxInfText
				)
				params.first
					.updateTextsOfLevelAt(levelIndex, oldLabelText, maxText)
					.updateTextsOfLevelAt(nextLevelIndex, newLabelText, newPreviousValueText, isEditable = false)
				params.first
					.updateLastValidValueOfLevelAt(levelIndex, value.toFloat())
					.updateLastValidValueOfLevelAt(nextLevelIndex, newValue.toFloat())
			}
			// From here on every branch is an error. Each shows a prompt that can only be
			// dismissed, restores undoValue as the value text, and stores nothing. Equality is
			// exact Float comparison.
			hasPreviousLevel && hasNextLevel && value == nextLevelValue && nextLevelIndex < levelsSize - 1 -> {
				// The prompt is configured only when showSimplePromptFragment returns non-null,
				// but the text reset below always runs.
				params.first.childFragmentManager.showSimplePromptFragment()
					?.title(params.first.getString(R.string.error))
					?.subtitle("Level $levelIndex and $nextLevelIndex is the same")
					?.positiveButton(params.first.getString(R.string.ok))
					?.subtitleText(View.TEXT_ALIGNMENT_CENTER)
					?.onWillTriggerPositiveAction { it.dismiss() }
				params.first.updateTextsOfLevelAt(levelIndex, newValueText = undoValue.alarmLevelToText())
			}
			// With a previous bound of 1 and entry 0.5 at index 2, the prompt reads "Level 1 is
			// greater than level 2".
			hasPreviousLevel && hasNextLevel && value < previousLevelValue -> {
				params.first.childFragmentManager.showSimplePromptFragment()
					?.title(params.first.getString(R.string.error))
					?.subtitle("Level $previousLevelIndex is greater than level $levelIndex")
					?.positiveButton(params.first.getString(R.string.ok))
					?.subtitleText(View.TEXT_ALIGNMENT_CENTER)
					?.onWillTriggerPositiveAction { it.dismiss() }
				params.first.updateTextsOfLevelAt(levelIndex, newValueText = undoValue.alarmLevelToText())
			}
			hasPreviousLevel && hasNextLevel && value == previousLevelValue -> {
				params.first.childFragmentManager.showSimplePromptFragment()
					?.title(params.first.getString(R.string.error))
					?.subtitle("Level $levelIndex and $previousLevelIndex is the same")
					?.positiveButton(params.first.getString(R.string.ok))
					?.subtitleText(View.TEXT_ALIGNMENT_CENTER)
					?.onWillTriggerPositiveAction { it.dismiss() }
				params.first.updateTextsOfLevelAt(levelIndex, newValueText = undoValue.alarmLevelToText())
			}
			// The next level here is never the last, because that case was taken by the accepting
			// branch above.
			hasPreviousLevel && hasNextLevel && value > nextLevelValue -> {
				params.first.childFragmentManager.showSimplePromptFragment()
					?.title(params.first.getString(R.string.error))
					?.subtitle("Level $levelIndex is greater than level $nextLevelIndex")
					?.positiveButton(params.first.getString(R.string.ok))
					?.subtitleText(View.TEXT_ALIGNMENT_CENTER)
					?.onWillTriggerPositiveAction { it.dismiss() }
				params.first.updateTextsOfLevelAt(levelIndex, newValueText = undoValue.alarmLevelToText())
			}
		}
	}
}
