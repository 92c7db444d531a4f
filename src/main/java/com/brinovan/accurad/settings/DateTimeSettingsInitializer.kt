/*
 * Prepares the date and time screen after attaching the unlock handler. With cached data, it
 * displays prdSettings' item and runs observer registration at once. Otherwise it locks the screen
 * behind a loading view and leaves both steps to DateTimeSettingsQueryCallback.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.DateTimeSettingsFragment
import java.lang.ref.WeakReference

// configures UI and queries date & time data if needed
internal object DateTimeSettingsInitializer: (DateTimeSettingsFragment) -> Unit {
    override fun invoke(fragment: DateTimeSettingsFragment) {
        fragment.onWillUnlock(DateTimeSettingsUnlockHandler(fragment))

        val registerObservers: () -> Unit = DateTimeObserversRegistration(fragment)

        when {
            !prdSettings.isNeededToQueryDateTimeSettingsData -> {
                fragment.display(prdSettings.dateTimeSettingsItem)

                registerObservers()
            }
            else -> {
                fragment.isInteractive(false)
                    .showLoadingView()

                // A weak reference keeps a slow query from holding the fragment alive.
                queryDateTimeSettingsData(fragment.context, DateTimeSettingsQueryCallback(WeakReference(fragment), registerObservers))
            }
        }
    }
}
