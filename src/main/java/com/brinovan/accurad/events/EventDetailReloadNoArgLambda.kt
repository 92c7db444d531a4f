/*
 * Callback with no arguments that reloads the given event detail fragment's UI.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.raphael.events.EventDetailFragment

internal class EventDetailReloadNoArgLambda(val fragment: EventDetailFragment) : () -> Unit {
    override operator fun invoke() {
        fragment.reloadUi()
    }
}
