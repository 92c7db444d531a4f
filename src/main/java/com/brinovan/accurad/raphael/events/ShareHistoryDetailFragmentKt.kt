/*
 * Builds the RecyclerView adapter used by the share history detail list. getItemViewType maps each
 * row's class to a view type. onCreateViewHolder makes a matching holder for that type, either
 * inflated from a layout or built from a frame layout. onBindViewHolder binds the simple rows from
 * their own data. For the alarm detail, photos and notes cells, it instead calls optional
 * callbacks so the caller can fill the child fragments hosted in those cells. Any row class not
 * listed is treated as vertical spacing.
 */
@file:JvmName("ShareHistoryDetailFragmentKt")

package com.brinovan.accurad.raphael.events

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.AlarmDetailCellDisplayItem
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.ShareableNotesCellDisplayItem
import com.brinovan.accurad.raphael.models.ShareablePhotosCellDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.models.bind
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.HorizontalStripItemViewHolder
import com.brinovan.accurad.raphael.shared.TitleAndSubtitleItemViewHolder
import com.brinovan.accurad.raphael.shared.VerticalSpacingItemViewHolder
import com.brinovan.accurad.raphael.shared.bind
import com.brinovan.accurad.raphael.shared.HORIZONTAL_STRIP_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.VERTICAL_SPACING_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.TITLE_AND_SUBTITLE_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.models.ALARM_DETAIL_CELL_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.models.SHAREABLE_PHOTOS_CELL_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.models.SHAREABLE_NOTES_CELL_ITEM_VIEW_TYPE

/**
 * Every callback defaults to null. When a callback is null, its cell is created but nothing is
 * bound into it.
 */
internal fun shareHistoryDetailAdapter(
    onConfigureAlarmDetailFragment: (() -> Unit)? = null,
    onConfigureShareablePhotosFragment: (() -> Unit)? = null,
    onConfigureShareableNotesFragment: (() -> Unit)? = null,
): CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder> =
    object : CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {
        // The checks run in order and the first match wins. VerticalSpacingDisplayItem, and any
        // other unlisted class, falls through to the spacing type.
        override fun getItemViewType(position: Int): Int {
            val item = itemAt(position)

            return when {
                item is HorizontalStripDisplayItem -> HORIZONTAL_STRIP_ITEM_VIEW_TYPE
                item is TitleAndSubtitleDisplayItem -> TITLE_AND_SUBTITLE_ITEM_VIEW_TYPE
                item is AlarmDetailCellDisplayItem -> ALARM_DETAIL_CELL_ITEM_VIEW_TYPE
                item is ShareablePhotosCellDisplayItem -> SHAREABLE_PHOTOS_CELL_ITEM_VIEW_TYPE
                item is ShareableNotesCellDisplayItem -> SHAREABLE_NOTES_CELL_ITEM_VIEW_TYPE
                else -> VERTICAL_SPACING_ITEM_VIEW_TYPE
            }
        }

        // The three cell holders wrap frame layouts built from the parent's context. The other
        // holders inflate their layouts with attachToRoot false, because RecyclerView attaches the
        // views itself.
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): CollectionItemViewHolder =
            when (viewType) {
                HORIZONTAL_STRIP_ITEM_VIEW_TYPE ->
                    HorizontalStripItemViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.cell_horizontal_strip, parent, false)
                    )

                TITLE_AND_SUBTITLE_ITEM_VIEW_TYPE ->
                    TitleAndSubtitleItemViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.cell_title_and_subtitle, parent, false)
                    )

                // This holder type is what lets onBindViewHolder recognise the alarm cell and call
                // its configure callback.
                ALARM_DETAIL_CELL_ITEM_VIEW_TYPE -> AlarmDetailCellViewHolder(alarmDetailFrameLayout(parent.context))

                SHAREABLE_PHOTOS_CELL_ITEM_VIEW_TYPE ->
                    ShareablePhotosCellViewHolder(shareablePhotosFrameLayout(parent.context))

                SHAREABLE_NOTES_CELL_ITEM_VIEW_TYPE ->
                    ShareableNotesCellViewHolder(shareableNotesFrameLayout(parent.context))

                else ->
                    VerticalSpacingItemViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.cell_vertical_spacing, parent, false)
                    )
            }

        // Each branch requires both the item and the holder to have the expected types. A pair
        // that does not match any branch is left unbound.
        override fun onBindViewHolder(
            holder: CollectionItemViewHolder,
            position: Int,
        ) {
            val item = itemAt(position)

            when {
                item is VerticalSpacingDisplayItem && holder is VerticalSpacingItemViewHolder ->
                    item.bind(holder)

                // This row calls the top-level bind(item, holder), while the spacing and title
                // rows use the bind extension on the item.
                item is HorizontalStripDisplayItem && holder is HorizontalStripItemViewHolder ->
                    bind(item, holder)

                item is TitleAndSubtitleDisplayItem && holder is TitleAndSubtitleItemViewHolder ->
                    item.bind(holder)

                // The three cell branches do not read the item's contents. Each callback uses
                // values held by whoever supplied it, such as the fragment's own alarm, photo and
                // notes fields.
                item is AlarmDetailCellDisplayItem && holder is AlarmDetailCellViewHolder ->
                    onConfigureAlarmDetailFragment?.invoke()

                item is ShareablePhotosCellDisplayItem && holder is ShareablePhotosCellViewHolder ->
                    onConfigureShareablePhotosFragment?.invoke()

                item is ShareableNotesCellDisplayItem && holder is ShareableNotesCellViewHolder ->
                    onConfigureShareableNotesFragment?.invoke()
            }
        }
    }
