/*
 * Cancels a pending RadResponder refresh by clearing the token and purging the stored handler's
 * queue.
 */
package com.brinovan.accurad.settings

import android.os.Handler
import com.brinovan.accurad.raphael.settings.RadResponderSettingsFragment
import com.brinovan.accurad.richie.radresponder.clearToken

object RadResponderRefreshCleanup : (RadResponderSettingsFragment) -> Unit {

    override operator fun invoke(fragment: RadResponderSettingsFragment) {

        // If the stored value is missing or is not a Handler, the safe cast skips the purge.
        clearToken()

        (fragment.userInfoFor("user.info.key.refresh.handler") as? Handler)?.removeCallbacksAndMessages(null)
    }
}
