/*
 * Carries one alarm history card's preformatted texts, type icon and background drawable, and
 * passes the same id up to CollectionItem.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.CollectionItem

/**
 * The icon resource defaults to 0, while the background defaults to the first card background
 * drawable.
 */
data class AlarmHistoryDisplayItem(
        override val id: String = "",

        val startText: String = "",

        val durationText: String = "",

        // min, max, mean dose rates
        val minDoseRateText: String = "",
        val maxDoseRateText: String = "",
        val meanDoseRateText: String = "",

        // dose text
        val doseText: String = "",

        // type text, type icon
        val typeText: String = "",
        val typeIconResource: Int = 0,

        val backgroundResource: Int =  R.drawable.alarm_history_card_content_view_background_1,

        val category: AlarmHistoryCategory = AlarmHistoryCategory.DOSE_RATE): CollectionItem(id)
