/*
 * Predicate that keeps triples whose first string is not empty.
 */
package com.brinovan.accurad.events

internal object FirstNotEmptyFilter: (Triple<String, String, Long>) -> Boolean
{
	override fun invoke(it: Triple<String, String, Long>): Boolean = it.first.isNotEmpty()
}
