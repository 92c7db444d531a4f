/*
 * Prepares the supervision settings screen. It installs the PIN-based unlock handler, shows a
 * loading view that blocks input, and queries the supervision settings. When the query finishes,
 * the screen is filled from prdSettings and the shared RadResponder state. A weak reference keeps
 * the pending callback from holding on to the fragment, so a fragment that is gone by then is
 * skipped. The RadResponder and supervision controls are updated only when the screen is unlocked.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.models.SupervisionSettingsItem
import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment
import com.brinovan.accurad.richie.shared.drAccessToken
import com.brinovan.accurad.richie.shared.drEvent
import com.brinovan.accurad.richie.shared.isDrAuthorized
import com.brinovan.accurad.services.isRadResponderSupervisionEnabled
import com.brinovan.accurad.services.radresponder.isLoadingRadResponderData
import com.brinovan.accurad.services.radresponder.isRadResponderEquipmentRegistered
import java.lang.ref.WeakReference

internal object SupervisionSettingsFragmentSetup : (SupervisionSettingsFragment) -> Unit {
    override fun invoke(fragment: SupervisionSettingsFragment) {
        fragment.onWillUnlock(ShowPinRequesterForSupervision(fragment))

        // Input stays blocked until the query callback makes the screen interactive again.
        fragment.showLoadingView().isInteractive(false)

        val weakFragment = WeakReference(fragment)

        querySupervisionSettingsData { isSuccessful ->
            if (!isSuccessful) {
                // A failed query resets the stored settings to a default item, so the display
                // below still has something to show.
                prdSettings.supervisionSettingsItem = SupervisionSettingsItem()
            }

            weakFragment.get()?.run {
                isInteractive(true).hideLoadingView()
                context?.let { context ->
                    val supervisionOptions = SupervisionSettingsFragment.RadreponderViewOptions(
                        isRadreponderEnabled = isRadResponderSupervisionEnabled(context),
                        isAuthorized = isDrAuthorized,
                        hasAccessToken = drAccessToken.isNotEmpty(),
                        equipmentRegistered = isRadResponderEquipmentRegistered(),
                        eventsLoading = isLoadingRadResponderData(),
                        eventName = drEvent?.name ?: context.getString(R.string.dose_reading_event_null)
                    )

                    display(prdSettings.supervisionSettingsItem)
                        .addRadResponderDisplayItems(supervisionOptions)

                    // The locked or unlocked state is applied before isLocked is checked below.
                    configuredLockedOrUnlocked()

                    if (!isLocked()) {
                        this.updateRadResponderButton(isSupervisionEnabled = supervisionOptions.isRadreponderEnabled)
                            .updateRadResponderEventSelection(isEnabled = supervisionOptions.isRadreponderEnabled)
                            .updateBrinovanSupervisionDisplayItems(
                                isEnabled = prdSettings.supervisionSettingsItem.spirViewIsEnabled
                            )
                    }
                }
            }

            // The reference is cleared after its one use, since this callback needs the fragment
            // only once.
            weakFragment.clear()
        }
    }
}
