/*
 * Adapts Int.toEventTypeText to a function value bound to one Context.
 */
package com.brinovan.accurad.prd

import android.content.Context

internal class EventTypeTextFormatter(private val context: Context) : (Int) -> String {
    override fun invoke(eventType: Int): String = eventType.toEventTypeText(context)
}
