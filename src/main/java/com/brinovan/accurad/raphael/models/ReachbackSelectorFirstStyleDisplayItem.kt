package com.brinovan.accurad.raphael.models

import android.text.SpannableString

/**
 * A class which represents the first style of a reachback selector item.
 *
 * @property id Some kind of string identifier.
 * @property titleText Text that will be display on a screen.
 * @property firstText Text of the first option.
 * @property isFirstSelected True if firstText is selected.
 */
data class ReachbackSelectorFirstStyleDisplayItem(override val id: String = "",
                                                  override val titleText: SpannableString? = null,
                                                  val firstText: String = "",
                                                  var isFirstSelected: Boolean = false) : ReachbackSelectorDisplayItem(id, titleText)
