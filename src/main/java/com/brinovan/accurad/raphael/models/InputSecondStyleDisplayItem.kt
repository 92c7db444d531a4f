/*
 * Second-style input item with a fixed title and uneditable text, where only valueText is mutable.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

class InputSecondStyleDisplayItem(
	override val id: String = "",
	val titleText: String = "",
	val uneditableText: String = "",
	var valueText: String = ""
): CollectionItem(id)
