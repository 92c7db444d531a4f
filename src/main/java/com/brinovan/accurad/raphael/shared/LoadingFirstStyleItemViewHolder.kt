/*
 * Wraps the cell view without looking up any child views.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View

internal class LoadingFirstStyleItemViewHolder(
    view: View
) : CollectionItemViewHolder(view)
