/*
 * Declares a photo cell view holder that adds nothing to CollectionItemViewHolder.
 */
package com.brinovan.accurad.raphael.events

import android.view.View
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder

class ShareablePhotosCellViewHolder(view: View) : CollectionItemViewHolder(view)
