/*
 * Shows or hides the fragment's status text depending on whether location is enabled for the given
 * context.
 */
package com.brinovan.accurad.home

import android.content.Context
import com.brinovan.accurad.R
import com.brinovan.accurad.raiden.shared.isLocationEnabled
import com.brinovan.accurad.raphael.events.EventsGradientMapFragment

internal class StatusInfoTextViewToggle(
        private val fragment: EventsGradientMapFragment
    ) : (Context) -> Unit {

    override fun invoke(context: Context) {
        if (isLocationEnabled(context)) {
            fragment.hideStatusInfoTextView()
        } else {
            // When location is disabled, the text is made visible and filled with the localized
            // prompt to turn location on.
            fragment.showStatusInfoTextView().updateStatusInfo(
                    context.getString(
                        R.string.location_service_is_disabled_please_turn_on
                    )
            )
        }
    }
}
