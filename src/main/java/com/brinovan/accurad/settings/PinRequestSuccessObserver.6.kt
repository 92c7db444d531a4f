package com.brinovan.accurad.settings

import android.content.Context

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment
import com.brinovan.accurad.services.isRadResponderSupervisionEnabled

/**
 * Unlocks the supervision screen after a successful PIN entry.
 */
internal class PinRequestSuccessObserver(
    private val fragment: SupervisionSettingsFragment,
    private val context: Context,
) : Function1<Int, Unit> {

    override fun invoke(requestCode: Int) {

        // Other request codes are ignored. 15299 must match the code passed to
        // notifyOnWillShowPinRequester.
        when (requestCode) {
            // request code of the supervision PIN prompt
            15299 -> {

                with(fragment) {

                    isLocked(false).hideLockButton()
                    // Read once so the button and the event selection show the same state.
                    val radResponderStatusEnabled = isRadResponderSupervisionEnabled(context)
                    updateRadResponderButton(radResponderStatusEnabled)
                        .updateRadResponderEventSelection(radResponderStatusEnabled)
                        .updateBrinovanSupervisionDisplayItems(prdSettings.supervisionSettingsItem.spirViewIsEnabled)
                }
            }
        }
    }
}
