/*
 * Stateless no-argument callback the Bluetooth setup runs after settings are displayed.
 */
package com.brinovan.accurad.settings

object BluetoothObserversRegistration : () -> Unit {

    override fun invoke() {
    }
}
