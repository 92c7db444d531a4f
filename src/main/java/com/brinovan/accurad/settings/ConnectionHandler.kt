/*
 * Reacts to a connection check result for the settings screen. When there is a connection and the
 * fragment is still attached, it runs the observer registration and marks the fragment connected.
 * Otherwise it resets to the disconnected state.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.models.clearPrdSettings
import com.brinovan.accurad.raphael.settings.MainSettingsFragment
import java.lang.ref.WeakReference

class ConnectionHandler(private val fragment: MainSettingsFragment) : (Boolean) -> Unit {
    override fun invoke(hasConnection: Boolean) {
        val weakFragment = WeakReference(fragment)
        val safeFragment = weakFragment.get() ?: return

        val context = safeFragment.context
        // A detached fragment (null context) takes the same path as a lost connection, even when
        // hasConnection is true.
        if (!hasConnection || context == null) {
            shouldAskForPin(true)
            safeFragment.hasPrdConnection(false)

            context?.let { ctx ->
                safeFragment.keptObservers().forEach {
                    LocalBroadcastManager.getInstance(ctx).unregisterReceiver(it)
                }
            }
            safeFragment.removeAllKeptObservers()
            clearPrdSettings()
            weakFragment.clear()

            return
        }

        RegisterObserversCallback(context, fragment)()
        safeFragment.hasPrdConnection(true)
        weakFragment.clear()
    }
}
