/*
 * Supplies the list adapter and shared keys used by the about settings screen. The adapter maps
 * each item's class to a view type, inflates the matching cell layout for that type, and then
 * binds item to holder only when both sides match.
 */
@file:JvmName("AboutSettingsFragmentKt")

package com.brinovan.accurad.raphael.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.TitleAndSubtitleThirdStyleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.models.bind
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.TitleAndSubtitleThirdStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.VerticalSpacingItemViewHolder
import com.brinovan.accurad.raphael.shared.bind
import com.brinovan.accurad.raphael.shared.VERTICAL_SPACING_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.TITLE_AND_SUBTITLE_THIRD_STYLE_ITEM_VIEW_TYPE

/**
 * Must equal the tag passed in AboutSettingsFragment.onViewCreated, since collectionFragment()
 * looks the child up by this value.
 */
internal const val ABOUT_SETTINGS_COLLECTION_FRAGMENT_TAG =
    "about.settings.collection.fragment.tag"

/**
 * Given only to the battery voltage row, so updateBatteryVoltage can find and refresh that one
 * row.
 */
internal const val BATTERY_TITLE_AND_SUBTITLE_ID = "battery.title.and.subtitle.id"

/**
 * Builds a new adapter on every call; AboutSettingsFragment keeps the first one it creates in its
 * adapter field.
 */
internal fun aboutSettingsAdapter() =
    object : CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {
        // Every item that is not a title-and-subtitle row, including spacers and any other class,
        // gets the spacing view type.
        override fun getItemViewType(position: Int) =
            when (itemAt(position)) {
                is TitleAndSubtitleThirdStyleDisplayItem ->
                    TITLE_AND_SUBTITLE_THIRD_STYLE_ITEM_VIEW_TYPE
                else ->
                    VERTICAL_SPACING_ITEM_VIEW_TYPE
            }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CollectionItemViewHolder =
            when (viewType) {
                // Inflating with attachToRoot false leaves attaching the cell to the RecyclerView,
                // while parent still supplies the layout params.
                TITLE_AND_SUBTITLE_THIRD_STYLE_ITEM_VIEW_TYPE ->
                    TitleAndSubtitleThirdStyleItemViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                            R.layout.cell_title_and_subtitle_third_style,
                            parent,
                            false
                        )
                    )
                else ->
                    VerticalSpacingItemViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                            R.layout.cell_vertical_spacing,
                            parent,
                            false
                        )
                    )
            }

        // An item whose class does not match its holder is left unbound; getItemViewType allows
        // this for any item other than the two known kinds.
        override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
            val item = itemAt(position)
            when {
                item is TitleAndSubtitleThirdStyleDisplayItem &&
                    holder is TitleAndSubtitleThirdStyleItemViewHolder ->
                    item.bind(holder)
                item is VerticalSpacingDisplayItem && holder is VerticalSpacingItemViewHolder ->
                    item.bind(holder)
                else -> {
                }
            }
        }
    }
