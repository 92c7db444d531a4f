/*
 * ConnectionHandler runs this with a live context before the fragment is marked connected.
 */
package com.brinovan.accurad.settings

import android.content.Context
import com.brinovan.accurad.raphael.settings.MainSettingsFragment

class RegisterObserversCallback(private val context: Context, private val fragment: MainSettingsFragment) : () -> Unit {

    // No observers are registered yet.
    override fun invoke() {
    }
}
