/*
 * Holds the mutable display state of a first-style input list item: texts, colour resource,
 * animation, visibility, enabled and masking flags.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

/**
 * Not a data class, so no equals, copy or componentN is generated for these fields.
 */
class InputFirstStyleDisplayItem(
	override val id: String = "",
	var titleText: String = "",
	var titleColorResource: Int = android.R.color.white,
	var subtitleText: String = "",
	var valueText: String = "",
	var shouldAnimateOnViewedInitially: Boolean = true,
	var shouldPerformRemoveAnimation: Boolean = false,

	/**
	 * Whether the item is interactive.
	 */
	var isInteractive: Boolean = true,
	var valueInputViewIsVisible: Boolean = true,
	var isEnabled: Boolean = true,
	var cellResourceId: Int? = null,
	var hintText: String? = null,
	var passwordMask: Boolean = false
): CollectionItem(id)
