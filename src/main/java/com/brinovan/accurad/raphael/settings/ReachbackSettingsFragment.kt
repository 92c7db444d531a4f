package com.brinovan.accurad.raphael.settings

import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.DetailIndicatingDisplayItem
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.models.bind
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.DetailIndicatingItemViewHolder
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.VerticalSpacingItemViewHolder
import com.brinovan.accurad.raphael.shared.bind
import com.brinovan.accurad.raphael.shared.hideKeyboardFrom

private const val REACHBACK_SETTINGS_COLLECTION_FRAGMENT_TAG = "reachback.settings.collection.fragment.tag"

// Reachback Sender Section (id's)
private const val REACHBACK_SENDER_NAME_ID = "reachback.sender.name.id"
private const val REACHBACK_SENDER_EMAIL_ID = "reachback.sender.email.id"

// Email Detail Indicating (id)
private const val MANAGE_REACHBACK_CONTACTS_DETAIL_INDICATING_ID = "manage.reachback.contacts.detail.indicating.id"
private const val EMAILS_DETAIL_INDICATING_ID = "email.detail.indicating.id"

// Mobile Phone Number Detail Indicating (id)
private const val MOBILE_PHONE_NUMBERS_DETAIL_INDICATING_ID = "mobile.phone.numbers.detail.indicating.id"

// RAD Responder Detail Indicating (id)
private const val RAD_RESPONDER_DETAIL_INDICATING_ID = "rad.responder.detail.indicating.id"

/**
 * matches() checks the whole string, so an empty string or an address with extra characters around
 * it fails.
 */
fun isValidEmail(string: String): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(string).matches()
}

/**
 * Adapter for the reachback settings list. It shows detail rows, text input rows and spacing, and
 * reports taps and edits through the callbacks.
 */
private class ReachBackSettingsAdapter :
    CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {

    var onInputIsEditing: ((view: View) -> Unit)? = null
    var onTextInputDone: ((inputID: String, text: String) -> Unit)? = null
    /**
     * Receives a string resource id for the error message.
     */
    var onInvalidInput: ((error: Int) -> Unit)? = null

    // View type ids: 7543 detail indicating, 12231 input, 9001 vertical spacing
    override fun getItemViewType(position: Int): Int =
        when (itemAt(position)) {
            is DetailIndicatingDisplayItem -> 7543
            is InputFirstStyleDisplayItem -> 12231
            else -> 9001
        }

    /**
     * The view type values must match getItemViewType. Any unknown type gets a spacing cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder =
        when (viewType) {
            7543 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.cell_detail_indicating, parent, false)
                DetailIndicatingItemViewHolder(view).also { viewHolder ->
                    viewHolder.itemView.setOnClickListener {
                        clickDelay.perform {
                            // Position is read at click time because recycled holders show
                            // different items. Disabled rows ignore the tap.
                            itemAt(viewHolder.adapterPosition)?.let { item ->
                                if (item is DetailIndicatingDisplayItem && item.isEnabled) {
                                    onSelectItem?.invoke(item.id)
                                }
                            }
                        }
                    }
                }
            }

            12231 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.cell_input_first_style_3, parent, false)
                InputFirstStyleItemViewHolder(view).also { viewHolder ->
                    viewHolder.valueEditText.setOnFocusChangeListener { view, hasFocus ->
                        onInputIsEditing?.invoke(view)
                        if (hasFocus.not()) {
                            (view as? EditText)?.let { editText ->
                                (itemAt(viewHolder.adapterPosition) as? InputFirstStyleDisplayItem)?.let { inputItem ->
                                    val editTextText = editText.text.toString()
                                    // Re-setting the same text fires the TextWatcher below, which
                                    // stores the value on the item and calls onTextInputDone.
                                    editText.setText(editTextText)
                                    if (inputItem.valueText != editTextText) {
                                        // Items marked for the remove animation keep their stored
                                        // value.
                                        if (inputItem.shouldPerformRemoveAnimation.not()) {
                                            inputItem.valueText = editTextText
                                        }
                                    }
                                }
                            }
                        }
                    }
                    viewHolder.valueEditText.addTextChangedListener(
                        object : TextWatcher {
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

                            override fun afterTextChanged(s: Editable?) {
                                if (s != null) {
                                    // Position is read when the text changes, not when the holder
                                    // was made, because holders are recycled. A null item or an
                                    // item of another type is ignored.
                                    itemAt(viewHolder.adapterPosition).let { inputItem ->
                                        if (inputItem is InputFirstStyleDisplayItem) {
                                            inputItem.valueText = s.toString()
                                            onTextInputDone?.invoke(inputItem.id, s.toString())
                                        }
                                    }
                                }
                            }
                        }
                    )
                    viewHolder.valueEditText.setOnEditorActionListener { editText, actionId, _ ->
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            editText.text.toString().let { text ->
                                if (editText.inputType == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS && text.isNotEmpty() && isValidEmail(text).not()) {
                                    onInvalidInput?.invoke(R.string.invalid_reachback_email)
                                }
                                itemAt(viewHolder.adapterPosition)?.let { inputItem ->
                                    onTextInputDone?.invoke(inputItem.id, text)
                                }
                                // Losing focus runs the focus listener above, which saves the text
                                // on the item.
                                editText.clearFocus()
                                (editText.context as? AppCompatActivity).hideKeyboardFrom()
                                // Returning true consumes the Done action; other actions fall
                                // through to default handling.
                                true
                            }
                        } else {
                            false
                        }
                    }
                }
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.cell_vertical_spacing, parent, false)
                VerticalSpacingItemViewHolder(view)
            }
        }

    /**
     * Each item is bound only when its holder has the matching type; a mismatched pair is left
     * unbound.
     */
    override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
        itemAt(position).let { item ->
            when {
                item is VerticalSpacingDisplayItem && holder is VerticalSpacingItemViewHolder -> {
                    bind(displayItem = item, viewHolder = holder)
                }

                item is DetailIndicatingDisplayItem && holder is DetailIndicatingItemViewHolder -> {
                    bind(displayItem = item, viewHolder = holder)
                    holder.itemView.context?.let { context ->
                        holder.iconView.imageTintList = when (item.id) {
                            // These rows keep their icon's own colours; every other row is tinted
                            // gray_1.
                            RAD_RESPONDER_DETAIL_INDICATING_ID,
                            MANAGE_REACHBACK_CONTACTS_DETAIL_INDICATING_ID,
                            -> null
                            else -> ColorStateList.valueOf(
                                ContextCompat.getColor(context, R.color.gray_1)
                            )
                        }
                    }
                }

                item is InputFirstStyleDisplayItem && holder is InputFirstStyleItemViewHolder -> {
                    bind(displayItem = item, viewHolder = holder)
                    holder.valueEditText.inputType = when (item.id) {
                        REACHBACK_SENDER_NAME_ID -> {
                            InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                        }
                        REACHBACK_SENDER_EMAIL_ID -> {
                            InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        }
                        else -> {
                            InputType.TYPE_CLASS_TEXT
                        }
                    }
                    // Done is required for the editor action listener to save input and hide the
                    // keyboard.
                    holder.valueEditText.imeOptions = EditorInfo.IME_ACTION_DONE
                    // A recycled field must not keep focus from the row it showed before.
                    holder.valueEditText.clearFocus()
                }
            }
        }
    }
}
