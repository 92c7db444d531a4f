/*
 * Open base for the selector cell holders; it adds nothing to CollectionItemViewHolder and gives
 * the camera, image and loading holders one shared type.
 */
package com.brinovan.accurad.raphael.events

import android.view.View

import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder

internal open class PhotosSelectorCellViewHolder(view: View) : CollectionItemViewHolder(view)
