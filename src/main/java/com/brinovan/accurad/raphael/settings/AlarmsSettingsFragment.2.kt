package com.brinovan.accurad.raphael.settings

import android.text.InputFilter
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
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
import java.text.NumberFormat
import java.util.Locale

private const val ALARMS_SETTINGS_COLLECTION_FRAGMENT_TAG = "alarms.settings.collection.fragment.tag"
private const val LEVEL_ZERO_NINE_ALARM_TITLE_ID = "level.zero.nine.alarm.title.id"
private const val ENABLED_RUNNING_SWITCH_ITEM_ID = "enabled.switch.item.id"
private const val DISABLED_RUNNING_SWITCH_ITEM_ID = "disabled.switch.item.id"
private const val VBS_USABILITY_RUNNING_SWITCH_ID = "vbs.usability.running.switch.id"
private const val SIGMA_USABILITY_RUNNING_SWITCH_ID = "sigma.usability.running.switch.id"
private const val SIGMA_VALUE_INPUT_ID = "sigma.value.input.id"
private const val HIGH_BACKGROUND_UNIT_SUBTITLE_ID = "high.background.unit.subtitle.id"
private const val HIGH_BACKGROUND_UNIT_MULTIPLE_OPTION_SELECTOR_ID = "high.background.unit.selector.id"
private const val HIGH_BACKGROUND_VALUE_INPUT_ID = "high.background.value.input.id"
private const val LOW_ALARMS_BOTTOM_VERTICAL_SPACE_ID = "low.alarms.bottom.vertical.space.id"

private const val DANGER_DOSE_ALARM_VALUE_INPUT_ID = "danger.dose.alarm.value.input.id"
private const val DANGER_DOSE_ALARM_UNIT_MULTIPLE_OPTION_SELECTOR_ID = "danger.dose.alarm.unit.multiple.option.selector.id"

private const val DANGER_DOSE_RATE_ALARM_VALUE_INPUT_ID = "danger.dose.rate.value.input.id"
private const val DANGER_DOSE_RATE_ALARM_LEVEL_MULTIPLE_OPTION_SELECTOR_ID =
    "danger.dose.rate.alarm.level.multiple.option.selector.id"
private const val DANGER_DOSE_RATE_ALARM_UNIT_MULTIPLE_OPTION_SELECTOR_ID =
    "danger.dose.rate.alarm.unit.multiple.option.selector.id"

private const val HIGH_DOSE_ALARM_USABILITY_RUNNING_SWITCH_ID = "high.dose.alarm.usability.running.switch.id"
private const val HIGH_DOSE_ALARM_VALUE_INPUT_ID = "high.dose.alarm.value.input.id"
private const val HIGH_DOSE_ALARM_UNIT_MULTIPLE_OPTION_SELECTOR_ID =
    "high.dose.alarm.unit.multiple.option.selector.id"

private const val DOSE_RATE_USABILITY_RUNNING_SWITCH_ID = "dose.rate.usability.running.switch.id"
private const val DOSE_RATE_VALUE_INPUT_ID = "dose.rate.value.input.id"
private const val DOSE_RATE_UNIT_MULTIPLE_OPTION_SELECTOR_ID = "dose.rate.unit.multiple.option.selector.id"

private const val STANDARD_DOSE_RATE_ITEM_ID = "standard.dose.rate.item.id"
private const val ZERO_NINE_MODE_DOSE_RATE_ITEM_ID = "zero.nine.mode.dose.rate.item.id"
private const val STANDARD_HIGH_DANGER_DOSE_RATE_TITLE_ID = "standard.high.danger.dose.rate.title.id"

private const val HIGH_DOSE_RATE_ALARM_USABILITY_RUNNING_SWITCH_ID =
    "high.dose.rate.alarm.usability.running.switch.id"
private const val HIGH_DOSE_RATE_ALARM_VALUE_INPUT_ID = "high.dose.rate.alarm.value.input.id"
private const val HIGH_DOSE_RATE_ALARM_UNIT_MULTIPLE_OPTION_SELECTOR_ID =
    "high.dose.rate.alarm.unit.multiple.option.selector.id"
private const val HIGH_DOSE_RATE_ALARM_LEVEL_MULTIPLE_OPTION_SELECTOR_ID =
    "high.dose.rate.alarm.level.multiple.option.selector.id"

private fun alarmsSettingsAdapter(
    onToggledRunningSwitch: ((Pair<String, String>) -> Unit)? = null,
    onChangedValueTextForInput: ((Pair<String, String>) -> Unit)? = null,
    onInputIsEditing: ((view: View) -> Unit)? = null,
    onClickSubtitleText: ((id: String) -> Unit)? = null
) = object : CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {
    // These view type numbers must match the cases in onCreateViewHolder. Any unlisted item type
    // falls to 9001, which creates a vertical spacing cell there.
    override fun getItemViewType(position: Int): Int {
        val item = itemAt(position)
        return when {
            item is TitleAndSubtitleSecondStyleDisplayItem -> 8901
            item is HorizontalStripDisplayItem -> 9003
            item is TitledRunningSwitchDisplayItem -> 5490
            item is InputFirstStyleDisplayItem -> 14231
            item is MultipleOptionSelectorFirstStyleDisplayItem -> 11288
            else -> 9001
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder = when (viewType) {
        8901 -> LayoutInflater.from(parent.context).inflate(
            R.layout.cell_title_and_subtitle_second_style,
            parent,
            false
        ).let { view ->
            TitleAndSubtitleSecondStyleItemViewHolder(view).apply {
                subtitleTextView.setOnClickListener {
                    clickDelay.perform {
                        // The position is read at click time, because the holder may now show a
                        // different row than when it was created. itemAt returns nullable, so an
                        // unresolved position drops the tap.
                        val currentPosition = adapterPosition
                        itemAt(currentPosition)?.let { onClickSubtitleText?.invoke(it.id) }
                    }
                }
            }
        }

        9003 -> LayoutInflater.from(parent.context).inflate(
            R.layout.cell_horizontal_strip,
            parent,
            false
        ).let { view -> HorizontalStripItemViewHolder(view) }

        11288 -> LayoutInflater.from(parent.context).inflate(
            R.layout.cell_multiple_option_selector_first_style,
            parent,
            false
        ).let { view ->
            MultipleOptionSelectorFirstStyleItemViewHolder(view).apply {
                valueTextView.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.gray_1
                    )
                )
                valueBgView.setOnClickListener {
                    clickDelay.perform {
                        itemAt(adapterPosition)?.let { onSelectItem?.invoke(it.id) }
                    }
                }
            }
        }

        14231 -> LayoutInflater.from(parent.context).inflate(
            R.layout.cell_input_first_style,
            parent,
            false
        ).let { view ->
            InputFirstStyleItemViewHolder(view).apply {
                valueEditText.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(10, 1))
                valueEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                // Fires on both focus gain and loss, so the caller sees every editing start and
                // end before any value handling below.
                valueEditText.setOnFocusChangeListener { v, hasFocus ->
                    onInputIsEditing?.invoke(v)
                    if (hasFocus) {
                        return@setOnFocusChangeListener
                    }
                    val et = v as? EditText ?: return@setOnFocusChangeListener
                    val item = itemAt(this.adapterPosition) as? InputFirstStyleDisplayItem
                        ?: return@setOnFocusChangeListener
                    var result = et.text.toString()
                    // A trailing dot is completed so a committed value is never left as e.g.
                    // "12."; it becomes "12.0".
                    if (result.isNotEmpty() && result.last() == '.') {
                        result += '0'
                    }
                    // The field is rewritten with the normalised text so it shows what is
                    // committed.
                    et.setText(result)
                    // An empty field is not committed; it falls back to the item's last value.
                    if (result.isEmpty()) {
                        et.setText(item.valueText)
                    } else if (item.valueText != result && !item.shouldPerformRemoveAnimation) {
                        // The item is updated before the callback, so a rebind during the callback
                        // shows the new text.
                        item.valueText = result
                        onChangedValueTextForInput?.invoke(item.id to result)
                    }
                }
                valueEditText.setOnEditorActionListener { v, keyCode, _ ->
                    if (keyCode == EditorInfo.IME_ACTION_DONE) {
                        // Clearing focus runs the focus-loss path above, so pressing Done commits
                        // the value the same way as tapping elsewhere.
                        v.clearFocus()
                        hideKeyboardFrom(v.context as? AppCompatActivity)
                        return@setOnEditorActionListener true
                    }
                    return@setOnEditorActionListener false
                }
            }
        }

        5490 -> LayoutInflater.from(parent.context).inflate(
            R.layout.cell_titled_running_switch,
            parent,
            false
        ).let { view ->
            TitledRunningSwitchItemViewHolder(view).apply {
                runningSwitch.onSelectItem { itemId ->
                    (itemAt(adapterPosition) as? TitledRunningSwitchDisplayItem)?.apply {
                        // The selection is stored on the item so that a rebind of a recycled row
                        // shows the current choice.
                        this.idOfSelectedItem = itemId
                        onToggledRunningSwitch?.invoke(this.id to itemId)
                    }
                }
            }
        }

        else -> LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_vertical_spacing, parent, false)
            .let { view -> VerticalSpacingItemViewHolder(view) }
    }

    override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
        val item = itemAt(position)
        when {
            item is TitleAndSubtitleSecondStyleDisplayItem && holder is TitleAndSubtitleSecondStyleItemViewHolder -> item.bind(
                holder
            )

            item is VerticalSpacingDisplayItem && holder is VerticalSpacingItemViewHolder -> item.bind(holder)
            item is HorizontalStripDisplayItem && holder is HorizontalStripItemViewHolder -> item.bind(holder)
            item is TitledRunningSwitchDisplayItem && holder is TitledRunningSwitchItemViewHolder -> item.bind(holder)
            item is InputFirstStyleDisplayItem && holder is InputFirstStyleItemViewHolder -> {
                item.bind(holder)
                // Set on every bind so the keyboard offers Done, which the editor action listener
                // handles.
                holder.valueEditText.imeOptions = EditorInfo.IME_ACTION_DONE
                holder.valueEditText.clearFocus()
            }

            item is MultipleOptionSelectorFirstStyleDisplayItem && holder is MultipleOptionSelectorFirstStyleItemViewHolder -> item.bind(
                holder
            )
        }
    }
}

/**
 * An empty string is rejected here even though the pattern's empty alternative would match it.
 * With (10, 1), "1234.5" and "." match, and "1.25" does not.
 */
fun String.isDecimalNumber(digitsBeforeZero: Int, digitsAfterZero: Int): Boolean {
    if (this.isEmpty()) return false
    return decimalNumberPattern(digitsBeforeZero, digitsAfterZero).matcher(this).matches()
}

fun String.isValidHostUrl(): Boolean {
    // The scheme is prepended so a bare host such as "example.com" can satisfy WEB_URL. IP
    // addresses are checked on the raw text.
    return (
            Patterns.WEB_URL.matcher("https://$this").matches() ||
            Patterns.IP_ADDRESS.matcher(this).matches()
            )
}

fun String.isValidPortNumber(): Boolean {
    // Accepts up to five digits with no decimals, e.g. "8080".
    return this.isDecimalNumber(5, 0)
}

// Up to digitsBeforeZero integer digits, optionally followed by a dot and up to digitsAfterZero decimals
private fun decimalNumberPattern(digitsBeforeZero: Int, digitsAfterZero: Int) =
    "[0-9]{0,$digitsBeforeZero}+((\\.[0-9]{0,$digitsAfterZero})?)||(\\.)?".toPattern()

inline fun <reified T : Number> String.convertToNumber(locale: Locale? = null): T? {
    // Without a locale the default locale decides the separators, e.g. "1,5" parses as 1.5 with
    // Locale.GERMANY.
    val format = if (locale != null) NumberFormat.getInstance(locale) else NumberFormat.getInstance()
    // Parse errors are caught and returned as null. NumberFormat parses only the leading number,
    // so "12abc" yields 12.
    val number = runCatching { format.parse(this) }.getOrNull() ?: return null
    @Suppress("UNCHECKED_CAST")
    return when (T::class) {
        Float::class -> number.toFloat() as T
        // Narrowing conversions truncate or wrap, e.g. "3.7" gives 3 as Int, and 300 gives 44 as
        // Byte.
        Int::class -> number.toInt() as T
        Double::class -> number.toDouble() as T
        Long::class -> number.toLong() as T
        Short::class -> number.toShort() as T
        Byte::class -> number.toByte() as T
        else -> null
    }
}
