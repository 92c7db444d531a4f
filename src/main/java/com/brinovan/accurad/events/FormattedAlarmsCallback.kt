/*
 * Passes the alarm list held in a shared reference to a completion callback, reading it only when
 * invoked, so assignments made after construction are seen.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.Alarm
import kotlin.jvm.internal.Ref

internal class FormattedAlarmsCallback(private val completion: (List<Alarm>) -> Unit,
									   private val formattedAlarms: Ref.ObjectRef<List<Alarm>>)
{
	operator fun invoke() = completion.invoke(formattedAlarms.element)
}
