/*
 * Binds a title-with-loader item into its holder; for a null item it returns false and changes
 * nothing.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View

import com.brinovan.accurad.raphael.models.TitleWithLoaderFirstStyleDisplayItem

const val TITLE_WITH_LOADER_FIRST_STYLE_VIEW_TYPE = 120820

fun TitleWithLoaderFirstStyleDisplayItem?.bind(viewHolder: TitleWithLoaderFirstStyleViewHolder): Boolean {

    if(this == null){
        return false
    }

    viewHolder.titleTextView.text = titleText
    // INVISIBLE rather than GONE keeps the loader's space in the layout while it is hidden.
    viewHolder.loaderView.visibility = if(isLoaderVisible) View.VISIBLE else View.INVISIBLE

    return true
}
