package com.brinovan.accurad.raphael.shared

import com.brinovan.accurad.raphael.models.TitleAndSubtitleDisplayItem

// TODO: Auslagern der ViewTypes in eine Sealed Class?
const val TITLE_AND_SUBTITLE_ITEM_VIEW_TYPE = 9000

/**
 * A null item leaves the holder untouched and returns false; otherwise returns true.
 */
fun TitleAndSubtitleDisplayItem?.bind(viewHolder: TitleAndSubtitleItemViewHolder): Boolean {

    if(this == null){
        return false
    }

    // Set title text
    viewHolder.titleTextView.text = titleText
    viewHolder.subtitleTextView.text = subtitleText

    return true
}
