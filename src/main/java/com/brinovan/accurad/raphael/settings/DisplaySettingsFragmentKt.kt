/*
 * Builds the list adapter for the display settings screen and a language validator that accepts
 * everything. The adapter maps each row model to a view type, inflates the matching layout and
 * holder for that type, and binds the model to the holder. Rows of unrecognised type are shown as
 * vertical spacing. Switch, numeric input and option selector holders get their listeners once
 * when they are created; each event looks up the row's current model through adapterPosition and
 * either writes the new value back into it or reports the row's id through onSelectItem.
 */
package com.brinovan.accurad.raphael.settings

import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.MultipleOptionSelectorFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitledRunningSwitchDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.models.bind
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.HorizontalStripItemViewHolder
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.MultipleOptionSelectorFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TitleAndSubtitleSecondStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TitledRunningSwitchItemViewHolder
import com.brinovan.accurad.raphael.shared.VerticalSpacingItemViewHolder
import com.brinovan.accurad.raphael.shared.bind
import com.brinovan.accurad.raphael.shared.hideKeyboardFrom
import com.brinovan.accurad.raphael.shared.TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.HORIZONTAL_STRIP_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.VERTICAL_SPACING_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.INPUT_FIRST_STYLE_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.MULTIPLE_OPTION_SELECTOR_FIRST_STYLE_ITEM_VIEW_TYPE

private const val DISPLAY_SETTINGS_COLLECTION_FRAGMENT_TAG = "display.settings.collection.fragment.tag"

private const val LOCK_KEYS_RUNNING_SWITCH_ID = "lock.keys.running.switch.id"
private const val SHOW_TREND_CURVE_RUNNING_SWITCH_ID = "show.trend.curve.running.switch.id"
private const val MEASUREMENT_UNIT_RUNNING_SWITCH_ID = "measurement.unit.running.switch.id"
private const val ZERO_NINE_MODE_RUNNING_SWITCH_ID = "zero.nine.mode.running.switch.id"
private const val SHOULD_SLEEP_DISPLAY_RUNNING_SWITCH_ID = "should.sleep.display.running.switch.id"
private const val TURN_OFF_DISPLAY_AFTER_N_SECONDS_VALUE_INPUT_ID = "turn.off.display.after.n.seconds.value.input.id"
private const val SHOULD_DISPLAY_BACKLIGHT_RUNNING_SWITCH_ID = "should.display.backlight.running.switch.id"
private const val DARK_MODE_RUNNING_SWITCH_ID = "dark.mode.running.switch.id"
private const val SELECT_LANGUAGE_MULTIPLE_OPTION_SELECTOR_ID = "select.language.multiple.option.selector.id"
private const val SEARCH_UNIT_RUNNING_SWITCH_ID = "search.unit.running.switch.id"
private const val SHOULD_SEARCH_AFTER_ACKNOWLEDGED_RUNNING_SWITCH_ID = "should.search.after.acknowledged.running.switch.id"

private const val DISABLED_RUNNING_SWITCH_ITEM_ID = "disabled.switch.item.id"
private const val ENABLED_RUNNING_SWITCH_ITEM_ID = "enabled.switch.item.id"

/**
 * Returns a new anonymous adapter on each call, so every caller gets its own list state and its
 * own onSelectItem and clickDelay.
 */
internal fun displaySettingsAdapter(): CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder> {
    return object : CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {
        /**
         * Any model not matched below falls back to the spacing type, so it gets a spacing cell;
         * onBindViewHolder has no branch for such models, so the cell stays unbound.
         */
        override fun getItemViewType(position: Int): Int {
            return when (itemAt(position)) {
                is TitleAndSubtitleSecondStyleDisplayItem -> TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE
                is VerticalSpacingDisplayItem -> VERTICAL_SPACING_ITEM_VIEW_TYPE
                is HorizontalStripDisplayItem -> HORIZONTAL_STRIP_ITEM_VIEW_TYPE
                is TitledRunningSwitchDisplayItem -> TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE
                is InputFirstStyleDisplayItem -> INPUT_FIRST_STYLE_ITEM_VIEW_TYPE
                is MultipleOptionSelectorFirstStyleDisplayItem -> MULTIPLE_OPTION_SELECTOR_FIRST_STYLE_ITEM_VIEW_TYPE
                else -> VERTICAL_SPACING_ITEM_VIEW_TYPE
            }
        }

        /**
         * Listeners are attached here and not in onBindViewHolder, so each is set once per holder;
         * because holders are recycled across rows, every listener reads the model at
         * holder.adapterPosition when the event fires rather than capturing a model.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder {
            return when (viewType) {
                TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.cell_title_and_subtitle_second_style, parent, false)
                    TitleAndSubtitleSecondStyleItemViewHolder(view)
                }
                VERTICAL_SPACING_ITEM_VIEW_TYPE -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_vertical_spacing, parent, false)
                    VerticalSpacingItemViewHolder(view)
                }
                HORIZONTAL_STRIP_ITEM_VIEW_TYPE -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_horizontal_strip, parent, false)
                    HorizontalStripItemViewHolder(view)
                }
                TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.cell_titled_running_switch, parent, false)
                    // The explicit return leaves onCreateViewHolder with this holder, which gives
                    // the same result as ending the branch with the holder.
                    return TitledRunningSwitchItemViewHolder(view).also { holder ->
                        holder.titleTextView.isSingleLine = false
                        // The safe cast means that if the row at that position is not a switch
                        // row, the selection is ignored.
                        holder.runningSwitch.onSelectItem { id ->
                            val item = itemAt(holder.adapterPosition) as? TitledRunningSwitchDisplayItem
                            if (item != null) {
                                // The chosen option id is kept in the model so a later bind of a
                                // recycled holder shows it; the callback receives the row's own
                                // id, not the option id.
                                item.idOfSelectedItem = id
                                onSelectItem?.invoke(item.id)
                            }
                        }
                    }
                }
                INPUT_FIRST_STYLE_ITEM_VIEW_TYPE -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_input_first_style, parent, false)
                    return InputFirstStyleItemViewHolder(view).also { holder ->
                        holder.valueEditText.apply {
                            // At most five characters can be entered, and with the number input
                            // type these are digits, so the largest value typed is 99999.
                            filters =
                                arrayOf<InputFilter>(InputFilter.LengthFilter(5))

                            inputType = InputType.TYPE_CLASS_NUMBER

                            // On leaving the field: an empty value restores the item's text, a changed one is stored
                            setOnFocusChangeListener { v, hasFocus ->
                                if (hasFocus.not()) {
                                    val editView = v as? EditText
                                    val item =
                                        itemAt(holder.adapterPosition) as? InputFirstStyleDisplayItem
                                    if (editView != null && item != null) {
                                        val value = editView.text.toString()
                                        if (value.isEmpty()) {
                                            editView.setText(item.valueText)
                                        } else {
                                            // A non-empty value is written only when it differs
                                            // from the stored text and the row is not flagged for
                                            // a remove animation. For example, with valueText
                                            // "30", typing "45" and leaving the field stores "45";
                                            // clearing the field and leaving it puts "30" back.
                                            if (item.valueText != value && item.shouldPerformRemoveAnimation.not()) {
                                                item.valueText = value
                                            }
                                        }
                                    }
                                }
                            }

                            // Pressing Done clears focus, which runs the focus listener above, so
                            // the value is committed by the same path as tapping elsewhere;
                            // returning true consumes the action, and any other action returns
                            // false so the default handling runs.
                            setOnEditorActionListener { view, actionId, _ ->
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    view.clearFocus()
                                    // The keyboard is hidden through the view's context cast to
                                    // AppCompatActivity; when the context is not such an activity,
                                    // null is passed.
                                    hideKeyboardFrom(view.context as? AppCompatActivity)
                                    return@setOnEditorActionListener true
                                }
                                return@setOnEditorActionListener false
                            }
                        }
                    }
                }
                MULTIPLE_OPTION_SELECTOR_FIRST_STYLE_ITEM_VIEW_TYPE -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.cell_multiple_option_selector_first_style, parent, false)
                    // This branch has no explicit return, so the holder built by also is the value
                    // of the when expression.
                    MultipleOptionSelectorFirstStyleItemViewHolder(view).also { holder ->
                        holder.valueBgView.setOnClickListener {
                            // The click is wrapped in clickDelay.perform, and the position is read
                            // inside the wrapped block, so it is the position at the moment the
                            // block runs, not at the moment of the tap.
                            clickDelay.perform {
                                val position = holder.adapterPosition
                                itemAt(position)?.let {
                                    // The selector row does not change its model here; it only
                                    // reports the row id and leaves the choice to whoever set
                                    // onSelectItem.
                                    onSelectItem?.invoke(it.id)
                                }
                            }
                        }
                    }
                }
                else -> {
                    val view =
                        LayoutInflater.from(parent.context).inflate(
                            R.layout.cell_vertical_spacing,
                            parent,
                            false,
                        )
                    VerticalSpacingItemViewHolder(view)
                }
            }
        }

        /**
         * Binding happens only when both the model type and the holder type match; a mismatched
         * pair is left unbound rather than cast.
         */
        override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
            when (val item = itemAt(position)) {
                is TitleAndSubtitleSecondStyleDisplayItem -> {
                    if (holder is TitleAndSubtitleSecondStyleItemViewHolder) {
                        item.bind(holder)
                    }
                }
                is VerticalSpacingDisplayItem -> {
                    if (holder is VerticalSpacingItemViewHolder) {
                        item.bind(holder)
                    }
                }
                is HorizontalStripDisplayItem -> {
                    if (holder is HorizontalStripItemViewHolder) {
                        item.bind(holder)
                    }
                }
                is TitledRunningSwitchDisplayItem -> {
                    if (holder is TitledRunningSwitchItemViewHolder) {
                        item.bind(holder)
                    }
                }
                is InputFirstStyleDisplayItem -> {
                    if (holder is InputFirstStyleItemViewHolder) {
                        item.bind(holder)
                        // The Done action is set on every bind so the keyboard offers the action
                        // the editor listener handles; clearing focus keeps a recycled field from
                        // starting out focused.
                        holder.valueEditText.imeOptions = EditorInfo.IME_ACTION_DONE
                        holder.valueEditText.clearFocus()
                    }
                }
                is MultipleOptionSelectorFirstStyleDisplayItem -> {
                    if (holder is MultipleOptionSelectorFirstStyleItemViewHolder) {
                        item.bind(holder)
                    }
                }
            }
        }
    }
}

/**
 * Returns a validator whose check ignores both the language data and the fragment and always
 * reports the language as supported.
 */
internal fun defaultLanguageValidator(): LanguageValidator {
    return object : LanguageValidator {
        override fun isLanguageSupported(data: Pair<String, List<String>>, fragment: Fragment?): Boolean {
            return true
        }
    }
}
