/*
 * Predicate that passes only non-empty lists of image path triples.
 */
package com.brinovan.accurad.events

internal object NonEmptyImagePathsFilter: (List<Triple<String, String, Long>>) -> Boolean
{
	override fun invoke(it: List<Triple<String, String, Long>>): Boolean = it.isNotEmpty()
}
