/*
 * Receives the outcome of the Bluetooth settings query and updates the fragment it holds by weak
 * reference. On failure, it re-enables input, hides the loading view and shows an error prompt
 * without registering observers. On success, it displays the settings and then runs the
 * registration callback. Both paths clear the reference, so afterwards the handler holds no
 * fragment.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.BluetoothSettingsFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import java.lang.ref.WeakReference

class BluetoothQueryResultHandler(
    private val weakFragment: WeakReference<BluetoothSettingsFragment>,
    private val registerObservers: () -> Unit)
    : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        if(!success) {
            weakFragment.get()?.let {
                it.isInteractive(true).hideLoadingView()

                // When no prompt is returned, no dialog is configured and the failure passes
                // silently.
                showSimplePromptFragment(it.childFragmentManager)?.let { dialog ->
                    dialog.title(it.getString(R.string.error))
                        .subtitle(it.getString(R.string.cannot_fetch_bluetooth_data))
                        .positiveButton(it.getString(R.string.ok)).subtitleText(4)
                        .onWillTriggerPositiveAction(BluetoothPromptDismissHandler)
                }
            }

            weakFragment.clear()
            return
        }
        weakFragment.get()?.let {
            it.display(prdSettings.bluetoothSettingsItem)
                .isInteractive(true)
                .hideLoadingView()
        }

        // This runs even when the fragment has already been collected.
        registerObservers()

        weakFragment.clear()
    }
}
