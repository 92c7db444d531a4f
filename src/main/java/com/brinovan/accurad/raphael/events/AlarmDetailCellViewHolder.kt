/*
 * Wraps an alarm detail cell's view and adds no behavior to CollectionItemViewHolder.
 */
package com.brinovan.accurad.raphael.events

import android.view.View

import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder

class AlarmDetailCellViewHolder(view: View) : CollectionItemViewHolder(view)
