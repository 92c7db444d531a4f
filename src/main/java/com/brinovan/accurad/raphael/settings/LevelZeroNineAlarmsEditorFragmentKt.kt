/*
 * Builds the list adapter for the level zero-nine alarms editor, which shows title, strip, spacing
 * and numeric input cells. Input cells accept decimal numbers only and commit their text when they
 * lose focus. An empty field is restored to the stored value, and changed text is written to the
 * item and reported, unless the item is flagged for its remove animation. The keyboard's Done
 * action clears focus, so it commits through the same focus path. Binding sets Done as the IME
 * action and clears focus.
 */
package com.brinovan.accurad.raphael.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.models.bind
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.DecimalDigitsInputFilter
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.HorizontalStripItemViewHolder
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TitleAndSubtitleSecondStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.VerticalSpacingItemViewHolder
import com.brinovan.accurad.raphael.shared.bind
import com.brinovan.accurad.raphael.shared.hideKeyboardFrom
import kotlin.Pair
import com.brinovan.accurad.raphael.shared.TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.HORIZONTAL_STRIP_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.VERTICAL_SPACING_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.INPUT_FIRST_STYLE_ITEM_VIEW_TYPE

private const val LEVEL_ZERO_NINE_ALARMS_EDITOR_COLLECTION_FRAGMENT_TAG = "level.zero.nine.alarms.eidtor.colleciton.fragment.tag"
private const val INPUT_ID_PREFIX = "prefix.input.id"
private const val NON_EDITABLE_INPUT_ID_PREFIX = "prefix.non.editable.input.id"

/**
 * Both callbacks are optional. The first receives the item id and its new text; the second
 * receives the input view on every focus change, whether focus is gained or lost.
 */
fun levelZeroNineAlarmsEditorAdapter(
    onChangedValueTextForInput: ((Pair<String, String>) -> Unit)? = null,
    onInputIsEditing: ((View) -> Unit)? = null
) = object : CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {

    // Items that are not titles, strips or inputs, including spacing items, get the spacing type.
    override fun getItemViewType(position: Int) = when (itemAt(position)) {
        is TitleAndSubtitleSecondStyleDisplayItem -> TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE
        is HorizontalStripDisplayItem -> HORIZONTAL_STRIP_ITEM_VIEW_TYPE
        is InputFirstStyleDisplayItem -> INPUT_FIRST_STYLE_ITEM_VIEW_TYPE
        else -> VERTICAL_SPACING_ITEM_VIEW_TYPE
    }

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
        INPUT_FIRST_STYLE_ITEM_VIEW_TYPE -> {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.cell_input_first_style, parent, false)
            InputFirstStyleItemViewHolder(view).apply {
                val viewHolderWithFinalModifier = this
                // Assigning the array replaces any input filters the layout declared.
                this.valueEditText.filters = arrayOf(DecimalDigitsInputFilter(10, 2))
                // Digits and a decimal point are allowed; with no signed flag, the keyboard offers
                // no minus key.
                this.valueEditText.inputType = EditorInfo.TYPE_CLASS_NUMBER or EditorInfo.TYPE_NUMBER_FLAG_DECIMAL
                // The editing callback runs before the commit check, so it sees both gaining and
                // losing focus.
                this.valueEditText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                    onInputIsEditing?.invoke(view)
                    if (!hasFocus) {
                        val editText = view as? EditText
                        val currentItem = itemAt(viewHolderWithFinalModifier.adapterPosition) as? InputFirstStyleDisplayItem
                        if (editText != null && currentItem != null) {
                            val currentText = editText.text.toString()
                            // Leaving a field empty does not store an empty value; with a stored
                            // "12.50", clearing the field and leaving shows "12.50" again and
                            // nothing is reported.
                            if (currentText.isEmpty()) {
                                editText.setText(currentItem.valueText)
                            } else if (currentItem.valueText != currentText) {
                                // While the item is flagged for its remove animation, the edit is
                                // dropped: the item keeps its old text and no callback runs,
                                // although the field still shows the typed text until it is
                                // rebound.
                                if (!currentItem.shouldPerformRemoveAnimation) {
                                    currentItem.valueText = currentText
                                    // This runs only when the text differs from the stored value,
                                    // so leaving the field with unchanged text reports nothing.
                                    onChangedValueTextForInput?.invoke(Pair(currentItem.id, currentText))
                                }
                            }
                        }
                    }
                }

                this.valueEditText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Clearing focus fires the focus listener with hasFocus false, which
                        // commits the text. Returning true consumes Done; any other action returns
                        // false and keeps its default handling.
                        v.clearFocus()
                        hideKeyboardFrom(v.context as? AppCompatActivity)
                        true
                    } else {
                        false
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

    override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
        val item = itemAt(position)
        when {
            item is TitleAndSubtitleSecondStyleDisplayItem && holder is TitleAndSubtitleSecondStyleItemViewHolder ->
                item.bind(holder)
            item is VerticalSpacingDisplayItem && holder is VerticalSpacingItemViewHolder ->
                item.bind(holder)
            item is HorizontalStripDisplayItem && holder is HorizontalStripItemViewHolder ->
                item.bind(holder)
            item is InputFirstStyleDisplayItem && holder is InputFirstStyleItemViewHolder -> {
                item.bind(holder)
                // Done is set on each bind so the keyboard offers the action handled above.
                // Clearing focus stops a recycled holder from keeping focus from its earlier item;
                // if it was focused, the focus listener's commit path runs.
                holder.valueEditText.imeOptions = EditorInfo.IME_ACTION_DONE
                holder.valueEditText.clearFocus()
            }
        }
    }
}
