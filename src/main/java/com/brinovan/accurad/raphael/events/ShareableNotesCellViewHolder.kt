/*
 * Gives shareable notes cells their own collection item holder type, with no views added.
 */
package com.brinovan.accurad.raphael.events

import android.view.View
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder

class ShareableNotesCellViewHolder(view: View) : CollectionItemViewHolder(view)
