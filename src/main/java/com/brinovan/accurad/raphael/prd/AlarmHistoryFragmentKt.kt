/*
 * Builds the alarm history list from the shared collection adapter. Each row's item class, and for
 * alarms also its category, selects a view type. That view type selects the cell layout and
 * holder, and the bind helpers of the item models fill the cell. Every holder gets a click
 * listener, but only alarm rows pass a selection on. The JvmName makes Java callers reach these
 * top-level functions through the class AlarmHistoryFragmentKt.
 */
@file:JvmName("AlarmHistoryFragmentKt")

package com.brinovan.accurad.raphael.prd

import android.view.LayoutInflater
import android.view.ViewGroup
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.AlarmHistoryCategory
import com.brinovan.accurad.raphael.models.AlarmHistoryDisplayItem
import com.brinovan.accurad.raphael.models.LoadingFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleOnlyFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.models.bind
import com.brinovan.accurad.raphael.shared.ALARM_HISTORY_DOSE_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.ALARM_HISTORY_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.AlarmHistoryDoseItemViewHolder
import com.brinovan.accurad.raphael.shared.AlarmHistoryItemViewHolder
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.LOADING_FIRST_STYLE_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.LoadingFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TITLE_ONLY_FIRST_STYLE_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.TitleOnlyFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.VERTICAL_SPACING_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.VerticalSpacingItemViewHolder
import com.brinovan.accurad.raphael.shared.bind

/**
 * Rows of the alarm history: dose-rate alarms in the full cell, dose alarms in the dose-only cell,
 * then the loading, progress and spacing rows. A tap on an alarm row hands its id to onSelectItem.
 */
internal fun alarmHistoryAdapter() = object : CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {

    // DOSE alarms get a view type of their own so they inflate the dose-only cell. Any item class
    // not matched here, including VerticalSpacingDisplayItem, falls to the spacing type.
    override fun getItemViewType(position: Int) = when (val item = itemAt(position)) {
        is AlarmHistoryDisplayItem ->
            if (item.category == AlarmHistoryCategory.DOSE) ALARM_HISTORY_DOSE_ITEM_VIEW_TYPE else ALARM_HISTORY_ITEM_VIEW_TYPE
        is LoadingFirstStyleDisplayItem -> LOADING_FIRST_STYLE_ITEM_VIEW_TYPE
        is TitleOnlyFirstStyleDisplayItem -> TITLE_ONLY_FIRST_STYLE_ITEM_VIEW_TYPE
        else -> VERTICAL_SPACING_ITEM_VIEW_TYPE
    }

    // The view type from getItemViewType picks the layout. A type not listed gives a spacing cell
    // rather than an error.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ALARM_HISTORY_ITEM_VIEW_TYPE -> AlarmHistoryItemViewHolder(inflater.inflate(R.layout.cell_alarm_history, parent, false))
            ALARM_HISTORY_DOSE_ITEM_VIEW_TYPE -> AlarmHistoryDoseItemViewHolder(inflater.inflate(R.layout.cell_dose_alarm_history, parent, false))
            LOADING_FIRST_STYLE_ITEM_VIEW_TYPE -> LoadingFirstStyleItemViewHolder(inflater.inflate(R.layout.cell_loading_first_style, parent, false))
            TITLE_ONLY_FIRST_STYLE_ITEM_VIEW_TYPE -> TitleOnlyFirstStyleItemViewHolder(inflater.inflate(R.layout.cell_title_only_first_style, parent, false))
            else -> VerticalSpacingItemViewHolder(inflater.inflate(R.layout.cell_vertical_spacing, parent, false))
        }.apply {
            // The listener is set once, when the holder is created, not on each bind, so it keeps
            // working after the holder is rebound to another row. Taps on loading, title and
            // spacing rows reach it too but find no alarm item and do nothing.
            itemView.setOnClickListener {
                clickDelay.perform {
                    // The position is read at click time, because holders are reused for other rows.
                    (itemAt(adapterPosition) as? AlarmHistoryDisplayItem)?.let { onSelectItem?.invoke(it.id) }
                }
            }
        }
    }

    // Binding goes first by item class, then by holder class. A holder that does not match its
    // item is skipped by the safe casts or the inner when instead of throwing.
    // LoadingFirstStyleDisplayItem has no branch, so its cell shows only what its layout holds.
    override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
        when (val item = itemAt(position)) {
            is AlarmHistoryDisplayItem -> when (holder) {
                is AlarmHistoryItemViewHolder -> bind(item, holder)
                is AlarmHistoryDoseItemViewHolder -> bind(item, holder)
            }
            is TitleOnlyFirstStyleDisplayItem -> (holder as? TitleOnlyFirstStyleItemViewHolder)?.let { item.bind(it) }
            is VerticalSpacingDisplayItem -> (holder as? VerticalSpacingItemViewHolder)?.let { item.bind(it) }
        }
    }
}
