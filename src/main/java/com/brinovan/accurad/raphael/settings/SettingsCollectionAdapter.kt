/*
 * Serves several settings screens with one adapter. getItemViewType maps each item class to a view
 * type, onCreateViewHolder inflates the matching cell and wires its listeners once per holder, and
 * onBindViewHolder fills the cell through the items' bind helpers. Listeners look the row up
 * through the holder's adapterPosition when the event happens, so they follow whatever row the
 * holder shows after recycling. The constructor options change only input rows and switch
 * reporting, and the factory functions at the end choose them per screen.
 */
package com.brinovan.accurad.raphael.settings

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ButtonFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.MultipleOptionSelectorFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.PrdBatchSetupFoundDeviceDisplayItem
import com.brinovan.accurad.raphael.models.PrdBatchSetupProcessedDeviceDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleFourthStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleOnlyFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleWithLoaderFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitledRunningSwitchDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.models.bind
import com.brinovan.accurad.raphael.shared.ButtonFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.HorizontalStripItemViewHolder
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.MultipleOptionSelectorFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.PrdBatchSetupFoundDeviceItemViewHolder
import com.brinovan.accurad.raphael.shared.PrdBatchSetupProcessedDeviceItemViewHolder
import com.brinovan.accurad.raphael.shared.TitleAndSubtitleFourthStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TitleAndSubtitleSecondStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TitleOnlyFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TitleWithLoaderFirstStyleViewHolder
import com.brinovan.accurad.raphael.shared.TitledRunningSwitchItemViewHolder
import com.brinovan.accurad.raphael.shared.VerticalSpacingItemViewHolder
import com.brinovan.accurad.raphael.shared.bind
import com.brinovan.accurad.raphael.shared.hideKeyboardFrom
import com.brinovan.accurad.raphael.shared.TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.HORIZONTAL_STRIP_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.VERTICAL_SPACING_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.MULTIPLE_OPTION_SELECTOR_FIRST_STYLE_ITEM_VIEW_TYPE

/**
 * The list of the battery, date and time, custom messages, app data, RadResponder, batch set-up
 * and supervision screens. Taps on buttons, selectors, corner rows and switches are reported
 * through onSelectItem with the row id (or, when [reportsSwitchOptionId], the chosen switch option
 * id); taps on found PRDs through onSelect. Inputs keep their item's valueText up to date.
 */
internal class SettingsCollectionAdapter(
    private val reportsSwitchOptionId: Boolean = false,
    private val maxInputChars: Int? = null,
    private val onInputCharCountChanged: ((Triple<String, CharSequence, TextView>) -> Unit)? = null,
    private val onInputFocusChange: ((View?) -> Unit)? = null,
    private val validateInput: ((id: String, text: String) -> Int?)? = null,
    private val onInvalidInput: ((Int) -> Unit)? = null
) : CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {

    // Inputs use their cell layout as view type, so the two input layouts get separate holders.
    override fun getItemViewType(position: Int) =
        when (val item = itemAt(position)) {
            is TitleAndSubtitleSecondStyleDisplayItem -> TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE
            is HorizontalStripDisplayItem -> HORIZONTAL_STRIP_ITEM_VIEW_TYPE
            is TitledRunningSwitchDisplayItem -> TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE
            is MultipleOptionSelectorFirstStyleDisplayItem -> MULTIPLE_OPTION_SELECTOR_FIRST_STYLE_ITEM_VIEW_TYPE
            is ButtonFirstStyleDisplayItem -> 7701
            is TitleOnlyFirstStyleDisplayItem -> 7702
            is TitleWithLoaderFirstStyleDisplayItem -> 7703
            is TitleAndSubtitleFourthStyleDisplayItem -> 7704
            is PrdBatchSetupFoundDeviceDisplayItem -> 7705
            is PrdBatchSetupProcessedDeviceDisplayItem -> 7706
            is InputFirstStyleDisplayItem -> item.cellResourceId ?: R.layout.cell_input_first_style
            else -> VERTICAL_SPACING_ITEM_VIEW_TYPE
        }

    /**
     * A view type not listed here gets a spacing cell. For input rows the view type is itself a
     * layout id and is inflated as such.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder {
        fun inflate(layout: Int) = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return when (viewType) {
            TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE -> TitleAndSubtitleSecondStyleItemViewHolder(inflate(R.layout.cell_title_and_subtitle_second_style))
            HORIZONTAL_STRIP_ITEM_VIEW_TYPE -> HorizontalStripItemViewHolder(inflate(R.layout.cell_horizontal_strip))
            TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE -> TitledRunningSwitchItemViewHolder(inflate(R.layout.cell_titled_running_switch)).also { holder ->
                holder.runningSwitch.onSelectItem { id ->
                    (itemAt(holder.adapterPosition) as? TitledRunningSwitchDisplayItem)?.let { item ->
                        // The selection is stored before the callback, so the listener reads it.
                        item.idOfSelectedItem = id
                        // With reportsSwitchOptionId set, as on the supervision screen, the chosen
                        // option id goes out instead of the row id. onSelectItem therefore
                        // receives ids from different sets depending on the screen.
                        onSelectItem?.invoke(if (reportsSwitchOptionId) id else item.id)
                    }
                }
            }
            // Only the value area of the selector reacts to taps, not the rest of the row.
            MULTIPLE_OPTION_SELECTOR_FIRST_STYLE_ITEM_VIEW_TYPE -> MultipleOptionSelectorFirstStyleItemViewHolder(inflate(R.layout.cell_multiple_option_selector_first_style)).also { holder ->
                holder.valueBgView.setOnClickListener { selectItemAt(holder.adapterPosition) }
            }
            // Only the button reports the row; a tap elsewhere on the cell does nothing.
            7701 -> ButtonFirstStyleItemViewHolder(inflate(R.layout.cell_button_first_style)).also { holder ->
                holder.actionButton.setOnClickListener { selectItemAt(holder.adapterPosition) }
            }
            // Title and loader rows are display-only, so no listener is set.
            7702 -> TitleOnlyFirstStyleItemViewHolder(inflate(R.layout.cell_title_only_first_style))
            7703 -> TitleWithLoaderFirstStyleViewHolder(inflate(R.layout.cell_title_with_loader_first_style))
            7704 -> TitleAndSubtitleFourthStyleItemViewHolder(inflate(R.layout.cell_title_and_subtitle_fourth_style)).also { holder ->
                holder.itemView.setOnClickListener {
                    // Only a row whose corner is clickable reacts.
                    if ((itemAt(holder.adapterPosition) as? TitleAndSubtitleFourthStyleDisplayItem)?.isCornerClickable == true) {
                        selectItemAt(holder.adapterPosition)
                    }
                }
                // bind() makes the corner (EDIT and its icon) clickable, so it passes its taps to the row.
                listOf(holder.cornerTextView, holder.cornerImageView).forEach { it.setOnClickListener { holder.itemView.performClick() } }
            }
            // Found devices report the whole item through onSelect, not its id, unlike every other
            // tappable row in this adapter.
            7705 -> PrdBatchSetupFoundDeviceItemViewHolder(inflate(R.layout.cell_prd_batch_setup_found_device)).also { holder ->
                holder.itemView.setOnClickListener {
                    // The ?.let drops the tap when itemAt returns null for the position read at
                    // tap time.
                    clickDelay.perform { itemAt(holder.adapterPosition)?.let { onSelect?.invoke(it) } }
                }
            }
            // Processed devices are display-only.
            7706 -> PrdBatchSetupProcessedDeviceItemViewHolder(inflate(R.layout.cell_prd_batch_setup_processed_device))
            // Only these two layouts become input holders. An input item whose cellResourceId
            // names any other layout gets a spacing cell, and onBindViewHolder then skips it
            // because the cast fails.
            R.layout.cell_input_first_style, R.layout.cell_input_first_style_3 ->
                InputFirstStyleItemViewHolder(inflate(viewType)).also { configureInput(it) }
            else -> VerticalSpacingItemViewHolder(inflate(R.layout.cell_vertical_spacing))
        }
    }

    /**
     * Each item class is bound only to its own holder class. A mismatch is skipped by the safe
     * cast rather than throwing.
     */
    override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
        when (val item = itemAt(position)) {
            is TitleAndSubtitleSecondStyleDisplayItem -> (holder as? TitleAndSubtitleSecondStyleItemViewHolder)?.let { item.bind(it) }
            is VerticalSpacingDisplayItem -> (holder as? VerticalSpacingItemViewHolder)?.let { item.bind(it) }
            is HorizontalStripDisplayItem -> (holder as? HorizontalStripItemViewHolder)?.let { item.bind(it) }
            is TitledRunningSwitchDisplayItem -> (holder as? TitledRunningSwitchItemViewHolder)?.let { item.bind(it) }
            is MultipleOptionSelectorFirstStyleDisplayItem -> (holder as? MultipleOptionSelectorFirstStyleItemViewHolder)?.let { item.bind(it) }
            is ButtonFirstStyleDisplayItem -> (holder as? ButtonFirstStyleItemViewHolder)?.let { item.bind(it) }
            is TitleOnlyFirstStyleDisplayItem -> (holder as? TitleOnlyFirstStyleItemViewHolder)?.let { item.bind(it) }
            is TitleWithLoaderFirstStyleDisplayItem -> (holder as? TitleWithLoaderFirstStyleViewHolder)?.let { item.bind(it) }
            is TitleAndSubtitleFourthStyleDisplayItem -> (holder as? TitleAndSubtitleFourthStyleItemViewHolder)?.let { item.bind(it) }
            is PrdBatchSetupFoundDeviceDisplayItem -> (holder as? PrdBatchSetupFoundDeviceItemViewHolder)?.let { item.bind(it) }
            is PrdBatchSetupProcessedDeviceDisplayItem -> (holder as? PrdBatchSetupProcessedDeviceItemViewHolder)?.let { item.bind(it) }
            is InputFirstStyleDisplayItem -> (holder as? InputFirstStyleItemViewHolder)?.let {
                item.bind(it)
                // Only customMessagesSettingsAdapter passes a counting callback, so fields on the
                // other screens get no counting watcher.
                if (onInputCharCountChanged != null) {
                    // One counting watcher per field, for the row it shows now.
                    (it.valueEditText.tag as? TextWatcher)?.let(it.valueEditText::removeTextChangedListener)
                    // The watcher is kept in the field's tag so the next bind of this recycled
                    // field can find and remove it. Without that, one field would collect a
                    // watcher for every row it has shown.
                    it.valueEditText.tag = CharCountTextWatcher(onInputCharCountChanged, item.id, it.subtitleTextView)
                        .also(it.valueEditText::addTextChangedListener)
                }
                // This is set on every bind so the keyboard's action is Done, the only action the
                // editor listener from configureInput handles.
                it.valueEditText.imeOptions = EditorInfo.IME_ACTION_DONE
                // A recycled field may still hold focus from the row it showed before.
                it.valueEditText.clearFocus()
            }
        }
    }

    /**
     * The selector, button and corner rows share this. The item is looked up only when clickDelay
     * runs the action, and its id is what onSelectItem receives.
     */
    private fun selectItemAt(position: Int) {
        clickDelay.perform { itemAt(position)?.let { onSelectItem?.invoke(it.id) } }
    }

    /**
     * Runs once per input holder, so the filter and the listeners stay with the field across
     * rebinds and read the current row through adapterPosition.
     */
    private fun configureInput(holder: InputFirstStyleItemViewHolder) {
        val editText = holder.valueEditText
        // Setting filters replaces the field's whole filter array with this single length limit.
        // Without maxInputChars the field's filters are left as they are.
        maxInputChars?.let { editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(it)) }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The text is written only when the holder's current row is an input item;
                // otherwise the change is dropped.
                val item = itemAt(holder.adapterPosition) as? InputFirstStyleDisplayItem ?: return
                // Not written while the row is being removed.
                if (s != null && item.shouldPerformRemoveAnimation.not()) item.valueText = s.toString()
            }
        })
        // The view is passed on both when it gains and when it loses focus. On custom messages
        // this drives the padding of the list.
        editText.setOnFocusChangeListener { view, _ -> onInputFocusChange?.invoke(view) }
        editText.setOnEditorActionListener { view, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_DONE) return@setOnEditorActionListener false
            val id = itemAt(holder.adapterPosition)?.id
            // validateInput returns a string resource id for a bad value and null for a good one.
            // With no validator or no row id, no check is made.
            val messageId = id?.let { validateInput?.invoke(it, view.text.toString()) }
            if (messageId != null) onInvalidInput?.invoke(messageId)
            // Focus and the keyboard go away on Done even when the value is rejected. The
            // rejection shows only through onInvalidInput, and valueText already holds the typed
            // text.
            view.clearFocus()
            hideKeyboardFrom(view.context as? AppCompatActivity)
            true
        }
    }
}

/**
 * These five screens use the defaults: switch taps report the row id, and inputs have no length
 * limit, counter, focus callback or validation.
 */
internal fun batterySettingsAdapter() = SettingsCollectionAdapter()

internal fun dateTimeSettingsAdapter() = SettingsCollectionAdapter()

internal fun appDataManagerAdapter() = SettingsCollectionAdapter()

internal fun radResponderSettingsAdapter() = SettingsCollectionAdapter()

internal fun prdBatchSetUpSettingsAdapter() = SettingsCollectionAdapter()

/**
 * Each message input is limited to maxChars; every edit reports the row id, the text and the
 * row's subtitle view (where the remaining count is shown).
 */
internal fun customMessagesSettingsAdapter(
    maxChars: Int,
    callback: (Triple<String, CharSequence, TextView>) -> Unit,
    onWillUpdatePaddingOfCollectionView: (EditText?) -> Unit
) = SettingsCollectionAdapter(
    maxInputChars = maxChars,
    onInputCharCountChanged = callback,
    onInputFocusChange = { onWillUpdatePaddingOfCollectionView(it as? EditText) }
)

/**
 * Switch taps report the chosen option id. On Done, the SPIRView address and port are checked and
 * a bad one is reported with its message.
 */
internal fun supervisionSettingsAdapter(
    onInputFocusChange: (View?) -> Unit,
    onInvalidInput: (Int) -> Unit
) = SettingsCollectionAdapter(
    reportsSwitchOptionId = true,
    onInputFocusChange = onInputFocusChange,
    validateInput = { id, text ->
        when {
            // Validation is keyed on these two row ids, and inputs with any other id always pass.
            // The check runs only on Done, not on each edit.
            id == "url.address.input.id" && !text.isValidHostUrl() -> R.string.invalid_spirview_host_url_warning
            id == "port.input.id" && !text.isValidPortNumber() -> R.string.invalid_spirview_port_number
            else -> null
        }
    },
    onInvalidInput = onInvalidInput
)
