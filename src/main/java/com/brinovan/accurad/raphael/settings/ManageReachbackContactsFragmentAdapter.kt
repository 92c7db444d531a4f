/*
 * Adapter for the reachback contacts list: it maps each display item to one of four row types,
 * inflates the matching cell and binds it. Listeners are attached once per input holder when the
 * holder is created, and they look up the current item through adapterPosition, so they follow the
 * holder as it is recycled. Edits go out through three callbacks set by the fragment:
 * onTextInputDone on every text change and on Done, onInputIsEditing on focus gain and loss, and
 * onInvalidInput when Done is pressed on a malformed e-mail. Each edit is also written into the
 * item's valueText, so a rebind shows the latest text.
 */
package com.brinovan.accurad.raphael.settings

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.models.bind
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.HorizontalStripItemViewHolder
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TitleAndSubtitleSecondStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.VerticalSpacingItemViewHolder
import com.brinovan.accurad.raphael.shared.bind
import com.brinovan.accurad.raphael.shared.hideKeyboardFrom
import com.brinovan.accurad.raphael.shared.TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.HORIZONTAL_STRIP_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.VERTICAL_SPACING_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.INPUT_FIRST_STYLE_ITEM_VIEW_TYPE_3

internal class ManageReachbackContactsFragmentAdapter :
    CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {

    /**
     * Callbacks set by the owning fragment; any left null is skipped.
     */
    var onInputIsEditing: ((focusedView: View) -> Unit)? = null
    var onInvalidInput: ((messageId: Int) -> Unit)? = null
    var onTextInputDone: ((id: String, value: String) -> Unit)? = null

    // View types: 8901 title/subtitle, 9003 horizontal strip, 12231 input, 9001 vertical spacing
    override fun getItemViewType(position: Int) =
        when (itemAt(position)) {
            is TitleAndSubtitleSecondStyleDisplayItem -> TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE
            is HorizontalStripDisplayItem -> HORIZONTAL_STRIP_ITEM_VIEW_TYPE
            is InputFirstStyleDisplayItem -> INPUT_FIRST_STYLE_ITEM_VIEW_TYPE_3
            else -> VERTICAL_SPACING_ITEM_VIEW_TYPE
        }

    /**
     * Unknown view types fall through to the spacing cell. This matches getItemViewType, which
     * sends any unmatched item to the spacing type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder =
        when (viewType) {
            TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE -> TitleAndSubtitleSecondStyleItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.cell_title_and_subtitle_second_style, parent, false)
            )
            HORIZONTAL_STRIP_ITEM_VIEW_TYPE -> HorizontalStripItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.cell_horizontal_strip, parent, false)
            )
            // Only input cells get listeners, and they are attached here once rather than in
            // onBindViewHolder.
            INPUT_FIRST_STYLE_ITEM_VIEW_TYPE_3 -> InputFirstStyleItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.cell_input_first_style_3, parent, false)
            )
                .apply {
                    // Runs on both focus gain and focus loss, so the fragment can add and remove
                    // its keyboard padding. On loss, the field's text is copied back into the item
                    // unless the item is marked for a remove animation.
                    valueEditText.setOnFocusChangeListener { focusedView, hasFocus ->
                        onInputIsEditing?.invoke(focusedView)
                        if (hasFocus.not()) {
                            val editText = focusedView as? EditText
                            val item = itemAt(adapterPosition) as? InputFirstStyleDisplayItem

                            if (editText != null && item != null) {
                                val text = editText.text.toString()
                                editText.setText(text)
                                if (item.valueText != text && item.shouldPerformRemoveAnimation.not()) {
                                    item.valueText = text
                                }
                            }
                        }
                    }
                    valueEditText.addTextChangedListener(object : TextWatcher {
                        // Fires on every keystroke, so the fragment's slot always mirrors the
                        // field, not only after Done.
                        override fun afterTextChanged(s: Editable?) {
                            if (s != null) {
                                val item = itemAt(adapterPosition) as? InputFirstStyleDisplayItem
                                if (item != null) {
                                    item.valueText = s.toString()
                                    onTextInputDone?.invoke(item.id, s.toString())
                                }
                            }
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }
                    })
                    // On Done, the e-mail format is checked only for fields bound with the exact
                    // e-mail input type set in onBindViewHolder. A bad address is reported but
                    // still passed to onTextInputDone, so the slot holds it and inputsOk rejects
                    // it later. Returning true consumes Done, while other actions return false and
                    // keep their default handling.
                    valueEditText.setOnEditorActionListener { v, actionId, _ ->
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            val text = v.text.toString()
                            if (v.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                                && text.isNotEmpty()
                                && isValidEmail(text).not()
                            ) {
                                onInvalidInput?.invoke(R.string.invalid_reachback_email)
                            }
                            itemAt(adapterPosition)?.let { onTextInputDone?.invoke(it.id, text) }
                            // Losing focus runs the focus listener, which removes the keyboard
                            // padding.
                            v.clearFocus()
                            hideKeyboardFrom(v.context as? AppCompatActivity)
                            true
                        } else {
                            false
                        }
                    }
                }
            else -> VerticalSpacingItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.cell_vertical_spacing, parent, false)
            )
        }

    /**
     * Both the item type and the holder type must match, and a mismatched pair binds nothing.
     */
    override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
        when {
            itemAt(position) is VerticalSpacingDisplayItem
                    && holder is VerticalSpacingItemViewHolder ->
                (itemAt(position) as VerticalSpacingDisplayItem).bind(holder)

            itemAt(position) is HorizontalStripDisplayItem
                    && holder is HorizontalStripItemViewHolder ->
                (itemAt(position) as HorizontalStripDisplayItem).bind(holder)

            itemAt(position) is TitleAndSubtitleSecondStyleDisplayItem
                    && holder is TitleAndSubtitleSecondStyleItemViewHolder ->
                (itemAt(position) as TitleAndSubtitleSecondStyleDisplayItem).bind(holder)

            itemAt(position) is InputFirstStyleDisplayItem
                    && holder is InputFirstStyleItemViewHolder -> {
                val item: InputFirstStyleDisplayItem = itemAt(position) as InputFirstStyleDisplayItem
                item.bind(holder)
                holder.valueEditText.apply {
                    // The keyboard type comes from the id: ids with the e-mail prefix get an
                    // e-mail text keyboard, and all others get a phone pad. This exact value is
                    // what the Done handler compares against.
                    inputType =
                        if (item.id.startsWith("reachback.contact.email")) {
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        } else {
                            InputType.TYPE_CLASS_PHONE
                        }
                    // Makes Done the action key, so the editor listener receives IME_ACTION_DONE.
                    imeOptions = EditorInfo.IME_ACTION_DONE
                    // Each bind starts the field unfocused, recycled views included.
                    clearFocus()
                }
            }

            else -> Unit
        }
    }
}
