/*
 * Runs once the RadResponder events list has been retrieved, first showing a confirmation toast
 * and then refreshing the supervision settings fragment's data.
 */
package com.brinovan.accurad.settings

import android.content.Context

import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment
import com.brinovan.accurad.shared.notifyOnShowCustomToast

internal class SupervisionEventsRetrievedAction(
    private val context: Context,
    private val fragment: SupervisionSettingsFragment,
) : Function0<Unit> {

    override fun invoke() {

        // Uses the context captured when this action was built, not the fragment's current
        // context.
        val msg: String = context.getString(R.string.radresponder_events_retrieved)
        notifyOnShowCustomToast(context, msg)

        with(fragment) {
            refreshSupervisionSettingsFragmentData(this)
        }
    }
}
