/*
 * Builds the list adapter for the indicators settings screen, which shows five cell kinds: title
 * and subtitle, horizontal strip, titled running switch, seek bar and vertical spacing.
 * getItemViewType picks a view-type constant from the item's class. onCreateViewHolder inflates
 * the matching layout and attaches listeners to switch and seek-bar cells once per holder.
 * onBindViewHolder then copies the item's data into the holder. The listeners look up their item
 * through the holder's adapterPosition when an event fires, so a recycled holder writes to the
 * item it currently shows. Switch changes are stored in the item and reported to the caller;
 * seek-bar changes are only stored.
 */
package com.brinovan.accurad.raphael.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.SeekBar
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.SeekBarFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitledRunningSwitchDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.models.bind
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.HorizontalStripItemViewHolder
import com.brinovan.accurad.raphael.shared.SeekBarFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TitleAndSubtitleSecondStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TitledRunningSwitchItemViewHolder
import com.brinovan.accurad.raphael.shared.VerticalSpacingItemViewHolder
import com.brinovan.accurad.raphael.shared.bind
import kotlin.Pair
import com.brinovan.accurad.raphael.shared.TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.HORIZONTAL_STRIP_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.VERTICAL_SPACING_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.SEEK_BAR_FIRST_STYLE_ITEM_VIEW_TYPE

private const val INDICATORS_SETTINGS_COLLECTION_FRAGMENT_TAG = "indicators.settings.collection.fragment.tag"
private const val ENABLED_RUNNING_SWITCH_ITEM_ID = "indicators.settings.enabled.switch.item.id"
private const val DISABLED_RUNNING_SWITCH_ITEM_ID = "indicators.settings.disabled.switch.item.id"
private const val SEARCH_MODE_TITLE_ID = "indicators.settings.search.mode.title.id"
private const val HEADPHONE_TITLE_ID = "indicators.settings.headphone.title.id"
private const val HEADPHONE_VOLUME_SEEK_BAR_ID = "indicator.settings.headphone.volume.seek.bar.id"
private const val SEARCH_MODE_LED_RUNNING_SWITCH_ID = "indicators.settings.search.mode.led.running.switch.item.id"
private const val SEARCH_MODE_SOUND_RUNNING_SWITCH_ID = "indicators.settings.search.mode.sound.running.switch.item.id"
private const val SEARCH_MODE_CHIRP_RUNNING_SWITCH_ID = "indicators.settings.search.mode.chirp.running.switch.item.id"
private const val DISCREET_MODE_TITLE_ID = "indicators.settings.discreet.mode.title.id"
private const val DISCREET_MODE_LED_RUNNING_SWITCH_ID = "indicators.settings.discreet.mode.led.running.switch.item.id"
private const val DISCREET_MODE_SOUND_RUNNING_SWITCH_ID = "indicators.settings.discreet.mode.sound.running.switch.item.id"

/**
 * The callback runs each time a switch cell's selection changes, after the item has been updated;
 * its pair holds the item's id first and the selected id second.
 */
fun indicatorsSettingsAdapter(
    onChangedSelectedItemForSwitch: (Pair<String, String>) -> Unit
): CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder> = object : CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {

    // Any item that is not one of the four tested classes gets the vertical spacing type, whether
    // or not it is a VerticalSpacingDisplayItem.
    override fun getItemViewType(position: Int) = when (itemAt(position)) {
        is TitleAndSubtitleSecondStyleDisplayItem -> TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE
        is HorizontalStripDisplayItem -> HORIZONTAL_STRIP_ITEM_VIEW_TYPE
        is TitledRunningSwitchDisplayItem -> TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE
        is SeekBarFirstStyleDisplayItem -> SEEK_BAR_FIRST_STYLE_ITEM_VIEW_TYPE
        else -> VERTICAL_SPACING_ITEM_VIEW_TYPE
    }

    // Each branch inflates with the parent so layout params resolve, but with attachToRoot false
    // because the list attaches the view itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE -> {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.cell_title_and_subtitle_second_style, parent, false)
            TitleAndSubtitleSecondStyleItemViewHolder(view)
        }
        HORIZONTAL_STRIP_ITEM_VIEW_TYPE -> {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.cell_horizontal_strip, parent, false)
            HorizontalStripItemViewHolder(view)
        }
        TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE -> {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.cell_titled_running_switch, parent, false)
            TitledRunningSwitchItemViewHolder(view).apply {
                // The listener is set once, when the holder is created, and reads the holder's
                // position only when a selection happens, so it follows the holder through
                // recycling.
                val viewHolderWithFinalModifier = this
                // If the item at the holder's position is not a switch item, the safe cast gives
                // null and nothing is stored or reported.
                runningSwitch.onSelectItem { selectedItemId ->
                    val itemAtPosition = itemAt(viewHolderWithFinalModifier.adapterPosition)
                    (itemAtPosition as? TitledRunningSwitchDisplayItem)?.let { item ->
                        item.idOfSelectedItem = selectedItemId
                        // The item is updated before the caller is told, so a rebind that happens
                        // during or after the callback shows the new selection.
                        onChangedSelectedItemForSwitch(Pair(item.id, selectedItemId))
                    }
                }
            }
        }
        SEEK_BAR_FIRST_STYLE_ITEM_VIEW_TYPE -> {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.cell_seek_bar_first_style, parent, false)
            SeekBarFirstStyleItemViewHolder(view).apply {
                val viewHolderWithFinalModifier = this
                seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        // The label follows every progress change, whether it comes from a drag or
                        // from code, because fromUser is ignored; dragging to 37 shows "37".
                        viewHolderWithFinalModifier.valueTextView.text = progress.toString()
                    }

                    override fun onStartTrackingTouch(p0: SeekBar?) {}

                    // The value is stored only when a touch ends, so intermediate drag values are
                    // never written. A progress change made by code does not reach the item, and
                    // no seek-bar change is reported to the caller.
                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        seekBar?.let { safeSeekBar ->
                            val itemAtPosition = itemAt(viewHolderWithFinalModifier.adapterPosition)
                            (itemAtPosition as? SeekBarFirstStyleDisplayItem)?.value = safeSeekBar.progress
                        }
                    }

                })
            }
        }
        else -> {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.cell_vertical_spacing, parent, false)
            VerticalSpacingItemViewHolder(view)
        }
    }

    // The item class and holder class must both match. An item of another class is mapped to the
    // spacing type, but it fails every branch, so its holder is left as it was.
    override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
        val item = itemAt(position)
        when {
            item is TitleAndSubtitleSecondStyleDisplayItem && holder is TitleAndSubtitleSecondStyleItemViewHolder ->
                item.bind(holder)
            item is VerticalSpacingDisplayItem && holder is VerticalSpacingItemViewHolder ->
                item.bind(holder)
            item is HorizontalStripDisplayItem && holder is HorizontalStripItemViewHolder ->
                item.bind(holder)
            item is TitledRunningSwitchDisplayItem && holder is TitledRunningSwitchItemViewHolder ->
                item.bind(holder)
            item is SeekBarFirstStyleDisplayItem && holder is SeekBarFirstStyleItemViewHolder ->
                item.bind(holder)
        }
    }
}
