/*
 * Holds an already-loaded list of gradient map locations and passes that same list to the
 * completion lambda each time the Runnable runs.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.AppGradientMapLocation

class RestoreAppGradientMapLocationsRunnable(val completion: (List<AppGradientMapLocation>) -> Unit, val result: List<AppGradientMapLocation>) : Runnable {
    override fun run() {
        completion(result)
    }
}
