package com.brinovan.accurad.events

import com.brinovan.accurad.raphael.events.EventsFragment

/**
 * Lambda for the events fragment that does nothing.
 */
object EventsFragmentNoOpLambda : (EventsFragment) -> Unit {
    /**
     * Does nothing with the fragment; usable wherever an (EventsFragment) -> Unit is needed.
     */
    override fun invoke(it: EventsFragment) {

    }
}
