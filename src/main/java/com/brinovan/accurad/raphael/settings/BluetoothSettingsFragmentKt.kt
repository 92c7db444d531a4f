/*
 * Holds the fragment tag and row id shared with BluetoothSettingsFragment, and builds the adapter
 * for its list. Title-and-subtitle items get their own view type, and every other item falls back
 * to the vertical spacing type. onCreateViewHolder inflates the cell layout for that type.
 * onBindViewHolder binds an item only when the item and holder types match. The JvmName annotation
 * fixes the generated class name.
 */
@file:JvmName("BluetoothSettingsFragmentKt")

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

// Tags

internal const val BLUETOOTH_SETTINGS_COLLECTION_FRAGMENT_TAG = "bluetooth.settings.collection.fragment.tag"

// Ids

internal const val CONNECTION_TYPE_TITLE_AND_SUBTITLE_ID = "connection.type.title.and.subtitle.id"

// Adapters

internal fun bluetoothSettingsAdapter() = object : CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {

	// Overrides

	override fun getItemViewType(position: Int) = when (itemAt(position)) {
		is TitleAndSubtitleThirdStyleDisplayItem -> TITLE_AND_SUBTITLE_THIRD_STYLE_ITEM_VIEW_TYPE
		else -> VERTICAL_SPACING_ITEM_VIEW_TYPE
	}

	// Any view type other than the title-and-subtitle one gets a spacing cell.
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder = when (viewType) {
		TITLE_AND_SUBTITLE_THIRD_STYLE_ITEM_VIEW_TYPE -> TitleAndSubtitleThirdStyleItemViewHolder(
			LayoutInflater.from(parent.context).inflate(R.layout.cell_title_and_subtitle_third_style, parent, false)
		)
		else -> VerticalSpacingItemViewHolder(
			LayoutInflater.from(parent.context).inflate(R.layout.cell_vertical_spacing, parent, false)
		)
	}

	// If the holder type does not match the item, or the item is neither type, the row is left
	// unbound.
	override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
		when (val item = itemAt(position)) {
			is TitleAndSubtitleThirdStyleDisplayItem -> (holder as? TitleAndSubtitleThirdStyleItemViewHolder)?.let { item.bind(it) }
			is VerticalSpacingDisplayItem -> (holder as? VerticalSpacingItemViewHolder)?.let { item.bind(it) }
		}
	}
}
