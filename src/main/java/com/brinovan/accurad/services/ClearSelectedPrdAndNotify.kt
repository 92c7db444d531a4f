/*
 * Tears down the selected PRD after a disconnect: it clears the stored selection, stops location
 * updates, clears the last location and resets the RadResponder state, then waits before sending
 * the closed-communication and disconnected notifications.
 */
package com.brinovan.accurad.services

import com.brinovan.accurad.models.clearSelectedPrd
import com.brinovan.accurad.raiden.bluetooth.coroutine.setRadResponderInitial
import com.brinovan.accurad.raiden.shared.notifyOnClosedCommunication
import com.brinovan.accurad.raiden.shared.notifyOnPrdDisconnected

import kotlinx.coroutines.delay

internal suspend fun PrdDataService.clearSelectedPrdAndNotify(address: String, name: String) {
    clearSelectedPrd(applicationContext)
    stopLocationUpdatesJob()
    clearLastLocation(applicationContext)
    setRadResponderInitial(applicationContext, true)
    // The isClearingPrd flag stays set through this two-second pause and until both notifications
    // have been sent.
    delay(2000)
    notifyOnClosedCommunication(applicationContext, address, name)
    notifyOnPrdDisconnected(applicationContext, address, name)
    isClearingPrd = false
    setHasNotDonePairingTimeCheck(true)
}
