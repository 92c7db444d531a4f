/*
 * Drives the debug settings list. getItemViewType maps each display item class to a view type,
 * onCreateViewHolder inflates the matching cell and attaches listeners once per holder, and
 * onBindViewHolder copies an item into a holder. For input rows, onBindViewHolder also sets the
 * keyboard type and filters from the item id. Listeners read the current item through
 * holder.adapterPosition at event time, so a reused holder acts on whatever row it now shows.
 * Results leave through onSelectItem and the three callback fields, and an input value is also
 * written back into its item when focus is lost.
 */
package com.brinovan.accurad.settings

import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.models.ButtonFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleFourthStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitledRunningSwitchDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.models.bind
import com.brinovan.accurad.raphael.shared.ButtonFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.HorizontalStripItemViewHolder
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TitleAndSubtitleFourthStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TitleAndSubtitleSecondStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TitledRunningSwitchItemViewHolder
import com.brinovan.accurad.raphael.shared.VerticalSpacingItemViewHolder
import com.brinovan.accurad.raphael.shared.hideKeyboardFrom
import com.brinovan.accurad.raphael.shared.bind
import com.brinovan.accurad.raphael.shared.TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.HORIZONTAL_STRIP_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.VERTICAL_SPACING_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.INPUT_FIRST_STYLE_ITEM_VIEW_TYPE_3
import com.brinovan.accurad.raphael.shared.TITLE_AND_SUBTITLE_FOURTH_STYLE_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.BUTTON_FIRST_STYLE_ITEM_VIEW_TYPE

class DebugSettingsAdapter : CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {
    /**
     * Invoked with the field's view on every focus change of an input row, both gaining and losing
     * focus.
     */
    var onInputIsEditing : ((View) -> Unit)? = null
    /**
     * Receives the item id and entered text when Done is pressed and the text passes the version
     * check, before the focus-loss branch updates item.valueText.
     */
    var onTextInputDone : ((String, String) -> Unit)? = null
    /**
     * Receives a string resource id when Done is pressed on the version field with text that fails
     * isValidSoftwareVersionNumber.
     */
    var onInvalidInput : ((Int) -> Unit)? = null

    /**
     * Any item not of the six listed classes, including VerticalSpacingDisplayItem, falls through
     * to the spacing type, which onCreateViewHolder's else branch builds.
     */
    override fun getItemViewType(position: Int): Int {
        return when (itemAt(position)) {
            is TitleAndSubtitleSecondStyleDisplayItem -> TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE
            is TitledRunningSwitchDisplayItem -> TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE
            is HorizontalStripDisplayItem -> HORIZONTAL_STRIP_ITEM_VIEW_TYPE
            is ButtonFirstStyleDisplayItem -> BUTTON_FIRST_STYLE_ITEM_VIEW_TYPE
            is InputFirstStyleDisplayItem -> INPUT_FIRST_STYLE_ITEM_VIEW_TYPE_3
            is TitleAndSubtitleFourthStyleDisplayItem -> TITLE_AND_SUBTITLE_FOURTH_STYLE_ITEM_VIEW_TYPE
            else -> VERTICAL_SPACING_ITEM_VIEW_TYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder {
        return when (viewType) {
            TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_titled_running_switch, parent, false)
                val holder = TitledRunningSwitchItemViewHolder(view)
                // Lets the switch title wrap onto several lines.
                holder.titleTextView.setSingleLine(false)
                holder
            }

            HORIZONTAL_STRIP_ITEM_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_horizontal_strip, parent, false)
                HorizontalStripItemViewHolder(view)
            }
            BUTTON_FIRST_STYLE_ITEM_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_button_first_style, parent, false)
                val holder = ButtonFirstStyleItemViewHolder(view)

                // The item is looked up at click time rather than captured here, because this
                // holder is reused for other rows, and the click passes through clickDelay before
                // the id is reported.
                holder.actionButton.setOnClickListener {
                    clickDelay.perform {
                        itemAt(holder.adapterPosition)?.let {
                            onSelectItem?.invoke(it.id)
                        }
                    }
                }

                holder
            }
            TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_title_and_subtitle_second_style, parent, false)
                TitleAndSubtitleSecondStyleItemViewHolder(view)
            }
            INPUT_FIRST_STYLE_ITEM_VIEW_TYPE_3 -> {
                val layoutId = if (viewType == 12231) R.layout.cell_input_first_style_3 else R.layout.cell_input_first_style
                val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
                val holder = InputFirstStyleItemViewHolder(view)

                holder.valueEditText.apply {
                    // Report editing and commit the entered value when focus is lost
                    setOnFocusChangeListener { focused, focusEditing ->
                        onInputIsEditing?.invoke(focused)

                        if (!focusEditing) {
                            val editText = focused as? EditText
                            val item = itemAt(holder.adapterPosition) as? InputFirstStyleDisplayItem
                            if (editText != null && item != null) {
                                val enteredText = editText.text.toString()
                                editText.setText(enteredText)
                                if (enteredText.isEmpty()) {
                                    editText.setText(item.valueText)
                                } else if (item.valueText != enteredText && !item.shouldPerformRemoveAnimation) {
                                    item.valueText = enteredText
                                }
                            }
                        }
                    }

                    // Only the Done action is handled and consumed, and other actions return false
                    // for default handling.
                    setOnEditorActionListener { textView, actionId, keyEvent ->
                        val enteredText = textView.text.toString()
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Software version check
                            if (textView.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI) && !isValidSoftwareVersionNumber(enteredText)) {
                                onInvalidInput?.invoke(R.string.enter_valid_prd_software_version)
                            } else {
                                itemAt(holder.adapterPosition)?.let { onTextInputDone?.invoke(it.id, enteredText) }
                            }
                            // Hide keyboard
                            textView.clearFocus()
                            (textView.context as? AppCompatActivity).hideKeyboardFrom()
                            true
                        } else false
                    }

                }

                holder
            }

            TITLE_AND_SUBTITLE_FOURTH_STYLE_ITEM_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_title_and_subtitle_fourth_style, parent, false)
                val holder = TitleAndSubtitleFourthStyleItemViewHolder(view)

                // The whole cell is clickable, but only a fourth-style item with isCornerClickable
                // reports its id.
                view.setOnClickListener {
                    clickDelay.perform {
                        itemAt(holder.adapterPosition)?.let {
                            if (it is TitleAndSubtitleFourthStyleDisplayItem &&
                                    it.isCornerClickable) {
                                onSelectItem?.invoke(it.id)
                            }
                        }
                    }
                }

                holder
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_vertical_spacing, parent, false)
                VerticalSpacingItemViewHolder(view)
            }
        }
    }

    /**
     * Each branch binds only when the item and holder types agree, and a mismatch leaves the
     * holder untouched.
     */
    override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
        val item = itemAt(position)
        if (item is VerticalSpacingDisplayItem && holder is VerticalSpacingItemViewHolder) {
            item.bind(holder)
        } else if (item is TitledRunningSwitchDisplayItem && holder is TitledRunningSwitchItemViewHolder) {
            // A no-op listener is set first so that selection changes made while bind applies the
            // item reach no listener left from an earlier row.
            holder.runningSwitch.onSelectItem { }
            item.bind(holder)
            // On a user choice, the selected id is stored on the item, and the item's own id is
            // reported rather than the choice's.
            holder.runningSwitch.onSelectItem { id ->
                (itemAt(holder.adapterPosition) as? TitledRunningSwitchDisplayItem)?.let {
                    it.idOfSelectedItem = id
                    onSelectItem?.invoke(it.id)
                }
            }
        } else if (item is HorizontalStripDisplayItem && holder is HorizontalStripItemViewHolder) {
            item.bind(holder)
        } else if (item is ButtonFirstStyleDisplayItem && holder is ButtonFirstStyleItemViewHolder) {
            item.bind(holder)
        } else if (item is TitleAndSubtitleSecondStyleDisplayItem && holder is TitleAndSubtitleSecondStyleItemViewHolder) {
            item.bind(holder)
        } else if (item is InputFirstStyleDisplayItem && holder is InputFirstStyleItemViewHolder) {
            item.bind(holder)
            // Input rows in this list never show the visibility toggle, and the ?. covers holders
            // whose toggle is null.
            holder.visibilityToggle?.visibility = View.GONE
            // Keyboard type comes from the item id: the speed id allows decimals, the six listed
            // ids whole numbers, the version id the text URI variant the Done check looks for, and
            // any other id plain text.
            holder.valueEditText.inputType = when (item.id) {
                "debug.settings.prd.software.min.version.id" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
                "debug.settings.movement.speed" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                "debug.settings.min.match.count",
                "debug.settings.location.service.interval",
                "debug.settings.location.service.fastest.interval",
                "debug.settings.expiration.minutes",
                "debug.settings.precision.moving",
                "debug.settings.precision.idle" -> {
                    InputType.TYPE_CLASS_NUMBER
                }
                else -> {
                    InputType.TYPE_CLASS_TEXT
                }
            }

            // Filters are reset for every other id because a recycled holder could still carry the
            // version filter from a row it showed before.
            if (item.id == "debug.settings.prd.software.min.version.id") {
                holder.valueEditText.filters = arrayOf(SoftwareVersionInputFilter())
            } else holder.valueEditText.filters = emptyArray()

            // Every input row offers Done, the only action the editor listener handles.
            holder.valueEditText.imeOptions = EditorInfo.IME_ACTION_DONE
            // Bound rows start unfocused, and if a recycled field still held focus, clearing it
            // runs the focus-loss listener here.
            holder.valueEditText.clearFocus()

        } else if (item is TitleAndSubtitleFourthStyleDisplayItem && holder is TitleAndSubtitleFourthStyleItemViewHolder) {
            item.bind(holder)
        }
    }
}
