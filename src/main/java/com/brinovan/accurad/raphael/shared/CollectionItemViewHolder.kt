/*
 * Common holder supertype that CollectionFragmentAdapter requires for its holders.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class CollectionItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
