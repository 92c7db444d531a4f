/*
 * Starts a RadResponder refresh by disabling the refresh button under a waiting label and
 * launching the settings data query.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.settings.RadResponderSettingsFragment
import java.lang.ref.WeakReference

object RadResponderRefreshAction : (RadResponderSettingsFragment) -> Unit {

    override operator fun invoke(fragment: RadResponderSettingsFragment) {

        fragment.disableRefreshButton().updateRefreshButton(fragment.getString(R.string.refreshing_please_wait))

        // The query result goes to a RadResponderRegistrationHandler, which holds the fragment
        // weakly. The query's return value is stored under the refresh-handler key so
        // RadResponderRefreshCleanup can cancel it.
        fragment.userInfo("user.info.key.refresh.handler", queryRadResponderSettingsData(RadResponderRegistrationHandler(WeakReference(fragment))))
    }
}
