/*
 * Handles a save on the manage-contacts screen by copying its emails and mobile numbers into the
 * reachback settings fragment. It then compares the fragment's values with the stored prdSettings,
 * and if either differs it shows the please_click_save toast.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.ManageReachbackContactsFragment
import com.brinovan.accurad.raphael.settings.ReachbackSettingsFragment
import com.brinovan.accurad.shared.notifyOnShowCustomToast

internal class ReachbackContactsSavedHandler(private val reachBackSettingsFragment: ReachbackSettingsFragment): Function1<ManageReachbackContactsFragment, Unit> {

    override fun invoke(
        manageReachbackContactsFragment: ManageReachbackContactsFragment
    ) {

        val settings = manageReachbackContactsFragment.updatedValues
        with(reachBackSettingsFragment) {

            updateEmails(settings.emails)
            updateMobilePhoneNumbers(settings.mobilePhoneNumbers)
            val updatedSettings = getUpdatedValues()
            // Uses structural equality, so the toast appears only when the contents differ from
            // the stored settings, not merely because the save handler ran.
            if ((prdSettings.reachbackSettingsItem.emails != updatedSettings.emails) ||
                (prdSettings.reachbackSettingsItem.mobilePhoneNumbers != updatedSettings.mobilePhoneNumbers)) {
                // Without a context the toast is skipped, but the fragment still holds the new
                // values.
                context?.let {ctx ->
                    notifyOnShowCustomToast(ctx, ctx.getString(R.string.please_click_save))
                }
            }
        }
    }
}
