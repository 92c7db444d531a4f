/*
 * Binds a title-only item into its holder, returning false and changing nothing for a null item.
 */
package com.brinovan.accurad.raphael.shared

import android.util.TypedValue

import com.brinovan.accurad.raphael.models.TitleOnlyFirstStyleDisplayItem

const val TITLE_ONLY_FIRST_STYLE_ITEM_VIEW_TYPE = 44373

fun TitleOnlyFirstStyleDisplayItem?.bind(holder: TitleOnlyFirstStyleItemViewHolder): Boolean {

    if(this == null){
        return false
    }

    // Set title text
    holder.titleTextView.text = titleText
    // The size is read as scaled pixels, so 18 becomes 18sp; a null size leaves the earlier size
    // in place.
    fontSize?.let { holder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }

    return true
}
