/*
 * Shows the alarm settings as one scrolling list of display items, each found again by a fixed
 * string id, and turns the edited list back into an AlarmsSettingsItem. display() hands in a
 * settings item, onResume builds the adapter inside a child collection fragment, and
 * configureDisplayItems fills it. After that, outside code pushes changes through the update
 * methods, user edits reach the items through the adapter's listeners, and
 * updatedAlarmsSettingsItem reads every item back out. The dose rate section takes one of two
 * shapes, standard or zero-nine level selectors, which callers swap with the remove and add
 * methods. The lock and interactivity callbacks, the isSaving flag and the running switches
 * together decide which controls can be used.
 */
package com.brinovan.accurad.raphael.settings

import android.content.BroadcastReceiver
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.AlarmsSettingsDose
import com.brinovan.accurad.raphael.models.AlarmsSettingsDoseRate
import com.brinovan.accurad.raphael.models.AlarmsSettingsItem
import com.brinovan.accurad.raphael.models.AlarmsSettingsOptionsProvider
import com.brinovan.accurad.raphael.models.AlarmsSettingsValueConverter
import com.brinovan.accurad.raphael.models.AlarmsSettingsZeroNineMode
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.MultipleOptionSelectorFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitledRunningSwitchDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.models.defaultAlarmsSettingsOptionsProvider
import com.brinovan.accurad.raphael.models.defaultAlarmsSettingsValueConverter
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.DecimalDigitsInputFilter
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.DefaultCollectionFragment
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.RunningSwitch
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.forceHideKeyboardFrom
import java.text.NumberFormat
import java.util.Locale
import android.text.InputFilter
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.brinovan.accurad.raphael.models.bind
import com.brinovan.accurad.raphael.shared.HorizontalStripItemViewHolder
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

/**
 * The adapter outlives the view: onDestroyView only detaches it, and onResume hands it to each new
 * list view. displayItem is pending input that onResume uses up. isSaving freezes most outside
 * updates and the switch handling. Callbacks and helpers are set through builder-style methods
 * that return this, so calls can be chained.
 */
class AlarmsSettingsFragment: SubSettingsFragment() {
    /**
     * Called once per fragment instance, at the end of its first onResume; see
     * isNeededToInvokeOnLoadedCallback.
     */
    private var onLoaded: ((AlarmsSettingsFragment) -> Unit)? = null
    /**
     * Invoked at the very start of onDestroyView, while the list and the kept observers still
     * exist.
     */
    private var onViewWillDestroy: ((AlarmsSettingsFragment) -> Unit)? = null
    /**
     * Invoked when the subtitle of the zero-nine title item is tapped; no other subtitle tap
     * reaches it.
     */
    private var onWillShowLevelZeroNineAlarmsEditor: ((AlarmsSettingsFragment) -> Unit)? = null
    /**
     * Settings waiting to be shown. display() sets it, and onResume clears it every time, whether
     * or not it was used to fill the list.
     */
    private var displayItem: AlarmsSettingsItem? = null
    /**
     * Set to false once and never back to true, so onLoaded fires at most once per instance, even
     * across view re-creations.
     */
    private var isNeededToInvokeOnLoadedCallback = true
    /**
     * While true, the outside update methods, updateVbsAndLowDoseRateUsability and
     * handleToggledRunningSwitch return at once. The four level selector update methods do not
     * check it.
     */
    private var isSaving = false
    /**
     * Receivers held on behalf of callers through keepObserver. onDestroyView empties the list,
     * which only drops the references held here.
     */
    private val observers = mutableListOf<BroadcastReceiver>()
    /**
     * Created once in onResume and reattached to each new list view; it stays null until the child
     * collection fragment's list exists. Every item lookup in this class goes through it, so while
     * it is null the update methods do nothing and updatedAlarmsSettingsItem returns null.
     */
    internal var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>? = null
    /**
     * Formats the numeric values shown in the inputs. Replacing it through valueConverter(...)
     * only affects items built afterwards.
     */
    private var valueConverter: AlarmsSettingsValueConverter = defaultAlarmsSettingsValueConverter()
    /**
     * Supplies the option lists and the unit and level texts, and maps the high background unit
     * text back to an index.
     */
    private var optionsProvider: AlarmsSettingsOptionsProvider = defaultAlarmsSettingsOptionsProvider()

    companion object {
        // The fragment takes no arguments; everything is passed in later through the builder
        // methods.
        @JvmStatic
        fun newInstance() = AlarmsSettingsFragment()
    }

    /**
     * Adds a container for the child list fragment to the layout at run time and puts a
     * DefaultCollectionFragment into it. The root view must be a ConstraintLayout, or the cast
     * throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val constraintLayout = view as ConstraintLayout
        val collectionFragmentContainerViewId = R.id.alarmsSettingsCollectionFragmentContainer
        // The container gets a fixed resource id because the child transaction below refers to it
        // by that id.
        FrameLayout(constraintLayout.context).apply {
            id = collectionFragmentContainerViewId
        }.also { collectionFragmentContainerView ->
            constraintLayout.addView(collectionFragmentContainerView)

            // A fresh ConstraintSet pins the container to the parent's start, end and bottom. Its
            // top is tied to the top of the subtitle text view, not to its bottom.
            androidx.constraintlayout.widget.ConstraintSet().apply {
                connect(collectionFragmentContainerView.id, androidx.constraintlayout.widget.ConstraintSet.START,
                        androidx.constraintlayout.widget.ConstraintSet.PARENT_ID,
                        androidx.constraintlayout.widget.ConstraintSet.START)

                connect(collectionFragmentContainerView.id, androidx.constraintlayout.widget.ConstraintSet.END,
                        androidx.constraintlayout.widget.ConstraintSet.PARENT_ID,
                        androidx.constraintlayout.widget.ConstraintSet.END)

                connect(collectionFragmentContainerView.id, androidx.constraintlayout.widget.ConstraintSet.BOTTOM,
                        androidx.constraintlayout.widget.ConstraintSet.PARENT_ID,
                        androidx.constraintlayout.widget.ConstraintSet.BOTTOM)

                connect(collectionFragmentContainerView.id, androidx.constraintlayout.widget.ConstraintSet.TOP,
                        R.id.subSettingsSubtitleTextView,
                        androidx.constraintlayout.widget.ConstraintSet.TOP)
            }.applyTo(constraintLayout)
        }


        title(getString(R.string.alarms))

        // replace, not add, so a rebuilt view gets a fresh child under the same tag. commit() is
        // asynchronous, so the child's list is looked up later, in onResume, not here.
        childFragmentManager.beginTransaction().apply {
            replace(collectionFragmentContainerViewId, DefaultCollectionFragment(),
                    ALARMS_SETTINGS_COLLECTION_FRAGMENT_TAG)
        }.commit()
    }

    /**
     * On the first pass it creates the adapter and wires it to the child list. After a view
     * re-creation it reattaches the kept adapter. It then fills the list from a pending display
     * item and fires onLoaded once.
     */
    override fun onResume() {
        super.onResume()

        // If the child list does not exist yet, no adapter is made, and it stays null until a
        // later resume finds the list.
        if (adapter == null) {
            // No onChangedValueTextForInput handler is passed, so edited input text is kept only
            // in its display item until updatedAlarmsSettingsItem reads it.
            collectionFragment()?.collectionView()?.let { recyclerView ->
                alarmsSettingsAdapter(
                    { (runningSwitchId, selectedSwitchItemId) ->
                        collectionFragment()?.collectionView()?.post {
                            // The pair is (switch display item id, selected switch item id), so
                            // the arguments go in swapped to match
                            // handleToggledRunningSwitch(value, runningSwitchId). post runs the
                            // handling only after the switch's own callback has returned.
                            handleToggledRunningSwitch(selectedSwitchItemId, runningSwitchId)
                        }
                    },
                    onInputIsEditing = { view ->
                        if (!isAdded || isRemoving || isDetached) return@alarmsSettingsAdapter

                        val activity = activity ?: return@alarmsSettingsAdapter
                        val itemView = view ?: return@alarmsSettingsAdapter
                        val recyclerView = collectionFragment()?.collectionView()
                            ?: return@alarmsSettingsAdapter

                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                        val firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition()
                        val lastVisibleItemIndex = layoutManager.findLastVisibleItemPosition()

                        recyclerView.setPadding(
                                0,
                                0,
                                0,
                                if (itemView.isFocused) 160.dpToPx() else 0)

                        if (firstVisibleItemIndex >= 0 && lastVisibleItemIndex >= 0 &&
                                firstVisibleItemIndex <= lastVisibleItemIndex) {
                            (firstVisibleItemIndex..lastVisibleItemIndex)
                                .mapNotNull { viewHolderIndex ->
                                    recyclerView
                                        .findViewHolderForAdapterPosition(viewHolderIndex)
                                        // Only visible input rows are checked; holders of other
                                        // types cast to null and are dropped. The check above
                                        // skips all this when either visible position is the
                                        // no-position value -1. Before it, the list gets 160dp of
                                        // bottom padding while the view is focused and none
                                        // otherwise.
                                        as? InputFirstStyleItemViewHolder
                                }
                                .map { visibleInputItemViewHolder ->
                                    visibleInputItemViewHolder.valueEditText.isFocused
                                }
                                .contains(true).let { containsFocusedValueEditText ->
                                    if (!containsFocusedValueEditText) {
                                        // Reached only when no visible input holds focus, as when
                                        // focus has left the inputs, so the keyboard is hidden.
                                        activity.forceHideKeyboardFrom(itemView)
                                    }
                                }
                        }
                    },
                    onClickSubtitleText = { itemId ->
                        if (itemId == "level.zero.nine.alarm.title.id") {
                            // Only the zero-nine title id is passed on; subtitle taps on any other
                            // title item are ignored.
                            onWillShowLevelZeroNineAlarmsEditor?.invoke(this)
                        }
                    }
                ).onSelectItem { itemId ->
                    collectionFragment()?.collectionView()?.post { showSelectorPromptFor(itemId) }
                }
                .let { adapter ->
                    this.adapter = adapter

                    // The field is set before the list gets the adapter, so later lookups in this
                    // class find it.
                    recyclerView.adapter = adapter

                    // With no item animator, updateItemWith rebinds a row in place with no change
                    // animation.
                    recyclerView.itemAnimator = null
                    // onInputIsEditing casts this layout manager to LinearLayoutManager, so
                    // replacing it with another type would break that cast.
                    recyclerView.layoutManager = LinearLayoutManager(view?.context)
                }
            }
        } else {
            // A recreated view has a new child list view, which gets the existing adapter.
            collectionFragment()?.collectionView()?.let { recyclerView ->
                if (recyclerView.adapter !== adapter) {
                    // The identity check skips reattaching when the list still holds this adapter.
                    recyclerView.adapter = adapter
                    recyclerView.itemAnimator = null
                    // A new layout manager is made for each list view, since one layout manager
                    // cannot be attached to two lists.
                    recyclerView.layoutManager = LinearLayoutManager(view?.context)
                }
            }
        }

        // The list is built only into an empty adapter with a pending displayItem. Example:
        // display(item) before the first resume stores item, the new adapter here has 0 items, so
        // the list is filled. After a view re-creation the kept adapter still holds its items, so
        // a pending item is skipped.
        if (adapter.let { it != null && it.itemCount <= 0 } && displayItem != null) {
            configureDisplayItems()
        }

        // Cleared even when unused, so a displayItem that arrives while the adapter is null or
        // already filled is dropped.
        displayItem = null

        if (isNeededToInvokeOnLoadedCallback) {
            isNeededToInvokeOnLoadedCallback = false
            onLoaded?.invoke(this)
        }
    }

    /**
     * onViewWillDestroy runs first, so a listener can still read keptObservers() and the items.
     * Setting the old list's adapter to null detaches the kept adapter from the destroyed view.
     */
    override fun onDestroyView() {
        onViewWillDestroy?.invoke(this)
        observers.clear()
        collectionFragment()?.collectionView()?.adapter = null
        super.onDestroyView()
    }

    /**
     * Stores the item. If the fragment is resumed, the list is rebuilt at once: all items are
     * removed, configureDisplayItems adds new ones, and the pending value is cleared. Otherwise
     * the next onResume uses it.
     */
    fun display(item: AlarmsSettingsItem) = apply {
        displayItem = item

        if (isResumed) {
            adapter?.removeAllItems()
            configureDisplayItems()
            displayItem = null
        }
    }

    /**
     * Reads the edited values back out of the display items. It returns null when there is no
     * adapter, when any item present in both dose rate modes is absent or of another type, or when
     * the sigma, low dose rate, high dose or danger dose text cannot be parsed. Items that exist
     * in only one dose rate mode are optional and fall back to fixed values.
     */
    fun updatedAlarmsSettingsItem(): AlarmsSettingsItem? {
        adapter?.let { adapter ->
            val sigmaRunningSwitchItem =
                    adapter.itemWith("sigma.usability.running.switch.id")
                    as? TitledRunningSwitchDisplayItem
                    ?: return null

            val sigmaInputItem = adapter.itemWith("sigma.value.input.id") as?
                    InputFirstStyleDisplayItem
                    ?: return null

            val lowDoseRateRunningSwitchItem =
                    adapter.itemWith("dose.rate.usability.running.switch.id")
                        as? TitledRunningSwitchDisplayItem
                        ?: return null

            val lowDoseRateInputItem =
                    adapter.itemWith("dose.rate.value.input.id") as?
                            InputFirstStyleDisplayItem
                            ?: return null

            val lowDoseRateUnitSelectorItem =
                    adapter.itemWith("dose.rate.unit.multiple.option.selector.id")
                        as? MultipleOptionSelectorFirstStyleDisplayItem
                        ?: return null

            val vbsRunningSwitchItem =
                    adapter.itemWith("vbs.usability.running.switch.id")
                        as? TitledRunningSwitchDisplayItem
                        ?: return null

            val highBackgroundDoseRateInputItem =
                    adapter.itemWith("high.background.value.input.id")
                        as? InputFirstStyleDisplayItem
                        ?: return null

            val highBackgroundDoseRateUnitSubtitleItem =
                    adapter.itemWith("high.background.unit.subtitle.id")
                        as? TitleAndSubtitleSecondStyleDisplayItem
                        ?: return null

            val highDoseRateRunningSwitchItem =
                    adapter.itemWith("high.dose.rate.alarm.usability.running.switch.id")
                        as? TitledRunningSwitchDisplayItem
                        ?: return null

            // From here through the level selectors there is no early return. These items exist in
            // only one of the two dose rate modes, so one group is always absent.
            val highDoseRateInputItem =
                    adapter.itemWith("high.dose.rate.alarm.value.input.id")
                        as? InputFirstStyleDisplayItem

            val highDoseRateUnitSelectorItem =
                    adapter.itemWith("high.dose.rate.alarm.unit.multiple.option.selector.id")
                        as? MultipleOptionSelectorFirstStyleDisplayItem

            val dangerDoseRateInputItem =
                    adapter.itemWith("danger.dose.rate.value.input.id")
                        as? InputFirstStyleDisplayItem

            val dangerDoseRateUnitSelectorItem =
                    adapter.itemWith("danger.dose.rate.alarm.unit.multiple.option.selector.id")
                        as? MultipleOptionSelectorFirstStyleDisplayItem

            val highDoseRateLevelSelectorItem =
                    adapter.itemWith("high.dose.rate.alarm.level.multiple.option.selector.id")
                        as? MultipleOptionSelectorFirstStyleDisplayItem

            val dangerDoseRateLevelSelectorItem =
                    adapter.itemWith("danger.dose.rate.alarm.level.multiple.option.selector.id")
                        as? MultipleOptionSelectorFirstStyleDisplayItem

            val highDoseRunningSwitchItem =
                    adapter.itemWith("high.dose.alarm.usability.running.switch.id")
                        as? TitledRunningSwitchDisplayItem
                        ?: return null

            val highDoseInputItem =
                    adapter.itemWith("high.dose.alarm.value.input.id")
                        as? InputFirstStyleDisplayItem
                        ?: return null

            val highDoseUnitSelectorItem =
                    adapter.itemWith("high.dose.alarm.unit.multiple.option.selector.id")
                        as? MultipleOptionSelectorFirstStyleDisplayItem
                        ?: return null

            val dangerDoseInputItem =
                    adapter.itemWith("danger.dose.alarm.value.input.id")
                        as? InputFirstStyleDisplayItem
                        ?: return null

            val dangerDoseUnitSelectorItem =
                    adapter.itemWith("danger.dose.alarm.unit.multiple.option.selector.id")
                        as? MultipleOptionSelectorFirstStyleDisplayItem
                        ?: return null

            // The unit index of the high background value comes from the subtitle item's text. A
            // negative result is replaced by 2 when the result is built below.
            val highBackgroundDoseRateSelectedOptionIndex =
                    optionsProvider.indexForDoseRateUnit(
                                highBackgroundDoseRateUnitSubtitleItem.subtitleText, context)

            // With Locale.US, '.' is the decimal point and ',' is grouping, e.g. "1,000.5" gives
            // 1000.5. Parsing starts at the beginning and stops at the first unusable character,
            // so "2.5x" gives 2.5. A text with no leading number throws, and the catch turns the
            // whole result into null.
            val sigmaValue = try {
                NumberFormat.getInstance(Locale.US)
                    .parse(sigmaInputItem.valueText).toFloat()
            } catch (e: Throwable) {
                return null
            }

            val lowDoseRateValue = try {
                NumberFormat.getInstance(Locale.US)
                    .parse(lowDoseRateInputItem.valueText).toFloat()
            } catch (e: Throwable) {
                return null
            }

            // Position of the shown unit text in the option list: options ["a", "b", "c"] showing
            // "c" give 2. A text not in the list gives -1.
            val lowDoseRateSelectedOptionIndex =
                    lowDoseRateUnitSelectorItem.optionTexts
                        .indexOf(lowDoseRateUnitSelectorItem.valueText)
                        .toByte()

            // An absent item or unparsable text gives 1f here, and the result as a whole stays
            // non-null.
            val highDoseRateValue = try {
                NumberFormat.getInstance(Locale.US)
                    .parse(highDoseRateInputItem?.valueText).toFloat()
            } catch (e: Throwable) {
                1f
            }

            // Index 2 when the selector is absent; a present selector gives the text's position in
            // its options.
            val highDoseRateSelectedOptionIndex =
                highDoseRateUnitSelectorItem?.optionTexts?.indexOf(
                    highDoseRateUnitSelectorItem.valueText)?.toByte()
                    ?: 2.toByte()

            // Falls back to 2f, in the same way as the high dose rate value.
            val dangerDoseRateValue = try {
                NumberFormat.getInstance(Locale.US)
                    .parse(dangerDoseRateInputItem?.valueText).toFloat()
            } catch (e: Throwable) {
                2f
            }

            val dangerDoseRateSelectedOptionIndex =
                    dangerDoseRateUnitSelectorItem?.optionTexts?.indexOf(
                        dangerDoseRateUnitSelectorItem.valueText)?.toByte()
                            ?: 2.toByte()

            // This input is required above, but an unparsable text gives 0 here rather than null.
            val highBackgroundDoseRateValue = try {
                NumberFormat.getInstance(Locale.US)
                    .parse(highBackgroundDoseRateInputItem.valueText).toFloat()
            } catch (e: Throwable) {
                0.toFloat()
            }

            // As with sigma, a failed parse of the dose values cancels the whole result.
            val highDoseValue = try {
                NumberFormat.getInstance(Locale.US)
                    .parse(highDoseInputItem.valueText).toFloat()
            } catch (e: Throwable) {
                return null
            }

            val highDoseSelectedOptionIndex: Byte =
                highDoseUnitSelectorItem.optionTexts
                    .indexOf(highDoseUnitSelectorItem.valueText)
                    .toByte()

            val dangerDoseValue = try {
                NumberFormat.getInstance(Locale.US)
                    .parse(dangerDoseInputItem.valueText).toFloat()
            } catch (e: Throwable) {
                return null
            }

            val dangerDoseSelectedOptionIndex: Byte =
                dangerDoseUnitSelectorItem.optionTexts
                    .indexOf(dangerDoseUnitSelectorItem.valueText)
                    .toByte()

            // A switch counts as on only when its selected id is exactly the enabled id; the
            // disabled id or any other value reads as off.
            val isSigmaEnabled =
                    sigmaRunningSwitchItem.idOfSelectedItem == "enabled.switch.item.id"

            val isLowDoseRateAlarmEnabled = lowDoseRateRunningSwitchItem.idOfSelectedItem ==
                    "enabled.switch.item.id"

            val isVbsEnabled = vbsRunningSwitchItem.idOfSelectedItem ==
                    "enabled.switch.item.id"

            val isHighDoseRateAlarmEnabled = highDoseRateRunningSwitchItem.idOfSelectedItem ==
                    "enabled.switch.item.id"

            val isHighDoseAlarmEnabled = highDoseRunningSwitchItem.idOfSelectedItem ==
                    "enabled.switch.item.id"

            // The mode is inferred from which items the list holds: if either level selector is
            // present, the mode is zero-nine.
            val isZeroNineModeEnabled = highDoseRateLevelSelectorItem != null ||
                    dangerDoseRateLevelSelectorItem != null

            // Standard-mode example: low text "1.5" with its unit at option index 0 gives low =
            // (1.5, 0). The level selectors are absent, so zeroNineMode falls back to indices 0
            // and 1.
            return AlarmsSettingsItem(
                    sigmaValue = sigmaValue,
                    doseRate = AlarmsSettingsDoseRate(
                        Pair(lowDoseRateValue, lowDoseRateSelectedOptionIndex),
                        Pair(highDoseRateValue, highDoseRateSelectedOptionIndex),
                        Pair(dangerDoseRateValue, dangerDoseRateSelectedOptionIndex),
                        Pair(
                            highBackgroundDoseRateValue,
                            if (highBackgroundDoseRateSelectedOptionIndex >= 0)
                                highBackgroundDoseRateSelectedOptionIndex.toByte()
                            else 2.toByte())),
                    dose = AlarmsSettingsDose(
                        Pair(highDoseValue, highDoseSelectedOptionIndex),
                        Pair(dangerDoseValue, dangerDoseSelectedOptionIndex)),
                    isSigmaEnabled = isSigmaEnabled,
                    isLowDoseRateAlarmEnabled = isLowDoseRateAlarmEnabled,
                    isVbsEnabled = isVbsEnabled,
                    isHighDoseRateAlarmEnabled = isHighDoseRateAlarmEnabled,
                    isHighDoseAlarmEnabled = isHighDoseAlarmEnabled,
                    isZeroNineModeEnabled = isZeroNineModeEnabled,
                    zeroNineMode = AlarmsSettingsZeroNineMode(
                        indexOfHigh = highDoseRateLevelSelectorItem
                            ?.optionTexts
                            ?.indexOf(highDoseRateLevelSelectorItem.valueText)
                            ?: 0,
                        indexOfDanger = dangerDoseRateLevelSelectorItem
                            ?.optionTexts
                            ?.indexOf(dangerDoseRateLevelSelectorItem.valueText)
                            ?: 1))
        }

        // Reached only when the adapter is null.
        return null
    }

    /**
     * Like the other builder setters, it returns the fragment so calls can be chained.
     */
    fun onLoaded(callback: (AlarmsSettingsFragment) -> Unit) = apply {
        onLoaded = callback
    }

    fun onViewWillDestroy(callback: (AlarmsSettingsFragment) -> Unit) = apply {
        onViewWillDestroy = callback
    }

    /**
     * Returns a copy, so callers cannot change the kept list through it.
     */
    fun keptObservers() = observers.toList()

    fun keepObserver(value: BroadcastReceiver) = apply {
        observers.add(value)
    }

    /**
     * Interactivity changes only whether controls react to input; enabled state and colors stay as
     * they are.
     */
    override fun onBecomeInteractive() {
        toggleInteractivity(true)
    }

    override fun onBecomeNonInteractive() {
        toggleInteractivity(false)
    }

    /**
     * Locking turns both off. toggleInteractivity runs first, so toggleEnableStatus sees switches
     * that are already unclickable and grays them.
     */
    override fun onBecomeLocked() {
        toggleInteractivity(false)
        toggleEnableStatus(false)
    }

    /**
     * Order matters. toggleInteractivity restores each switch's clickability (kept off for the vbs
     * and low dose rate switches while sigma is off), and only then does toggleEnableStatus derive
     * titles and backgrounds from it. toggleEnableStatus alone can keep or clear clickability but
     * never restore it.
     */
    override fun onBecomeUnlocked() {
        toggleInteractivity(true)
        toggleEnableStatus(true)
    }

    /**
     * Changes only the sigma switch's selection and does not run handleToggledRunningSwitch, so in
     * this method the dependent switches and inputs keep their state. Does nothing while saving or
     * when the item is not in the list.
     */
    fun updateSigmaUsability(isEnabled: Boolean) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("sigma.usability.running.switch.id")
            as? TitledRunningSwitchDisplayItem)?.idOfSelectedItem =
                if (isEnabled) "enabled.switch.item.id"
                else "disabled.switch.item.id"

        adapter?.updateItemWith("sigma.usability.running.switch.id")
    }

    /**
     * The text goes into the item as given; it is not checked or reformatted here.
     */
    fun updateSigmaValue(text: String) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("sigma.value.input.id") as? InputFirstStyleDisplayItem)
            ?.valueText = text

        adapter?.updateItemWith("sigma.value.input.id")
    }

    /**
     * The same pattern for the vbs switch. Its clickability and colors are left as they were.
     */
    fun updateVbsUsability(isEnabled: Boolean) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("vbs.usability.running.switch.id") as?
                TitledRunningSwitchDisplayItem)?.idOfSelectedItem =
                if (isEnabled) "enabled.switch.item.id"
                else "disabled.switch.item.id"

        adapter?.updateItemWith("vbs.usability.running.switch.id")
    }

    /**
     * The same pattern for the low dose rate switch. The low dose rate input and unit keep their
     * enabled state here.
     */
    fun updateLowDoseRateUsability(isEnabled: Boolean) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("dose.rate.usability.running.switch.id")
            as? TitledRunningSwitchDisplayItem)?.idOfSelectedItem =
                if (isEnabled) "enabled.switch.item.id"
                else "disabled.switch.item.id"

        adapter?.updateItemWith("dose.rate.usability.running.switch.id")
    }

    /**
     * Sets the low dose rate input text; updatedAlarmsSettingsItem later parses it with Locale.US.
     */
    fun updateLowDoseRateValue(text: String) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("dose.rate.value.input.id")
            as? InputFirstStyleDisplayItem)?.valueText = text

        adapter?.updateItemWith("dose.rate.value.input.id")
    }

    /**
     * The text should be one of the selector's option texts, or updatedAlarmsSettingsItem reads
     * its index as -1.
     */
    fun updateLowDoseRateUnit(text: String) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("dose.rate.unit.multiple.option.selector.id")
            as? MultipleOptionSelectorFirstStyleDisplayItem)?.valueText = text

        adapter?.updateItemWith("dose.rate.unit.multiple.option.selector.id")
    }

    /**
     * The high dose rate switch has the same id in both dose rate modes, so this works in either
     * mode.
     */
    fun updateHighDoseRateUsability(isEnabled: Boolean) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("high.dose.rate.alarm.usability.running.switch.id")
            as? TitledRunningSwitchDisplayItem)?.idOfSelectedItem =
                if (isEnabled) "enabled.switch.item.id"
                else "disabled.switch.item.id"

        adapter?.updateItemWith("high.dose.rate.alarm.usability.running.switch.id")
    }

    /**
     * Has no effect in zero-nine mode, where the high dose rate input is not in the list.
     */
    fun updateHighDoseRateValue(text: String) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("high.dose.rate.alarm.value.input.id")
            as? InputFirstStyleDisplayItem)?.valueText = text

        adapter?.updateItemWith("high.dose.rate.alarm.value.input.id")
    }

    /**
     * Standard mode only; the text should match one of the unit options.
     */
    fun updateHighDoseRateUnit(text: String) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("high.dose.rate.alarm.unit.multiple.option.selector.id")
            as? MultipleOptionSelectorFirstStyleDisplayItem)?.valueText = text

        adapter?.updateItemWith("high.dose.rate.alarm.unit.multiple.option.selector.id")
    }

    /**
     * Standard mode only; the zero-nine section has no danger dose rate input.
     */
    fun updateDangerDoseRateValue(text: String) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("danger.dose.rate.value.input.id")
            as? InputFirstStyleDisplayItem)?.valueText = text

        adapter?.updateItemWith("danger.dose.rate.value.input.id")
    }

    /**
     * Standard mode only; the text should match one of the unit options.
     */
    fun updateDangerDoseRateUnit(text: String) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("danger.dose.rate.alarm.unit.multiple.option.selector.id")
            as? MultipleOptionSelectorFirstStyleDisplayItem)?.valueText = text

        adapter?.updateItemWith("danger.dose.rate.alarm.unit.multiple.option.selector.id")
    }

    /**
     * Changes only the high dose switch's selection. The high dose input and unit keep their
     * enabled state.
     */
    fun updateHighDoseUsability(isEnabled: Boolean) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("high.dose.alarm.usability.running.switch.id")
            as? TitledRunningSwitchDisplayItem)?.idOfSelectedItem =
                if (isEnabled) "enabled.switch.item.id"
                else "disabled.switch.item.id"

        adapter?.updateItemWith("high.dose.alarm.usability.running.switch.id")
    }

    /**
     * The high dose input exists in both modes, since it belongs to the dose alarms section.
     */
    fun updateHighDoseValue(text: String) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("high.dose.alarm.value.input.id")
            as? InputFirstStyleDisplayItem)?.valueText = text

        adapter?.updateItemWith("high.dose.alarm.value.input.id")
    }

    /**
     * The text should match one of the dose unit options.
     */
    fun updateHighDoseUnit(text: String) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("high.dose.alarm.unit.multiple.option.selector.id")
            as? MultipleOptionSelectorFirstStyleDisplayItem)?.valueText = text

        adapter?.updateItemWith("high.dose.alarm.unit.multiple.option.selector.id")
    }

    /**
     * The danger dose input has no governing switch, so this text is always read back when
     * parseable.
     */
    fun updateDangerDoseValue(text: String) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("danger.dose.alarm.value.input.id")
            as? InputFirstStyleDisplayItem)?.valueText = text

        adapter?.updateItemWith("danger.dose.alarm.value.input.id")
    }

    /**
     * The text should match one of the dose unit options.
     */
    fun updateDangerDoseUnit(text: String) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("danger.dose.alarm.unit.multiple.option.selector.id")
            as? MultipleOptionSelectorFirstStyleDisplayItem)?.valueText = text

        adapter?.updateItemWith("danger.dose.alarm.unit.multiple.option.selector.id")
    }

    /**
     * Replaces the options with a copy of the list. The shown value text is left as is, so
     * updateLowDoseRateUnit may be needed to keep it among the options.
     */
    fun updateLowDoseRateUnitOptions(list: List<String>) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("dose.rate.unit.multiple.option.selector.id")
            as? MultipleOptionSelectorFirstStyleDisplayItem)?.optionTexts = list.toList()

        adapter?.updateItemWith("dose.rate.unit.multiple.option.selector.id")
    }

    /**
     * Same as updateLowDoseRateUnitOptions, for the standard-mode high dose rate unit selector.
     */
    fun updateHighDoseRateUnitOptions(list: List<String>) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("high.dose.rate.alarm.unit.multiple.option.selector.id")
            as? MultipleOptionSelectorFirstStyleDisplayItem)?.optionTexts = list.toList()

        adapter?.updateItemWith("high.dose.rate.alarm.unit.multiple.option.selector.id")
    }

    /**
     * Same as updateLowDoseRateUnitOptions, for the standard-mode danger dose rate unit selector.
     */
    fun updateDangerDoseRateUnitOptions(list: List<String>) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("danger.dose.rate.alarm.unit.multiple.option.selector.id")
            as? MultipleOptionSelectorFirstStyleDisplayItem)?.optionTexts = list.toList()

        adapter?.updateItemWith("danger.dose.rate.alarm.unit.multiple.option.selector.id")
    }

    /**
     * Same as updateLowDoseRateUnitOptions, for the high dose unit selector.
     */
    fun updateHighDoseUnitOptions(list: List<String>) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("high.dose.alarm.unit.multiple.option.selector.id")
            as? MultipleOptionSelectorFirstStyleDisplayItem)?.optionTexts = list.toList()

        adapter?.updateItemWith("high.dose.alarm.unit.multiple.option.selector.id")
    }

    /**
     * Same as updateLowDoseRateUnitOptions, for the danger dose unit selector.
     */
    fun updateDangerDoseUnitOptions(list: List<String>) = apply {
        if (isSaving) return@apply

        (adapter?.itemWith("danger.dose.alarm.unit.multiple.option.selector.id")
            as? MultipleOptionSelectorFirstStyleDisplayItem)?.optionTexts = list.toList()

        adapter?.updateItemWith("danger.dose.alarm.unit.multiple.option.selector.id")
    }

    /**
     * Takes effect only for items built later; texts already in the list are not reformatted.
     */
    fun valueConverter(implementation: AlarmsSettingsValueConverter) = apply {
        valueConverter = implementation
    }

    /**
     * Used only by items built later and by updatedAlarmsSettingsItem's high background unit
     * lookup.
     */
    fun optionsProvider(implementation: AlarmsSettingsOptionsProvider) = apply {
        optionsProvider = implementation
    }

    /**
     * Restyles the vbs and low dose rate switches after a sigma change, and makes no change if
     * either switch is absent. With sigma on, each switch becomes usable unless isLocked(), and
     * its selection is kept. With sigma off, both are grayed, made unclickable and forced to the
     * disabled item.
     */
    fun updateVbsAndLowDoseRateUsability(isSigmaEnabled: Boolean) = apply {
        if (isSaving) return@apply

        val vbsRunningSwitchDisplayItem =
            adapter?.itemWith("vbs.usability.running.switch.id")
                    as? TitledRunningSwitchDisplayItem
                    ?: return@apply

        val lowDoseRateRunningSwitchDisplayItem =
            adapter?.itemWith("dose.rate.usability.running.switch.id")
                    as? TitledRunningSwitchDisplayItem
                    ?: return@apply

        if (isSigmaEnabled) {
            vbsRunningSwitchDisplayItem.apply {
                if (!isLocked()) {
                    titleColorResource = android.R.color.white
                    isSwitchClickable = true

                    bgResourceOfSwitchSelectorView =
                        R.drawable.running_switch_default_selector_bg
                } else {
                    titleColorResource = R.color.white_with_opacity_1
                    isSwitchClickable = false

                    bgResourceOfSwitchSelectorView =
                        R.drawable.running_switch_grayed_selector_view
                }
            }

            lowDoseRateRunningSwitchDisplayItem.apply {
                // Same result as the vbs branch above, with the condition written the other way
                // round.
                if (isLocked()) {
                    titleColorResource = R.color.white_with_opacity_1
                    isSwitchClickable = false

                    bgResourceOfSwitchSelectorView =
                        R.drawable.running_switch_grayed_selector_view
                } else {
                    titleColorResource = android.R.color.white
                    isSwitchClickable = true

                    bgResourceOfSwitchSelectorView =
                        R.drawable.running_switch_default_selector_bg
                }
            }
        } else {
            vbsRunningSwitchDisplayItem.apply {
                titleColorResource = R.color.white_with_opacity_1
                isSwitchClickable = false

                bgResourceOfSwitchSelectorView =
                        R.drawable.running_switch_grayed_selector_view

                // Only the item's selection changes; no toggle handling runs for it.
                idOfSelectedItem = "disabled.switch.item.id"
            }

            lowDoseRateRunningSwitchDisplayItem.apply {
                titleColorResource = R.color.white_with_opacity_1
                isSwitchClickable = false

                bgResourceOfSwitchSelectorView = R.drawable.running_switch_grayed_selector_view

                idOfSelectedItem = "disabled.switch.item.id"
            }

        }

        // Both rows are refreshed in every case.
        adapter?.updateItemWith("vbs.usability.running.switch.id")
        adapter?.updateItemWith("dose.rate.usability.running.switch.id")
    }

    /**
     * Unlike the other update methods, the four level selector updates also run while isSaving is
     * true.
     */
    fun updateHighDoseRateLevelOptions(list: List<String>) = apply {
        (adapter?.itemWith("high.dose.rate.alarm.level.multiple.option.selector.id")
            as? MultipleOptionSelectorFirstStyleDisplayItem)?.optionTexts = list.toList()

        adapter?.updateItemWith("high.dose.rate.alarm.level.multiple.option.selector.id")
    }

    fun updateDangerDoseRateLevelOptions(list: List<String>) = apply {
        (adapter?.itemWith("danger.dose.rate.alarm.level.multiple.option.selector.id")
            as? MultipleOptionSelectorFirstStyleDisplayItem)?.optionTexts = list.toList()

        adapter?.updateItemWith("danger.dose.rate.alarm.level.multiple.option.selector.id")
    }

    /**
     * Sets the shown level text. updatedAlarmsSettingsItem turns it back into an index by its
     * position in the options, which is -1 if it is not listed.
     */
    fun updateHighDoseRateLevelValue(text: String) = apply {
        (adapter?.itemWith("high.dose.rate.alarm.level.multiple.option.selector.id")
            as? MultipleOptionSelectorFirstStyleDisplayItem)?.valueText = text

        adapter?.updateItemWith("high.dose.rate.alarm.level.multiple.option.selector.id")
    }

    fun updateDangerDoseRateLevelValue(text: String) = apply {
        (adapter?.itemWith("danger.dose.rate.alarm.level.multiple.option.selector.id")
            as? MultipleOptionSelectorFirstStyleDisplayItem)?.valueText = text

        adapter?.updateItemWith("danger.dose.rate.alarm.level.multiple.option.selector.id")
    }

    /**
     * While set, most update methods and handleToggledRunningSwitch do nothing.
     */
    fun isSaving(value: Boolean) = apply {
        isSaving = value
    }

    /**
     * The callback receives this fragment when the zero-nine title's subtitle is tapped.
     */
    fun onWillShowLevelZeroNineAlarmsEditor(callback: (AlarmsSettingsFragment) -> Unit) = apply {
        onWillShowLevelZeroNineAlarmsEditor = callback
    }

    /**
     * Removes the zero-nine dose rate section by id, the high dose rate switch it shares with the
     * standard section included. Does nothing without an adapter.
     */
    fun removeZeroNineModeHighDangerDoseRateAlarmItems() = apply {
        if (adapter == null) {
            return@apply
        }

        val doseRateItemIds = zeroNineModeDoseRateDisplayItemIds()

        doseRateItemIds.forEach { displayItemId ->
            adapter?.removeItemWith(displayItemId)
        }
    }

    /**
     * The 6 named ids plus spacer and strip ids 0 through 10 cover all 17 items that
     * standardDoseRateDisplayItems builds.
     */
    fun removeStandardHighDangerDoseRateAlarmItems() = apply {
        if (adapter == null) {
            return@apply
        }

        val doseRateItemIds = standardDoseRateDisplayItemIds()

        doseRateItemIds.forEach { displayItemId ->
            adapter?.removeItemWith(displayItemId)
        }
    }

    /**
     * Inserts the zero-nine section after the low alarms. Both sections use the same high dose
     * rate switch id, so the standard section must be removed first, or that id would appear twice
     * in the list.
     */
    fun addZeroNineModeHighDangerDoseRateAlarmItems(
        info: AlarmsSettingsZeroNineMode,
        isHighEnabled: Boolean
    ) = apply {
        if (adapter == null) {
            return@apply
        }

        val doseRateLevelOptions = optionsProvider.doseRateLevelOptionsList(context)

        val zeroNineModeDoseRateDisplayItems =
            zeroNineModeDoseRateDisplayItems(
                info.indexOfHigh,
                info.indexOfDanger,
                isHighEnabled,
                doseRateLevelOptions)

        // The dose rate items go right at the spacing below the low alarms.
        val insertionIndex = adapter?.lastIndexOfItemWith { item ->
            item.id == "low.alarms.bottom.vertical.space.id"
        }?.plus(1) ?: 0

        // Example: right after configureDisplayItems the marker spacer is at index 30 (one top
        // spacer plus 29 low alarm items come before it), so the section goes in from index 31.
        adapter?.insertItems(zeroNineModeDoseRateDisplayItems, insertionIndex)
    }

    /**
     * Standard counterpart of the zero-nine add, built from the high and danger pairs of info. The
     * zero-nine section must be gone first, for the same shared-id reason.
     */
    fun addStandardHighDangerDoseRateAlarmItems(
        info: AlarmsSettingsDoseRate,
        isHighEnabled: Boolean
    ) = apply {
        if (adapter == null) {
            return@apply
        }

        val doseRateOptions = optionsProvider.doseRateOptionsList(context)

        val standardDoseRateDisplayItems =
            standardDoseRateDisplayItems(
                info.high,
                info.danger,
                isHighEnabled,
                doseRateOptions)

        // The dose rate items go right at the spacing below the low alarms.
        val insertionIndex = adapter?.lastIndexOfItemWith { item ->
            item.id == "low.alarms.bottom.vertical.space.id"
        }?.plus(1) ?: 0

        adapter?.insertItems(standardDoseRateDisplayItems, insertionIndex)
    }

    fun valueConverter() = valueConverter

    fun optionsProvider() = optionsProvider

    /**
     * Returns null before attachment, because childFragmentManager throws when the fragment is not
     * attached. Otherwise it returns the child found by tag, if that child is a
     * CollectionFragment.
     */
    private fun collectionFragment(): CollectionFragment? {
        if (!isAdded) {
            return null
        }

        return childFragmentManager.findFragmentByTag(ALARMS_SETTINGS_COLLECTION_FRAGMENT_TAG)
                as? CollectionFragment
    }

    /**
     * Builds the whole list from displayItem and inserts it at index 0, so it expects an empty
     * adapter; callers clear it or check it first. Any null part falls back to a fixed default:
     * low dose rate (1f, 2), high (2f, 2), danger (3f, 2), dose high (2f, 2), dose danger (3f, 2),
     * zero-nine indices 0 and 1.
     */
    private fun configureDisplayItems() = apply {
        val doseRateOptions = optionsProvider.doseRateOptionsList(context)

        val doseOptions = optionsProvider.doseOptionsList(context)

        val doseRateLevelOptions = optionsProvider.doseRateLevelOptionsList(context)

        // Each pair is (value, unit index); copy() gives the builders their own pair.
        val highBackground = displayItem?.doseRate?.highBackground?.copy() ?: Pair(1f, 2.toByte())

        val low = displayItem?.doseRate?.low?.copy() ?: Pair(1f, 2.toByte())

        val high = displayItem?.doseRate?.high?.copy() ?: Pair(2f, 2.toByte())

        val danger = displayItem?.doseRate?.danger?.copy() ?: Pair(3f, 2.toByte())

        val alarmsHigh = displayItem?.dose?.high?.copy() ?: Pair(2f, 2.toByte())

        val alarmsDanger = displayItem?.dose?.danger?.copy() ?: Pair(3f, 2.toByte())

        val level0_9AlarmsIndexOfHigh = displayItem?.zeroNineMode?.indexOfHigh ?: 0

        val level0_9AlarmsIndexOfDanger = displayItem?.zeroNineMode?.indexOfDanger ?: 1

        val lowAlarmsTitle = getString(R.string.low_alarms)

        val sigmaTitle = getString(R.string.sigma)

        // Switches start on the disabled item unless the flag is exactly true, so a null
        // displayItem shows everything off.
        val sigmaTitledRunningSwitchDisplayItem =
            TitledRunningSwitchDisplayItem(
                "sigma.usability.running.switch.id",
                sigmaTitle,
                items = listOf(
                    RunningSwitch.Item(
                        "enabled.switch.item.id",
                        getString(R.string.enabled)),
                    RunningSwitch.Item(
                        "disabled.switch.item.id",
                        getString(R.string.disabled))),
                idOfSelectedItem =
                    if (displayItem?.isSigmaEnabled == true) "enabled.switch.item.id"
                    else "disabled.switch.item.id")

        val sigmaValueTitle = getString(R.string.sigma_value)

        // The sigma input is enabled and has a white title only while sigma is on; its value
        // defaults to 1 when there is no item.
        val sigmaInputFirstStyleDisplayItem =
            InputFirstStyleDisplayItem(
                "sigma.value.input.id",
                titleText = sigmaValueTitle,
                titleColorResource =
                    if (displayItem?.isSigmaEnabled == true) android.R.color.white
                    else R.color.white_with_opacity_1,
                subtitleText = getString(R.string.sigma_value_info),
                valueText = valueConverter.sigmaValueText(displayItem?.sigmaValue ?: 1f, context),
                isEnabled = displayItem?.isSigmaEnabled == true)

        val doseRateTitle = getString(R.string.dose_rate)

        val doseRateTitledRunningSwitchDisplayItem =
            TitledRunningSwitchDisplayItem(
                "dose.rate.usability.running.switch.id",
                titleText = doseRateTitle,
                items = listOf(
                    RunningSwitch.Item(
                        "enabled.switch.item.id",
                        getString(R.string.enabled)),
                    RunningSwitch.Item(
                        "disabled.switch.item.id",
                        getString(R.string.disabled))),
                idOfSelectedItem =
                    if (displayItem?.isLowDoseRateAlarmEnabled == true) "enabled.switch.item.id"
                    else "disabled.switch.item.id")

        val doseRateValueTitle = getString(R.string.dose_rate_value)

        // The low dose rate input and its unit selector follow the low dose rate switch, not
        // sigma.
        val lowInputFirstStyleDisplayItem = InputFirstStyleDisplayItem(
            "dose.rate.value.input.id",
            titleText = doseRateValueTitle,
            titleColorResource =
                    if (displayItem?.isLowDoseRateAlarmEnabled == true) android.R.color.white
                    else R.color.white_with_opacity_1,
            valueText = valueConverter.lowDoseRateValueText(low, context),
            isEnabled = displayItem?.isLowDoseRateAlarmEnabled == true)

        val lowMultipleOptionSelectorFirstStyleDisplayItem =
            MultipleOptionSelectorFirstStyleDisplayItem(
                "dose.rate.unit.multiple.option.selector.id",
                valueText = optionsProvider.lowDoseRateUnitText(low, context),
                optionTexts = doseRateOptions.toList(),
                isEnabled = displayItem?.isLowDoseRateAlarmEnabled == true)

        val vbsTitle = getString(R.string.vbs)

        // The vbs switch is clickable and white only while sigma is on; its own selection comes
        // from isVbsEnabled.
        val vbsTitledRunningSwitchDisplayItem = TitledRunningSwitchDisplayItem(
            "vbs.usability.running.switch.id",
            vbsTitle,
            titleColorResource =
                    if (displayItem?.isSigmaEnabled == true) android.R.color.white
                    else R.color.white_with_opacity_1,
            items = listOf(
                RunningSwitch.Item(
                    "enabled.switch.item.id",
                    getString(R.string.enabled)),
                RunningSwitch.Item(
                    "disabled.switch.item.id",
                    getString(R.string.disabled))),
            isSwitchClickable = displayItem?.isSigmaEnabled == true,
            idOfSelectedItem =
                    if (displayItem?.isVbsEnabled == true) "enabled.switch.item.id"
                    else "disabled.switch.item.id")

        val highBackgroundTitle = getString(R.string.high_background)

        // The high background value has no unit selector. Its unit is shown as the subtitle of the
        // next item, and updatedAlarmsSettingsItem maps that text back to an index.
        val highBackgroundInputFirstStyleDisplayItem =
            InputFirstStyleDisplayItem(
                "high.background.value.input.id",
                titleText = highBackgroundTitle,
                valueText = valueConverter.highBackgroundDoseRateValueText(highBackground, context))

        val highBackgroundTitleAndSubtitleSecondStyleDisplayItem =
            TitleAndSubtitleSecondStyleDisplayItem(
                "high.background.unit.subtitle.id",
                subtitleText = optionsProvider.highBackgroundDoseRateUnitText(
                        highBackground,
                        context))

        // 29 items: a section title, then each control framed by a strip and 16dp spacers. The
        // high background input and its unit subtitle are kept 2dp apart.
        val lowDoseRateDisplayItems = listOf<CollectionItem>(
                TitleAndSubtitleSecondStyleDisplayItem(titleText = lowAlarmsTitle),
                    VerticalSpacingDisplayItem(height = 8.dpToPx()),
                HorizontalStripDisplayItem(
                    leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
                    VerticalSpacingDisplayItem(height = 16.dpToPx()),
                    sigmaTitledRunningSwitchDisplayItem,
                    VerticalSpacingDisplayItem(height = 16.dpToPx()),
                HorizontalStripDisplayItem(
                    leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
                    VerticalSpacingDisplayItem(height = 16.dpToPx()),
                    sigmaInputFirstStyleDisplayItem,
                    VerticalSpacingDisplayItem(height = 16.dpToPx()),
                HorizontalStripDisplayItem(
                    leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
                    VerticalSpacingDisplayItem(height = 16.dpToPx()),
                    doseRateTitledRunningSwitchDisplayItem,
                    VerticalSpacingDisplayItem(height = 16.dpToPx()),
                HorizontalStripDisplayItem(
                    leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
                    VerticalSpacingDisplayItem(height = 16.dpToPx()),
                    lowInputFirstStyleDisplayItem,
                    VerticalSpacingDisplayItem(height = 8.dpToPx()),
                    lowMultipleOptionSelectorFirstStyleDisplayItem,
                    VerticalSpacingDisplayItem(height = 16.dpToPx()),
                HorizontalStripDisplayItem(
                    leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
                    VerticalSpacingDisplayItem(height = 16.dpToPx()),
                    vbsTitledRunningSwitchDisplayItem,
                    VerticalSpacingDisplayItem(height = 16.dpToPx()),
                HorizontalStripDisplayItem(
                    leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
                    VerticalSpacingDisplayItem(height = 16.dpToPx()),
                    highBackgroundInputFirstStyleDisplayItem,
                    VerticalSpacingDisplayItem(height = 2.dpToPx()),
                    highBackgroundTitleAndSubtitleSecondStyleDisplayItem)

        // The standard section is used only when zero-nine mode is explicitly false; a null
        // displayItem gives the zero-nine section.
        val doseRateSettingsDisplayItems =
            if (displayItem?.isZeroNineModeEnabled == false) {
                standardDoseRateDisplayItems(
                    high,
                    danger,
                    displayItem?.isHighDoseRateAlarmEnabled == true,
                    doseRateOptions)
            } else {
                zeroNineModeDoseRateDisplayItems(
                    level0_9AlarmsIndexOfHigh,
                    level0_9AlarmsIndexOfDanger,
                    displayItem?.isHighDoseRateAlarmEnabled == true,
                    doseRateLevelOptions)
            }

        val alarmsTitle = getString(R.string.dose_alarms)

        // Dose alarm section. The danger dose input and selector take no enabled state from any
        // switch.
        val highAlarmsDisplayItems = listOf<CollectionItem>(
                TitleAndSubtitleSecondStyleDisplayItem(titleText = alarmsTitle),
                    VerticalSpacingDisplayItem(height = 8.dpToPx()),
                HorizontalStripDisplayItem(
                    leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
                    VerticalSpacingDisplayItem(height = 16.dpToPx()),
                    TitledRunningSwitchDisplayItem(
                        "high.dose.alarm.usability.running.switch.id",
                        titleText = getString(R.string.dose_high_alarm),
                        items = listOf(
                            RunningSwitch.Item(
                                "enabled.switch.item.id",
                                getString(R.string.enabled)),
                            RunningSwitch.Item(
                                "disabled.switch.item.id",
                                getString(R.string.disabled))),
                        idOfSelectedItem =
                            if (displayItem?.isHighDoseAlarmEnabled == true) "enabled.switch.item.id"
                            else "disabled.switch.item.id"),
                    VerticalSpacingDisplayItem(height = 16.dpToPx()),
                HorizontalStripDisplayItem(
                    leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
                    VerticalSpacingDisplayItem(height = 16.dpToPx()),
                    InputFirstStyleDisplayItem(
                        "high.dose.alarm.value.input.id",
                        titleText = getString(R.string.high_alarm_value),
                        titleColorResource =
                                if (displayItem?.isHighDoseAlarmEnabled == true) android.R.color.white
                                else R.color.white_with_opacity_1,
                        valueText = valueConverter.highDoseValueText(alarmsHigh, context),
                        isEnabled = displayItem?.isHighDoseAlarmEnabled == true),
                    VerticalSpacingDisplayItem(height = 8.dpToPx()),
                    MultipleOptionSelectorFirstStyleDisplayItem(
                        "high.dose.alarm.unit.multiple.option.selector.id",
                        valueText = optionsProvider.highDoseUnitText(alarmsHigh, context),
                        optionTexts = doseOptions.toList(),
                        isEnabled = displayItem?.isHighDoseAlarmEnabled == true),
                    VerticalSpacingDisplayItem(height = 16.dpToPx()),
                HorizontalStripDisplayItem(
                    leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
                    VerticalSpacingDisplayItem(height = 16.dpToPx()),
                    InputFirstStyleDisplayItem(
                        "danger.dose.alarm.value.input.id",
                        titleText = getString(R.string.danger_value),
                        valueText = valueConverter.dangerDoseValueText(alarmsDanger, context)),
                    VerticalSpacingDisplayItem(height = 8.dpToPx()),
                    MultipleOptionSelectorFirstStyleDisplayItem(
                        "danger.dose.alarm.unit.multiple.option.selector.id",
                        valueText = optionsProvider.dangerDoseUnitText(alarmsDanger, context),
                        optionTexts = doseOptions.toList()))

        // Order: top spacer, low alarms, the id-bearing spacer that marks where the add methods
        // insert, the dose rate section, the dose alarms, and a bottom spacer.
        val collectionItems: List<CollectionItem> = listOf(
                    listOf(VerticalSpacingDisplayItem(height = 16.dpToPx())),
                lowDoseRateDisplayItems,
                    listOf(VerticalSpacingDisplayItem(
                        id = "low.alarms.bottom.vertical.space.id",
                        height = 32.dpToPx())),
                doseRateSettingsDisplayItems,
                    listOf(VerticalSpacingDisplayItem(height = 32.dpToPx())),
                highAlarmsDisplayItems,
                    listOf(VerticalSpacingDisplayItem(height = 32.dpToPx()))).flatten()

        // Inserted at index 0, ahead of anything the adapter already holds.
        adapter?.insertItems(collectionItems, 0)
    }

    /**
     * Builds the 17 standard dose rate items. Every item has an id, so
     * removeStandardHighDangerDoseRateAlarmItems can find each one. The high input and unit follow
     * isHighAlarmEnabled; the danger input and unit are not tied to it.
     */
    private fun standardDoseRateDisplayItems(
        high: Pair<Float, Byte>,
        danger: Pair<Float, Byte>,
        isHighAlarmEnabled: Boolean,
        doseRateOptions: List<String>,
    ) = listOf<CollectionItem>(
        TitleAndSubtitleSecondStyleDisplayItem(
            id = "standard.high.danger.dose.rate.title.id",
            titleText = getString(R.string.dose_rate_alarms)),
            VerticalSpacingDisplayItem(
                id = "standard.dose.rate.item.id.0",
                height = 8.dpToPx()),
        HorizontalStripDisplayItem(
            id = "standard.dose.rate.item.id.1",
            leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
            VerticalSpacingDisplayItem(
                id = "standard.dose.rate.item.id.2",
                height = 16.dpToPx()),
        TitledRunningSwitchDisplayItem(
            "high.dose.rate.alarm.usability.running.switch.id",
            titleText = getString(R.string.high_alarm_2),
            items = listOf(
                RunningSwitch.Item(
                    "enabled.switch.item.id",
                    getString(R.string.enabled)),
                RunningSwitch.Item(
                    "disabled.switch.item.id",
                    getString(R.string.disabled))),
            idOfSelectedItem =
                if (isHighAlarmEnabled) "enabled.switch.item.id"
                else "disabled.switch.item.id"),
            VerticalSpacingDisplayItem(
                id = "standard.dose.rate.item.id.3",
                height = 16.dpToPx()),
        HorizontalStripDisplayItem(
            id = "standard.dose.rate.item.id.4",
            leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
            VerticalSpacingDisplayItem(
                id = "standard.dose.rate.item.id.5",
                height = 16.dpToPx()),
        InputFirstStyleDisplayItem(
            "high.dose.rate.alarm.value.input.id",
            titleText = getString(R.string.high_alarm_value),
            titleColorResource =
                if (isHighAlarmEnabled) android.R.color.white
                else R.color.white_with_opacity_1,
            valueText = valueConverter.highDoseRateValueText(high, context),
            isEnabled = isHighAlarmEnabled),
            VerticalSpacingDisplayItem(
                id = "standard.dose.rate.item.id.6",
                height = 8.dpToPx()),
        MultipleOptionSelectorFirstStyleDisplayItem(
            "high.dose.rate.alarm.unit.multiple.option.selector.id",
            valueText = optionsProvider.highDoseRateUnitText(high, context),
            optionTexts = doseRateOptions.toList(),
            isEnabled = isHighAlarmEnabled),
            VerticalSpacingDisplayItem(
                id = "standard.dose.rate.item.id.7",
                height = 16.dpToPx()),
        HorizontalStripDisplayItem(
            id = "standard.dose.rate.item.id.8",
            leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
            VerticalSpacingDisplayItem(
                id = "standard.dose.rate.item.id.9",
                height = 16.dpToPx()),
        InputFirstStyleDisplayItem(
            "danger.dose.rate.value.input.id",
            titleText = getString(R.string.danger_value),
            valueText = valueConverter.dangerDoseRateValueText(danger, context)),
            VerticalSpacingDisplayItem(
                id = "standard.dose.rate.item.id.10",
                height = 8.dpToPx()),
        MultipleOptionSelectorFirstStyleDisplayItem(
            "danger.dose.rate.alarm.unit.multiple.option.selector.id",
            valueText = optionsProvider.dangerDoseRateUnitText(danger, context),
            optionTexts = doseRateOptions.toList()))

    /**
     * Builds the 13 zero-nine dose rate items. It reuses the standard high dose rate switch id and
     * puts level selectors where the standard section has value inputs and units. Taps on the
     * title's edit subtitle reach onClickSubtitleText through the adapter.
     */
    private fun zeroNineModeDoseRateDisplayItems(
        indexOfHigh: Int,
        indexOfDanger: Int,
        isHighAlarmEnabled: Boolean,
        doseRateLevelOptions: List<String>,
    ) = listOf<CollectionItem>(
        TitleAndSubtitleSecondStyleDisplayItem(
            id = "level.zero.nine.alarm.title.id",
            titleText = getString(R.string.level_zero_nine_alarms),
            subtitleText = getString(R.string.edit).uppercase(Locale.getDefault()),
            subtitleTextColorResource = R.color.sky_blue_1,
            subtitleIconDrawableResource = R.drawable.pencil_and_paper_icon),
            VerticalSpacingDisplayItem(
                id = "zero.nine.mode.dose.rate.item.id.0",
                height = 8.dpToPx()),
        HorizontalStripDisplayItem(
            id = "zero.nine.mode.dose.rate.item.id.1",
            leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
            VerticalSpacingDisplayItem(
                id = "zero.nine.mode.dose.rate.item.id.2",
                height = 16.dpToPx()),
        TitledRunningSwitchDisplayItem(
            "high.dose.rate.alarm.usability.running.switch.id",
            titleText = getString(R.string.high_alarm_2),
            items = listOf(
                RunningSwitch.Item(
                    "enabled.switch.item.id",
                    getString(R.string.enabled)),
                RunningSwitch.Item(
                    "disabled.switch.item.id",
                    getString(R.string.disabled))),
            idOfSelectedItem =
                if (isHighAlarmEnabled) "enabled.switch.item.id"
                else "disabled.switch.item.id"),
            VerticalSpacingDisplayItem(
                id = "zero.nine.mode.dose.rate.item.id.3",
                height = 16.dpToPx()),
        HorizontalStripDisplayItem(
            id = "zero.nine.mode.dose.rate.item.id.4",
            leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
            VerticalSpacingDisplayItem(
                id = "zero.nine.mode.dose.rate.item.id.5",
                height = 16.dpToPx()),
        MultipleOptionSelectorFirstStyleDisplayItem(
            "high.dose.rate.alarm.level.multiple.option.selector.id",
            titleText = getString(R.string.high_alarm_value),
            valueText = optionsProvider.highDoseRateLevelText(indexOfHigh, context),
            optionTexts = doseRateLevelOptions.toList(),
            isEnabled = isHighAlarmEnabled),
            VerticalSpacingDisplayItem(
                id = "zero.nine.mode.dose.rate.item.id.6",
                height = 16.dpToPx()),
        HorizontalStripDisplayItem(
            id = "zero.nine.mode.dose.rate.item.id.7",
            leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
            VerticalSpacingDisplayItem(
                id = "zero.nine.mode.dose.rate.item.id.8",
                height = 16.dpToPx()),
        MultipleOptionSelectorFirstStyleDisplayItem(
            "danger.dose.rate.alarm.level.multiple.option.selector.id",
            titleText = getString(R.string.danger_value),
            valueText = optionsProvider.dangerDoseRateLevelText(indexOfDanger, context),
            optionTexts = doseRateLevelOptions.toList()))

    /**
     * 6 named ids plus 11 spacer and strip ids, one for each item of standardDoseRateDisplayItems.
     */
    private fun standardDoseRateDisplayItemIds() =
        listOf(
            "standard.high.danger.dose.rate.title.id",
            "high.dose.rate.alarm.usability.running.switch.id",
            "high.dose.rate.alarm.value.input.id",
            "high.dose.rate.alarm.unit.multiple.option.selector.id",
            "danger.dose.rate.value.input.id",
            "danger.dose.rate.alarm.unit.multiple.option.selector.id") +
                (0..10).map {
                    "standard.dose.rate.item.id.$it"
                }

    /**
     * Includes the shared high dose rate switch id, so removing either section also removes that
     * switch.
     */
    private fun zeroNineModeDoseRateDisplayItemIds() =
        listOf(
            "level.zero.nine.alarm.title.id",
            "high.dose.rate.alarm.usability.running.switch.id",
            "high.dose.rate.alarm.level.multiple.option.selector.id",
            "danger.dose.rate.alarm.level.multiple.option.selector.id") +
                (0..10).map {
                    "zero.nine.mode.dose.rate.item.id.$it"
                }

    /**
     * Sets whether each control in listOfControlIds reacts to input. Ids with no matching item,
     * such as those of the other dose rate mode, match no type check and are skipped.
     */
    private fun toggleInteractivity(isEnabled: Boolean) = apply {
        listOfControlIds().forEach { controlId ->
            val controlItem = adapter?.itemWith(controlId)

            if (controlItem is TitledRunningSwitchDisplayItem) {
                // The vbs and low dose rate switches stay unclickable while sigma is off, whatever
                // isEnabled is.
                val isHeldBySigma = (controlId == "vbs.usability.running.switch.id" ||
                        controlId == "dose.rate.usability.running.switch.id") &&
                        (adapter?.itemWith("sigma.usability.running.switch.id")
                            as? TitledRunningSwitchDisplayItem)?.idOfSelectedItem ==
                            "disabled.switch.item.id"
                controlItem.isSwitchClickable = isEnabled && !isHeldBySigma
                adapter?.updateItemWith(controlId)
                // return@forEach moves on to the next id.
                return@forEach
            }

            if (controlItem is InputFirstStyleDisplayItem) {
                controlItem.isInteractive = isEnabled
                adapter?.updateItemWith(controlId)
                return@forEach
            }

            if (controlItem is MultipleOptionSelectorFirstStyleDisplayItem) {
                controlItem.isInteractive = isEnabled
                adapter?.updateItemWith(controlId)
                return@forEach
            }
        }
    }

    /**
     * Sets enabled state and the matching colors. For switches it can only clear clickability: a
     * clickable switch with isEnabled false becomes unclickable, but an unclickable one stays that
     * way when isEnabled is true.
     */
    private fun toggleEnableStatus(isEnabled: Boolean) = apply {
        listOfControlIds().forEach { controlId ->
            val controlItem = adapter?.itemWith(controlId)

            if (controlItem is TitledRunningSwitchDisplayItem) {
                controlItem.isSwitchClickable = controlItem.isSwitchClickable && isEnabled
                controlItem.titleColorResource =
                        if (controlItem.isSwitchClickable) android.R.color.white
                        else R.color.white_with_opacity_1

                controlItem.bgResourceOfSwitchSelectorView =
                    if (controlItem.isSwitchClickable) R.drawable.running_switch_default_selector_bg
                    else R.drawable.running_switch_grayed_selector_view

                adapter?.updateItemWith(controlId)
                return@forEach
            }

            if (controlItem is InputFirstStyleDisplayItem) {
                // Each input follows the switch that governs it; the high background value follows
                // the sigma switch. Danger inputs map to null, so they follow isEnabled alone.
                val runningSwitchItemId = when (controlId) {
                    "sigma.value.input.id" -> "sigma.usability.running.switch.id"
                    "dose.rate.value.input.id" -> "dose.rate.usability.running.switch.id"
                    "high.background.value.input.id" -> "sigma.usability.running.switch.id"
                    "high.dose.rate.alarm.value.input.id" -> "high.dose.rate.alarm.usability.running.switch.id"
                    "high.dose.alarm.value.input.id" -> "high.dose.alarm.usability.running.switch.id"
                    else -> null
                }

                val runningSwitchItem =
                    if (runningSwitchItemId.isNullOrEmpty()) {
                        null
                    } else {
                        (adapter?.itemWith(runningSwitchItemId) as? TitledRunningSwitchDisplayItem)
                    }

                // Example: unlocking while the high dose switch is on the disabled item leaves the
                // high dose input disabled, with a gray title.
                controlItem.isEnabled =
                    isEnabled &&
                        (runningSwitchItem == null ||
                            runningSwitchItem.idOfSelectedItem == "enabled.switch.item.id")

                controlItem.titleColorResource =
                    if (controlItem.isEnabled) android.R.color.white
                    else R.color.white_with_opacity_1

                adapter?.updateItemWith(controlId)
                return@forEach
            }

            if (controlItem is MultipleOptionSelectorFirstStyleDisplayItem) {
                // The danger unit and level selectors have no governing switch here.
                val runningSwitchItemId = when (controlId) {
                    "high.dose.alarm.unit.multiple.option.selector.id" -> "high.dose.alarm.usability.running.switch.id"
                    "high.dose.rate.alarm.level.multiple.option.selector.id" -> "high.dose.rate.alarm.usability.running.switch.id"
                    "high.dose.rate.alarm.unit.multiple.option.selector.id" -> "high.dose.rate.alarm.usability.running.switch.id"
                    "dose.rate.unit.multiple.option.selector.id" -> "dose.rate.usability.running.switch.id"
                    else -> null
                }

                val runningSwitchItem =
                    if (runningSwitchItemId.isNullOrEmpty()) {
                        null
                    } else {
                        (adapter?.itemWith(runningSwitchItemId) as? TitledRunningSwitchDisplayItem)
                    }

                controlItem.isEnabled =
                    isEnabled &&
                        (runningSwitchItem == null ||
                            runningSwitchItem.idOfSelectedItem == "enabled.switch.item.id")

                controlItem.titleColorResource =
                    if (controlItem.isEnabled) android.R.color.white
                    else R.color.white_with_opacity_1

                adapter?.updateItemWith(controlId)
                return@forEach
            }
        }

        (adapter?.itemWith("level.zero.nine.alarm.title.id")
            as? TitleAndSubtitleSecondStyleDisplayItem)?.let { item ->
                item.isSubtitleClickable = isEnabled
                // The zero-nine edit subtitle gets clickability, color and icon to match; the item
                // exists only in zero-nine mode.
                item.subtitleTextColorResource =
                    if (isEnabled) R.color.sky_blue_1 else R.color.white_with_opacity_1
                item.subtitleIconDrawableResource =
                    if (isEnabled) R.drawable.pencil_and_paper_icon
                    else R.drawable.pencil_and_paper_disabled_icon

                adapter?.updateItemWith("level.zero.nine.alarm.title.id")
            }
    }

    /**
     * The controls the lock and interactivity toggles touch. The high background subtitle and the
     * section titles are not among them.
     */
    private fun listOfControlIds() = listOf(
        "sigma.usability.running.switch.id",
        "dose.rate.usability.running.switch.id",
        "vbs.usability.running.switch.id",
        "high.background.value.input.id",
        "high.dose.rate.alarm.usability.running.switch.id",
        "high.dose.alarm.usability.running.switch.id",
        "sigma.value.input.id",
        "dose.rate.value.input.id",
        "high.dose.rate.alarm.value.input.id",
        "danger.dose.rate.value.input.id",
        "high.dose.alarm.value.input.id",
        "danger.dose.alarm.value.input.id",
        "dose.rate.unit.multiple.option.selector.id",
        "high.dose.rate.alarm.unit.multiple.option.selector.id",
        "danger.dose.rate.alarm.unit.multiple.option.selector.id",
        "high.dose.alarm.unit.multiple.option.selector.id",
        "danger.dose.alarm.unit.multiple.option.selector.id",
        "high.dose.rate.alarm.level.multiple.option.selector.id",
        "danger.dose.rate.alarm.level.multiple.option.selector.id")

    /**
     * Opens a single-choice prompt listing the selector's options with the current value marked;
     * each option text also serves as its prompt item id. Nothing opens if the id is not a
     * selector in the list or if no prompt fragment is returned. The positive action goes to a
     * SelectorPromptResultHandler built with the item, this fragment and the id.
     */
    internal fun showSelectorPromptFor(displayItemId: String) = apply {
        val selectorDisplayItem = adapter?.itemWith(displayItemId) as?
                MultipleOptionSelectorFirstStyleDisplayItem

        // Ids without a title of their own get the generic select text.
        val itemName = when (displayItemId) {
            "danger.dose.alarm.unit.multiple.option.selector.id" -> {
                getString(R.string.select_danger_unit)
            }
            "danger.dose.rate.alarm.level.multiple.option.selector.id" -> {
                getString(R.string.select_danger_alarm_level)
            }
            "high.dose.rate.alarm.level.multiple.option.selector.id" -> {
                getString(R.string.select_high_alarm_level)
            }
            "dose.rate.unit.multiple.option.selector.id" -> {
                getString(R.string.select_dose_rate_unit)
            }
            "danger.dose.rate.alarm.unit.multiple.option.selector.id" -> {
                getString(R.string.select_danger_unit)
            }
            "high.dose.rate.alarm.unit.multiple.option.selector.id" -> {
                getString(R.string.select_high_alarm_unit)
            }
            "high.dose.alarm.unit.multiple.option.selector.id" -> {
                getString(R.string.select_high_alarm_unit)
            }
            else -> {
                getString(R.string.select)
            }
        }

        selectorDisplayItem
            ?.optionTexts
            ?.let { options ->
                val selectorPromptFragment =
                    showMultipleSelectorPromptFragment(childFragmentManager)

                if (selectorPromptFragment != null) {
                    selectorPromptFragment
                        .isSingleSelection(true)
                        .title(itemName)
                        .display(
                            options.map { option ->
                                MultipleSelectorPromptDisplayItem(
                                    id = option,
                                    titleText = option,
                                    isSelected = selectorDisplayItem.valueText == option)
                            })
                        .onWillTriggerPositiveAction(SelectorPromptResultHandler(selectorDisplayItem, this, displayItemId))
                }
            }
    }

    /**
     * Handles a user change of a switch, given the selected switch item id and the switch item id.
     * Controls that depend on the switch become usable only when it is on and isLocked() is false.
     * Ignored while saving.
     */
    internal fun handleToggledRunningSwitch(value: String, runningSwitchId: String) = apply {
        if (isSaving) return@apply

        val collectionViewAdapter = adapter

        when (runningSwitchId) {
            "sigma.usability.running.switch.id" -> {
                val vbsRunningSwitchItem = collectionViewAdapter
                    ?.itemWith("vbs.usability.running.switch.id")
                        as? TitledRunningSwitchDisplayItem

                val sigmaValueInputItem = collectionViewAdapter
                    ?.itemWith("sigma.value.input.id")
                        as? InputFirstStyleDisplayItem

                val lowDoseRateRunningSwitchItem = collectionViewAdapter
                    ?.itemWith("dose.rate.usability.running.switch.id")
                        as? TitledRunningSwitchDisplayItem

                val highBackgroundDoseRateInputItem = collectionViewAdapter
                    ?.itemWith("high.background.value.input.id")
                        as? InputFirstStyleDisplayItem

                // Turning sigma on makes the vbs and low dose rate switches clickable again with
                // their selections kept; the sigma and high background inputs become enabled.
                if (value == "enabled.switch.item.id") {
                    val isControlToEnable = !isLocked()

                    vbsRunningSwitchItem?.apply {
                        titleColorResource =
                            if (isControlToEnable) android.R.color.white
                            else R.color.white_with_opacity_1

                        isSwitchClickable = isControlToEnable

                        bgResourceOfSwitchSelectorView =
                            if (isControlToEnable) R.drawable.running_switch_default_selector_bg
                            else R.drawable.running_switch_grayed_selector_view
                    }

                    lowDoseRateRunningSwitchItem?.apply {
                        titleColorResource =
                            if (isControlToEnable) android.R.color.white
                            else R.color.white_with_opacity_1

                        isSwitchClickable = isControlToEnable

                        bgResourceOfSwitchSelectorView =
                            if (isControlToEnable) R.drawable.running_switch_default_selector_bg
                            else R.drawable.running_switch_grayed_selector_view
                    }

                    sigmaValueInputItem?.apply {
                        isInteractive = isControlToEnable
                        isEnabled = isControlToEnable
                        titleColorResource =
                            if (isControlToEnable) android.R.color.white
                            else R.color.white_with_opacity_1
                    }

                    highBackgroundDoseRateInputItem?.apply {
                        isInteractive = isControlToEnable
                        isEnabled = isControlToEnable
                        titleColorResource =
                            if (!isControlToEnable) R.color.white_with_opacity_1
                            else android.R.color.white
                    }
                } else if (value == "disabled.switch.item.id") {
                    // Turning sigma off forces the vbs and low dose rate switches to the disabled
                    // item and grays out both inputs.
                    vbsRunningSwitchItem?.apply {
                        titleColorResource = R.color.white_with_opacity_1

                        isSwitchClickable = false

                        bgResourceOfSwitchSelectorView =
                            R.drawable.running_switch_grayed_selector_view

                        idOfSelectedItem = "disabled.switch.item.id"
                    }

                    lowDoseRateRunningSwitchItem?.apply {
                        titleColorResource = R.color.white_with_opacity_1

                        isSwitchClickable = false

                        bgResourceOfSwitchSelectorView =
                            R.drawable.running_switch_grayed_selector_view

                        idOfSelectedItem = "disabled.switch.item.id"
                    }

                    sigmaValueInputItem?.apply {
                        isInteractive = false
                        isEnabled = false
                        titleColorResource = R.color.white_with_opacity_1
                    }

                    highBackgroundDoseRateInputItem?.apply {
                        isInteractive = false
                        isEnabled = false
                        titleColorResource = R.color.white_with_opacity_1
                    }
                }

                // All four rows are refreshed, even when value was neither switch id and nothing
                // changed.
                listOf(
                    "vbs.usability.running.switch.id",
                    "sigma.value.input.id",
                    "dose.rate.usability.running.switch.id",
                    "high.background.value.input.id"
                ).forEach { displayItemId ->
                    collectionViewAdapter?.updateItemWith(displayItemId)
                }
            }
            "dose.rate.usability.running.switch.id" -> {
                toggleValueAndUnitItems(
                    "dose.rate.value.input.id",
                    "dose.rate.unit.multiple.option.selector.id",
                    value)
            }
            "high.dose.rate.alarm.usability.running.switch.id" -> {
                // Standard mode has a value input and a unit selector. Zero-nine mode has only the
                // level selector, which is passed with an empty value id.
                val hasHighInput = collectionViewAdapter
                    ?.itemWith("high.dose.rate.alarm.value.input.id") != null

                val hasHighUnitSelector = collectionViewAdapter
                    ?.itemWith("high.dose.rate.alarm.unit.multiple.option.selector.id") != null

                if (hasHighInput && hasHighUnitSelector) {
                    toggleValueAndUnitItems(
                        "high.dose.rate.alarm.value.input.id",
                        "high.dose.rate.alarm.unit.multiple.option.selector.id",
                        value)
                } else if (collectionViewAdapter
                        ?.itemWith("high.dose.rate.alarm.level.multiple.option.selector.id") != null) {
                    toggleValueAndUnitItems(
                        valueItemId = "",
                        "high.dose.rate.alarm.level.multiple.option.selector.id",
                        value)
                }
            }
            "high.dose.alarm.usability.running.switch.id" -> {
                toggleValueAndUnitItems(
                    "high.dose.alarm.value.input.id",
                    "high.dose.alarm.unit.multiple.option.selector.id",
                    value)
            }
        }
    }

    /**
     * switchId holds the selected switch item id, not a switch's own id. Items not in the list are
     * skipped, and an empty id is left out of the refresh.
     */
    private fun toggleValueAndUnitItems(
        valueItemId: String,
        inputItemId: String,
        switchId: String
    ) = apply {
        val collectionViewAdapter = adapter

        val valueInput = collectionViewAdapter
            ?.itemWith(valueItemId) as? InputFirstStyleDisplayItem

        val unitSelector = collectionViewAdapter
            ?.itemWith(inputItemId) as? MultipleOptionSelectorFirstStyleDisplayItem

        if (switchId == "enabled.switch.item.id") {
            val isControlToEnable = !isLocked()

            valueInput?.apply {
                titleColorResource =
                    if (isControlToEnable) android.R.color.white
                    else R.color.white_with_opacity_1

                isInteractive = isControlToEnable
                isEnabled = isControlToEnable
            }

            unitSelector?.apply {
                titleColorResource =
                    if (!isControlToEnable) R.color.white_with_opacity_1
                    else android.R.color.white

                isInteractive = isControlToEnable
                isEnabled = isControlToEnable
            }
        } else if (switchId == "disabled.switch.item.id") {
            valueInput?.apply {
                titleColorResource = R.color.white_with_opacity_1

                isInteractive = false
                isEnabled = false
            }

            unitSelector?.apply {
                titleColorResource = R.color.white_with_opacity_1

                isInteractive = false
                isEnabled = false
            }
        }

        // Filtering out empty ids keeps the zero-nine call from refreshing an item with the id "".
        listOf(
            valueItemId,
            inputItemId)
            .filter(String::isNotEmpty)
            .forEach { itemId ->
                collectionViewAdapter?.updateItemWith(itemId)
            }
    }
}

/**
 * Tag under which the child list fragment is added and later found.
 */
private const val ALARMS_SETTINGS_COLLECTION_FRAGMENT_TAG = "alarms.settings.collection.fragment.tag"

/**
 * These strings equal the literal ids the class above compares against, so a changed id must
 * change in both places to stay matched.
 */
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

/**
 * Builds the adapter for the settings list. Each callback is optional. Listeners are set once per
 * view holder and find their item from the holder's current adapter position when the event fires,
 * so a reused holder reports the item it shows at that moment.
 */
private fun alarmsSettingsAdapter(
    onToggledRunningSwitch: ((Pair<String, String>) -> Unit)? = null,
    onChangedValueTextForInput: ((Pair<String, String>) -> Unit)? = null,
    onInputIsEditing: ((view: View) -> Unit)? = null,
    onClickSubtitleText: ((id: String) -> Unit)? = null
) = object : CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {
    // Any item type not matched here, VerticalSpacingDisplayItem included, uses the vertical
    // spacing row.
    override fun getItemViewType(position: Int): Int {
        val item = itemAt(position)
        return when {
            item is TitleAndSubtitleSecondStyleDisplayItem -> TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE
            item is HorizontalStripDisplayItem -> HORIZONTAL_STRIP_ITEM_VIEW_TYPE
            item is TitledRunningSwitchDisplayItem -> TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE
            item is InputFirstStyleDisplayItem -> INPUT_FIRST_STYLE_ITEM_VIEW_TYPE
            item is MultipleOptionSelectorFirstStyleDisplayItem -> MULTIPLE_OPTION_SELECTOR_FIRST_STYLE_ITEM_VIEW_TYPE
            else -> VERTICAL_SPACING_ITEM_VIEW_TYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder = when (viewType) {
        TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE -> LayoutInflater.from(parent.context).inflate(
            R.layout.cell_title_and_subtitle_second_style,
            parent,
            false
        ).let { view ->
            TitleAndSubtitleSecondStyleItemViewHolder(view).apply {
                // Passes the tapped item's id to onClickSubtitleText; the fragment acts only on
                // the zero-nine title id.
                subtitleTextView.setOnClickListener {
                    clickDelay.perform {
                        val currentPosition = adapterPosition
                        itemAt(currentPosition)?.let { onClickSubtitleText?.invoke(it.id) }
                    }
                }
            }
        }

        HORIZONTAL_STRIP_ITEM_VIEW_TYPE -> LayoutInflater.from(parent.context).inflate(
            R.layout.cell_horizontal_strip,
            parent,
            false
        ).let { view -> HorizontalStripItemViewHolder(view) }

        MULTIPLE_OPTION_SELECTOR_FIRST_STYLE_ITEM_VIEW_TYPE -> LayoutInflater.from(parent.context).inflate(
            R.layout.cell_multiple_option_selector_first_style,
            parent,
            false
        ).let { view ->
            MultipleOptionSelectorFirstStyleItemViewHolder(view).apply {
                // The value text color is set once here, when the holder is created, not on each
                // bind.
                valueTextView.setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.gray_1
                    )
                )
                // Taps on the value area go to the handler registered on the adapter through
                // onSelectItem.
                valueBgView.setOnClickListener {
                    clickDelay.perform {
                        itemAt(adapterPosition)?.let { onSelectItem?.invoke(it.id) }
                    }
                }
            }
        }

        INPUT_FIRST_STYLE_ITEM_VIEW_TYPE -> LayoutInflater.from(parent.context).inflate(
            R.layout.cell_input_first_style,
            parent,
            false
        ).let { view ->
            InputFirstStyleItemViewHolder(view).apply {
                // Input is limited by the shared decimal digit filter and by a numeric keyboard
                // that allows a decimal point.
                valueEditText.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(10, 1))
                valueEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                // Runs on every focus gain and loss; only a loss commits the text.
                valueEditText.setOnFocusChangeListener { v, hasFocus ->
                    onInputIsEditing?.invoke(v)
                    if (hasFocus) {
                        return@setOnFocusChangeListener
                    }
                    val et = v as? EditText ?: return@setOnFocusChangeListener
                    val item = itemAt(this.adapterPosition) as? InputFirstStyleDisplayItem
                        ?: return@setOnFocusChangeListener
                    var result = et.text.toString()
                    // A trailing dot is completed, so "12." becomes "12.0".
                    if (result.isNotEmpty() && result.last() == '.') {
                        result += '0'
                    }
                    et.setText(result)
                    // An emptied field gets the item's previous value back, and the item stays
                    // unchanged.
                    if (result.isEmpty()) {
                        et.setText(item.valueText)
                    } else if (item.valueText != result && !item.shouldPerformRemoveAnimation) {
                        item.valueText = result
                        onChangedValueTextForInput?.invoke(item.id to result)
                    }
                }
                // keyCode carries the editor action id. Done clears focus, which runs the focus
                // listener above and commits the text, then hides the keyboard.
                valueEditText.setOnEditorActionListener { v, keyCode, _ ->
                    if (keyCode == EditorInfo.IME_ACTION_DONE) {
                        v.clearFocus()
                        hideKeyboardFrom(v.context as? AppCompatActivity)
                        return@setOnEditorActionListener true
                    }
                    return@setOnEditorActionListener false
                }
            }
        }

        TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE -> LayoutInflater.from(parent.context).inflate(
            R.layout.cell_titled_running_switch,
            parent,
            false
        ).let { view ->
            TitledRunningSwitchItemViewHolder(view).apply {
                // The item's selection is updated before the callback, so a handler that reads the
                // item sees the new value. The pair is (switch item id, selected item id).
                runningSwitch.onSelectItem { itemId ->
                    (itemAt(adapterPosition) as? TitledRunningSwitchDisplayItem)?.apply {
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

    // An item is bound only when the holder has the matching type; a mismatched pair leaves the
    // holder as it was.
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
                // Every bind sets the Done action and clears focus, so a reused input holder does
                // not keep focus from before.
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
 * Empty text is rejected before the pattern. The pattern has three alternatives: digits with an
 * optional dot and decimals, an empty match, or a lone dot, so "." and "12." also pass. With (10,
 * 1), "12.5" and ".5" match, but "12.55" does not.
 */
fun String.isDecimalNumber(digitsBeforeZero: Int, digitsAfterZero: Int): Boolean {
    if (this.isEmpty()) return false
    return decimalNumberPattern(digitsBeforeZero, digitsAfterZero).matcher(this).matches()
}

/**
 * A bare host gets a https scheme before matching Android's WEB_URL pattern; an IP address can
 * also pass through IP_ADDRESS.
 */
fun String.isValidHostUrl(): Boolean {
    return (
            Patterns.WEB_URL.matcher("https://$this").matches() ||
            Patterns.IP_ADDRESS.matcher(this).matches()
            )
}

/**
 * "8080." passes isDecimalNumber(5, 0) because a dot with zero decimals matches, so the dot check
 * rejects it. What remains is at most five digits, so toInt() cannot overflow: "99999" gives
 * 99999, which fails the limit.
 */
fun String.isValidPortNumber(): Boolean {
    // Accepts up to five digits with no decimals, e.g. "8080", up to 65535.
    return this.isDecimalNumber(5, 0) && !this.contains('.') && this.toInt() <= 65535
}

// Up to digitsBeforeZero integer digits, optionally followed by a dot and up to digitsAfterZero decimals
private fun decimalNumberPattern(digitsBeforeZero: Int, digitsAfterZero: Int) =
    "[0-9]{0,$digitsBeforeZero}+((\\.[0-9]{0,$digitsAfterZero})?)||(\\.)?".toPattern()

/**
 * Parses with the given locale's number format, or the default locale's when none is given, then
 * narrows the result to T. A failed parse or an unsupported type gives null. Parsing reads from
 * the start and ignores trailing text, and narrowing truncates, so "300" as Byte gives 44.
 */
inline fun <reified T : Number> String.convertToNumber(locale: Locale? = null): T? {
    val format = if (locale != null) NumberFormat.getInstance(locale) else NumberFormat.getInstance()
    // runCatching absorbs the exception thrown when the text has no leading number.
    val number = runCatching { format.parse(this) }.getOrNull() ?: return null
    @Suppress("UNCHECKED_CAST")
    return when (T::class) {
        Float::class -> number.toFloat() as T
        Int::class -> number.toInt() as T
        Double::class -> number.toDouble() as T
        Long::class -> number.toLong() as T
        Short::class -> number.toShort() as T
        Byte::class -> number.toByte() as T
        else -> null
    }
}
