/*
 * Pairs a view-type number with a binder that copies a third-style item's title and subtitle into
 * its holder, returning false when no item exists.
 */
package com.brinovan.accurad.raphael.shared

import com.brinovan.accurad.raphael.models.TitleAndSubtitleThirdStyleDisplayItem

const val TITLE_AND_SUBTITLE_THIRD_STYLE_ITEM_VIEW_TYPE = 10913

fun TitleAndSubtitleThirdStyleDisplayItem?.bind(viewHolder: TitleAndSubtitleThirdStyleItemViewHolder): Boolean {

    if(this == null){
        return false
    }

    // Set title text
    viewHolder.titleTextView.text = titleText
    viewHolder.subtitleTextView.text = subtitleText

    return true
}
