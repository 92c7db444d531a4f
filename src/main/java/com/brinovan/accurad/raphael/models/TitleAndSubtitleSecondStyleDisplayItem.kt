/*
 * Data class whose subtitle has an optional color, an optional icon and a clickable flag. Equality
 * covers every constructor property, so reassigning a var changes equality.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

data class TitleAndSubtitleSecondStyleDisplayItem(
    override val id: String = "",
    var titleText: String = "",
    var subtitleText: String = "",
    var subtitleTextColorResource: Int? = null,
    var subtitleIconDrawableResource: Int? = null,
    var isSubtitleClickable: Boolean = true
) : CollectionItem(id)
