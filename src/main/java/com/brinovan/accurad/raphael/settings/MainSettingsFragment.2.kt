package com.brinovan.accurad.raphael.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.DetailIndicatingDisplayItem
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.LoadingFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.MainSettingsClock
import com.brinovan.accurad.raphael.models.MainSettingsDisplayItem
import com.brinovan.accurad.raphael.models.MainSettingsUnit
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitledRunningSwitchDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.models.bind
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.DetailIndicatingItemViewHolder
import com.brinovan.accurad.raphael.shared.HorizontalStripItemViewHolder
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.LoadingFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TitleAndSubtitleSecondStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TitledRunningSwitchItemViewHolder
import com.brinovan.accurad.raphael.shared.VerticalSpacingItemViewHolder
import com.brinovan.accurad.raphael.shared.bind
import com.brinovan.accurad.raphael.shared.hideKeyboardFrom

private const val APP_VERSION_TITLE_ID = "main.settings.app.version.title.id"

private const val ALARMS_DETAIL_INDICATING_ID = "main.settings.prd.alarms.detail.id"
private const val BLUETOOTH_DETAIL_INDICATING_ID = "main.settings.prd.bluetooth.detail.id"
private const val CUSTOM_MESSAGES_DETAIL_INDICATING_ID = "main.settings.prd.custom.messages.detail.id"
private const val DATE_AND_TIME_DETAIL_INDICATING_ID = "main.settings.prd.date.and.time.detail.id"
private const val DISPLAY_DETAIL_INDICATING_ID = "main.settings.prd.display.detail.id"
private const val INDICATORS_DETAIL_INDICATING_ID = "main.settings.prd.indicators.detail.id"
private const val REACHBACK_DETAIL_INDICATING_ID = "main.settings.prd.reachback.detail.id"
private const val SUPERVISION_DETAIL_INDICATING_ID = "main.settings.prd.supervision.detail.id"
private const val BATTERY_DETAIL_INDICATING_ID = "main.settings.prd.battery.detail.id"
private const val ABOUT_DETAIL_INDICATING_ID = "main.settings.prd.about.detail.id"

private const val BATCH_SETUP_DETAIL_INDICATING_ID = "main.settings.app.batch.setup.detail.id"
private const val TERMS_AND_CONDITIONS_DETAIL_INDICATING_ID = "main.settings.app.terms.and.conditions.detail.id"
private const val PRIVACY_POLICY_DETAIL_INDICATING_ID = "main.settings.app.privacy.policy.detail.id"
private const val MANAGE_APP_DATA_DETAIL_INDICATING_ID = "manage.app.data.detail.id"

/**
 * Shared option ids for every on/off running switch.
 */
private const val ENABLED_RUNNING_SWITCH_ITEM_ID = "main.settings.enabled.switch.item.id"
private const val DISABLED_RUNNING_SWITCH_ITEM_ID = "main.settings.disabled.switch.item.id"

private const val VBS_RUNNING_SWITCH_ID = "main.settings.app.vbs.running.switch.id"
private const val SIGMA_RUNNING_SWITCH_ID = "main.settings.app.sigma.running.switch.id"
private const val SIGMA_VALUE_INPUT_ID = "main.settings.sigma.value.input.id"
private const val UNIT_RUNNING_SWITCH_ID = "main.settings.app.unit.running.switch.id"
private const val MICRO_SV_UNIT_PER_HOUR_RUNNING_SWITCH_ITEM_ID = "main.settings.app.micro.sv.running.switch.item.id"
private const val MICRO_REM_UNIT_PER_HOUR_RUNNING_SWITCH_ITEM_ID = "main.settings.app.micro.rem.running.switch.item.id"
private const val CLOCK_RUNNING_SWITCH_ID = "main.settings.app.clock.running.switch.id"
private const val TWENTY_FOUR_HOUR_TIME_RUNNING_SWITCH_ITEM_ID = "main.settings.twenty.four.hour.time.switch.item.id"
private const val TWELVE_HOUR_TIME_RUNNING_SWITCH_ITEM_ID = "main.settings.twelve.hour.time.switch.item.id"
private const val LOADING_VIEW_ID = "main.settings.loading.view.id"

/**
 * The switch callback receives (switch item id, selected option id). The input callback receives
 * (input item id, new text).
 */
internal fun mainSettingsAdapter(onChangedSelectedItemForSwitch: (Pair<String, String>) -> Unit,
                                 onChangedValueTextForInput: (Pair<String, String>) -> Unit):
        CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder> {

    return object : CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {

        // View type codes, matched in onCreateViewHolder; anything else is a vertical spacing cell
        override fun getItemViewType(position: Int): Int {
            // These codes must match the branches in onCreateViewHolder.
            // VerticalSpacingDisplayItem and any unlisted type map to 9001, the spacing cell.
            val item = itemAt(position)

            return when (item) {
                is TitleAndSubtitleSecondStyleDisplayItem -> 8901
                is DetailIndicatingDisplayItem -> 7543
                is HorizontalStripDisplayItem -> 9003
                is TitledRunningSwitchDisplayItem -> 5490
                is InputFirstStyleDisplayItem -> 14231
                is LoadingFirstStyleDisplayItem -> 98123
                else -> 9001
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder {
            return when (viewType) {
                9003 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_horizontal_strip, parent, false)
                    HorizontalStripItemViewHolder(view)
                }

                8901 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_title_and_subtitle_second_style, parent, false)
                    val viewHolder = TitleAndSubtitleSecondStyleItemViewHolder(view)
                    // A long press on the title sends a local broadcast that receivers from
                    // settingsFragmentHiddenActionDoneObserver get. Returning true consumes the
                    // press.
                    viewHolder.titleTextView.setOnLongClickListener {
                        notifySettingsFragmentHiddenActionDone(parent.context)
                        true
                    }

                    viewHolder
                }

                7543 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_detail_indicating, parent, false)
                    val viewHolder = DetailIndicatingItemViewHolder(view)
                    view.setOnClickListener {
                        clickDelay.perform {
                            // Looks up the row at click time. If there is no item, no selection is
                            // reported.
                            itemAt(viewHolder.adapterPosition)?.let {
                                onSelectItem?.invoke(it.id)
                            }
                        }

                    }
                    viewHolder
                }

                5490 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_titled_running_switch, parent, false)
                    val viewHolder = TitledRunningSwitchItemViewHolder(view)
                    viewHolder.runningSwitch.onSelectItem { itemId ->
                        val startingPosition = viewHolder.adapterPosition
                        (itemAt(startingPosition) as? TitledRunningSwitchDisplayItem)?.let {
                            // The model is updated before the callback, so a rebind of this row
                            // shows the new selection.
                            it.idOfSelectedItem = itemId
                            onChangedSelectedItemForSwitch(Pair(it.id, itemId))
                        }
                    }

                    viewHolder
                }

                14231 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_input_first_style, parent, false)
                    val viewHolder = InputFirstStyleItemViewHolder(view)
                    viewHolder.valueEditText.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            // Runs only on focus loss, so a value is reported once editing ends,
                            // not on every keystroke.
                            val editText = v as? EditText
                            // The position is read when focus is lost, not when the holder is
                            // made, because recycled holders move between rows. If no item or an
                            // item of another type is there, nothing is reported.
                            val item = itemAt(viewHolder.adapterPosition) as? InputFirstStyleDisplayItem
                            if (editText != null && item != null) {
                                val newValue = editText.text.toString()
                                // While the cell is fading out for removal, losing focus does not
                                // report the text, and the item's stored value stays as it was.
                                if (item.valueText != newValue && item.shouldPerformRemoveAnimation.not()) {
                                    item.valueText = newValue
                                    onChangedValueTextForInput(Pair(item.id, newValue))
                                }
                            }
                        }
                    }

                    viewHolder.valueEditText.setOnEditorActionListener { v, actionId, _ ->
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Clearing focus fires the focus listener above, which commits the
                            // typed value. Returning true consumes the Done action.
                            v.clearFocus()
                            hideKeyboardFrom(v.context as? AppCompatActivity)
                            true
                        } else false
                    }

                    viewHolder
                }

                98123 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_loading_first_style, parent, false)
                    val viewHolder = LoadingFirstStyleItemViewHolder(view)
                    viewHolder
                }

                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_vertical_spacing, parent, false)
                    VerticalSpacingItemViewHolder(view)
                }
            }
        }

        override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
            // If the holder type does not match the item type, the bind is skipped without error.
            when (val item = itemAt(position)) {
                is VerticalSpacingDisplayItem -> {
                    (holder as? VerticalSpacingItemViewHolder)?.let { item.bind(it) }
                }

                is HorizontalStripDisplayItem -> {
                    (holder as? HorizontalStripItemViewHolder)?.let { item.bind(it) }
                }

                is TitleAndSubtitleSecondStyleDisplayItem -> {
                    (holder as? TitleAndSubtitleSecondStyleItemViewHolder)?.let { item.bind(it) }
                }

                is DetailIndicatingDisplayItem -> {
                    (holder as? DetailIndicatingItemViewHolder)?.let { item.bind(it) }
                }

                is TitledRunningSwitchDisplayItem -> {
                    (holder as? TitledRunningSwitchItemViewHolder)?.let { item.bind(it) }
                }

                is InputFirstStyleDisplayItem -> {
                    (holder as? InputFirstStyleItemViewHolder)?.let {
                        item.bind(it)

                        // Set on every bind so the keyboard shows the Done action that the editor
                        // listener handles.
                        it.valueEditText.imeOptions = EditorInfo.IME_ACTION_DONE

                        // Clearing focus on every bind stops a recycled cell from keeping the
                        // cursor. The parent must be a ConstraintLayout, or the cast throws.
                        it.valueEditText.clearFocus()
                        (it.valueEditText.parent as ConstraintLayout).requestFocus()

                        // Each flag is reset before its animation starts, so a later rebind of the
                        // same item does not replay it.
                        if (item.shouldAnimateOnViewedInitially) {
                            item.shouldAnimateOnViewedInitially = false
                            performFadeInAnimationFor(it.titleTextView)
                            performFadeInAnimationFor(it.subtitleTextView)
                            performFadeInAnimationFor(it.valueEditText)
                        }

                        if (item.shouldPerformRemoveAnimation) {
                            item.shouldPerformRemoveAnimation = false
                            performFadeOutAnimationFor(it.titleTextView)
                            performFadeOutAnimationFor(it.subtitleTextView)
                            performFadeOutAnimationFor(it.valueEditText)
                        }
                    }
                }
                else -> { }
            }
        }

        /**
         * Hides the keyboard when an input cell scrolls off or is removed, so it does not stay
         * open over other rows.
         */
        override fun onViewDetachedFromWindow(holder: CollectionItemViewHolder) {
            (holder as? InputFirstStyleItemViewHolder)?.let {
                hideKeyboardFrom(it.valueEditText.context as? AppCompatActivity)
            }

            super.onViewDetachedFromWindow(holder)
        }

        /**
         * Fades from fully transparent to opaque over 250 ms. The result is always true.
         */
        private fun performFadeInAnimationFor(view: View): Boolean {
            val animation = AlphaAnimation(0.0f, 1.0f)
            animation.duration = 250L
            view.startAnimation(animation)
            return true
        }

        /**
         * Fades from opaque to fully transparent over 250 ms. The result is always true.
         */
        private fun performFadeOutAnimationFor(view: View): Boolean {
            val animation = AlphaAnimation(1.0f, 0.0f)
            animation.duration = 250L
            view.startAnimation(animation)
            return true
        }

    }
}

/**
 * The when covers every MainSettingsUnit. Adding a unit needs a new branch here, or this will not
 * compile.
 */
private fun MainSettingsDisplayItem.selectedSwitchItemIdForUnit(): String {
    return when (unit) {
        MainSettingsUnit.MICRO_REM_PER_HOUR -> MICRO_REM_UNIT_PER_HOUR_RUNNING_SWITCH_ITEM_ID
        MainSettingsUnit.MICRO_SV_PER_HOUR -> MICRO_SV_UNIT_PER_HOUR_RUNNING_SWITCH_ITEM_ID
    }
}

/**
 * The when covers every MainSettingsClock. Adding a clock style needs a new branch here.
 */
private fun MainSettingsDisplayItem.selectedSwitchItemIdForClock(): String {
    return when (clock) {
        MainSettingsClock.TWENTY_FOUR_HOUR -> TWENTY_FOUR_HOUR_TIME_RUNNING_SWITCH_ITEM_ID
        MainSettingsClock.TWELVE_HOUR -> TWELVE_HOUR_TIME_RUNNING_SWITCH_ITEM_ID
    }
}

/**
 * Sigma and VBS use the same enabled and disabled option ids. They are told apart by the id of the
 * switch item they belong to.
 */
private fun MainSettingsDisplayItem.selectedSwitchItemIdForSigma(): String {
    return if (isSigmaEnabled) {
        ENABLED_RUNNING_SWITCH_ITEM_ID
    } else {
        DISABLED_RUNNING_SWITCH_ITEM_ID
    }
}

private fun MainSettingsDisplayItem.selectedSwitchItemIdForVbs(): String {
    return if (isVBSEnabled) {
        ENABLED_RUNNING_SWITCH_ITEM_ID
    } else {
        DISABLED_RUNNING_SWITCH_ITEM_ID
    }
}

/**
 * The sender and the observer's filter must use this same action string.
 */
const val INTENT_MAIN_SETTINGS_FRAGMENT_HIDDEN_ACTION = "com.brinovan.accurad.raphael.settings.main_settings_fragment.hidden_action"

/**
 * The caller has to register the returned pair with LocalBroadcastManager, because
 * notifySettingsFragmentHiddenActionDone sends only through it. The caller must also unregister it
 * when done.
 */
fun settingsFragmentHiddenActionDoneObserver(action: () -> Unit): Pair<BroadcastReceiver, IntentFilter> {
    val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            action()
        }
    }

    val intentFilter = IntentFilter(INTENT_MAIN_SETTINGS_FRAGMENT_HIDDEN_ACTION)

    return Pair(broadcastReceiver, intentFilter)
}

fun notifySettingsFragmentHiddenActionDone(context: Context) {
    // The broadcast stays inside this app's process and does not reach system-wide receivers.
    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(INTENT_MAIN_SETTINGS_FRAGMENT_HIDDEN_ACTION))
}
