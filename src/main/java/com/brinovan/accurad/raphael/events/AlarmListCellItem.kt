/*
 * Display data for one alarm row, plus mutable internal layout fields. As a data class, its
 * equality and copy cover every constructor property, layout state included.
 */
package com.brinovan.accurad.raphael.events

import com.brinovan.accurad.raphael.shared.CollectionItem

data class AlarmListCellItem(
        override val id : String = "",
        val iconResourceId: Int? = null,
        val typeText: String = "",
        val timeText: String = "",
        val timeEndText: String = "",
        val valueText: String = "",
        val unitText: String = "",
        val topStripColor: Int? = null,
        val isSent: Boolean = false,
        val isBookmarked: Boolean = false,

        // Layout state of the cell's subviews
        internal var leftSubviewBackgroundViewImageResource: Int? = null,
        internal var leftSubviewTopMargin: Int = 0,
        internal var rightSubviewTopMargin: Int = 0,
        internal var leftSubviewBottomMargin: Int = 0
) : CollectionItem(id)
