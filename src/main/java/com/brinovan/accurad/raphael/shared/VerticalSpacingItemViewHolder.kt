package com.brinovan.accurad.raphael.shared

import android.view.View

import com.brinovan.accurad.raphael.R

class VerticalSpacingItemViewHolder (view: View) : CollectionItemViewHolder(view){
    /**
     * Exposes only targetView, resolved once from its layout id.
     */
    val targetView: View = view.findViewById(R.id.verticalSpacingTargetView)
}
