/*
 * Sets up the custom messages screen. It first attaches CustomMessagesPinRequestSetup as the
 * unlock callback. When prdSettings holds usable data, a copy of it is displayed at once.
 * Otherwise the screen is made non-interactive behind a loading view, and a query is started whose
 * result goes to CustomMessagesQueryResultHandler.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.models.CustomMessageItem
import com.brinovan.accurad.raphael.models.CustomMessagesSettingsItem
import com.brinovan.accurad.raphael.settings.CustomMessagesSettingsFragment
import java.lang.ref.WeakReference

// configures UI and queries custom messages data if needed
internal object CustomMessagesSettingsInitializer: (CustomMessagesSettingsFragment) -> Unit {
    override fun invoke(fragment: CustomMessagesSettingsFragment) {
        fragment.onWillUnlock(CustomMessagesPinRequestSetup(fragment))

        if (!prdSettings.isNeededToQueryCustomMessagesSettingsData) {
            val item: CustomMessagesSettingsItem = prdSettings.customMessagesSettingsItem
            val copy: CustomMessagesSettingsItem = item.copy(
                items = item.items.map(CustomMessageItem::copy)
            )
            fragment.display(copy)
        } else {
            fragment.isInteractive(false)
                .showLoadingView()

            // The handler holds the fragment only weakly, so a pending query cannot keep a
            // destroyed fragment in memory.
            val weakFragment = WeakReference(fragment)
            queryCustomMessagesSettingsData(fragment.context, CustomMessagesQueryResultHandler(weakFragment))
        }
    }
}
