/*
 * Adds nothing to CollectionItemViewHolder; it gives reachback selector cell holders one open
 * common type.
 */
package com.brinovan.accurad.raphael.reachback

import android.view.View
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder

internal open class ReachbackSelectorItemViewHolder(view: View) : CollectionItemViewHolder(view)
