/*
 * Starts a connection check for the fragment by passing hasPRDConnection a registrar that wraps a
 * ConnectionHandler for it.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.MainSettingsFragment

object MainFragmentHandler : (MainSettingsFragment) -> Unit {
    override fun invoke(fragment: MainSettingsFragment) {
        fragment.let {
            hasPRDConnection(
                    PrdConnectionRegistrar(ConnectionHandler(it), it)
            )
        }
    }
}
