/*
 * Subclasses the selector cell holder without adding members, which gives this cell kind a type of
 * its own.
 */
package com.brinovan.accurad.raphael.events

import android.view.View

internal class PhotoSelectorLoadingCellViewHolder(view: View) : PhotosSelectorCellViewHolder(view)
