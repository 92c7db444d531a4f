package com.brinovan.accurad.settings

import android.view.View
import com.brinovan.accurad.R
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.BatterySettingsFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import java.lang.ref.WeakReference

/**
 * When the battery data has been fetched, display it in the UI.
 * If it could not be fetched, report the error in a prompt.
 */
class BatteryDataLoadedHandler(
    private val weakFragment: WeakReference<BatterySettingsFragment>,
    private val registerObservers: () -> Unit
) : (Boolean) -> Unit {

    /**
     * The weak reference is cleared on both paths, so a repeated call finds no fragment to update.
     */
    override fun invoke(hadBatteryData: Boolean) {
        // Without battery data, stop the loading and report the error on the UI via pop-up.
        if (!hadBatteryData) {
            // If the fragment is already gone, no prompt is shown, but the reference is still
            // cleared.
            weakFragment.get()?.let {
                it.isInteractive(true).hideLoadingView()
                // No error prompt appears when showSimplePromptFragment returns null.
                showSimplePromptFragment(it.childFragmentManager)?.apply {
                    title(it.getString(R.string.error))
                        .subtitle(it.getString(R.string.cannot_fetch_battery_data))
                        .positiveButton(it.getString(R.string.ok))
                        .subtitleText(View.TEXT_ALIGNMENT_CENTER)
                        .onWillTriggerPositiveAction(DismissPromptHandler)
                }
            }

            // finally, clear the weak reference.
            weakFragment.clear()
            // Observers are not registered when the battery data failed to load.
            return
        }

        // Display the battery settings and apply the locked/unlocked state.
        weakFragment.get()?.let {

            // Skipped if the fragment is gone; registerObservers below still runs in that case.
            it.display(prdSettings.batterySettingsItem)
                .isInteractive(true)
                .hideLoadingView()

            configuredLockedOrUnlocked(it)
        }

        // finally, register battery observers
        registerObservers()

        // and drop the weak reference to the fragment.
        weakFragment.clear()
    }
}
