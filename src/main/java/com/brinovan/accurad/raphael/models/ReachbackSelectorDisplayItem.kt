package com.brinovan.accurad.raphael.models

import android.text.SpannableString
import com.brinovan.accurad.raphael.shared.CollectionItem

/**
 * A class which represents the basics of a reachback selector item.
 *
 * @property id Some kind of string identifier.
 * @property titleText Text that will be display on a screen.
 */
open class ReachbackSelectorDisplayItem(override val id: String = "",
                                        open val titleText: SpannableString? = null) : CollectionItem(id)
