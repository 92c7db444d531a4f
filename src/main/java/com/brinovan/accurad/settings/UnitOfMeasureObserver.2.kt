package com.brinovan.accurad.settings

import android.content.Context

import com.brinovan.accurad.R
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raphael.models.SelectionItem
import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment

internal class UnitOfMeasureObserver(

	private val context: Context,

	private val fragment: DisplaySettingsFragment

) : (DoseMeasureUnit) -> Unit {

	override fun invoke(unit: DoseMeasureUnit) {

		// The when has no else branch, so a new DoseMeasureUnit will not compile until it is
		// mapped here.
		val unitName = when (unit) {

			DoseMeasureUnit.SIEVERT -> context.getString(R.string.sievert)

			DoseMeasureUnit.ROENTGEN -> context.getString(R.string.rem)
		}

		// Search unit options are rebuilt as the cps string plus the current dose unit, so they
		// follow unit changes.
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
