/*
 * When run, passes the total and locations currently held in the two shared references to the
 * callback, so it sees whatever was stored before that moment.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.AppGradientMapLocation
import kotlin.jvm.internal.Ref

class AppGradientMapLocationsRunnable(
    private val callback: (Int, List<AppGradientMapLocation>) -> Unit,
    private val total: Ref.IntRef,
    private val locations: Ref.ObjectRef<List<AppGradientMapLocation>>
) : Runnable {
    override fun run() {
        callback(total.element, locations.element)
    }
}
