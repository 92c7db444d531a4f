/*
 * Base type for child fragments that receive a snapshot item and redraw on request.
 */
package com.brinovan.accurad.raphael.prd

import androidx.fragment.app.Fragment

abstract class ActivePrdChildFragment : Fragment() {

    abstract fun updateItem(item: PrdSnapshotDisplayItem?)
    abstract fun renderUi()
}
