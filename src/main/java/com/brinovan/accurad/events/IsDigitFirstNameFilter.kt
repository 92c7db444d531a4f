/*
 * Predicate that matches contacts whose first name starts with a digit, and an empty name gives
 * false.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.ReachbackContact

internal object IsDigitFirstNameFilter : (ReachbackContact) -> Boolean
{
	override fun invoke(reachbackContact: ReachbackContact): Boolean = reachbackContact.firstName.run {
		toCharArray().firstOrNull()?.isDigit() == true }
}
