/*
 * Selector that returns the second string of a triple.
 */
package com.brinovan.accurad.events

internal object SecondElementSelector: (Triple<String, String, Long>) -> String
{
	override fun invoke(it: Triple<String, String, Long>): String = it.second
}
