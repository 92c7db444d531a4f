/*
 * Shows display settings as a scrolling list of rows inside a child collection fragment, and reads
 * the edited values back as a DisplaySettingsItem. onViewCreated adds a container and commits the
 * child fragment. onResume then finds that fragment by its tag, attaches an adapter and, if the
 * list is empty, builds the rows from the pending displayItem. From then on the adapter's rows are
 * the shared state: the update methods change a row found by its string id,
 * updatedDisplaySettingsItem rebuilds the settings from those rows, and the lock and interactivity
 * hooks walk listOfControlIds to restyle the controls. Switch rows store their choice as an option
 * id, and booleans are held as the enabled or disabled switch item id.
 */
package com.brinovan.accurad.raphael.settings

import android.content.BroadcastReceiver
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.DisplaySettingsBehavior
import com.brinovan.accurad.raphael.models.DisplaySettingsItem
import com.brinovan.accurad.raphael.models.DisplaySettingsUnits
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.MultipleOptionSelectorFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.SelectionItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitledRunningSwitchDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.DefaultCollectionFragment
import com.brinovan.accurad.raphael.shared.RunningSwitch
import com.brinovan.accurad.raphael.shared.dpToPx
import java.text.NumberFormat

/**
 * Callers set it up by chaining the apply-based setters and display(), before or after it resumes.
 * The inherited lock and interactivity hooks decide whether its controls can be used and how they
 * are tinted.
 */
class DisplaySettingsFragment : SubSettingsFragment() {

//region declarations
    private var displayItem: DisplaySettingsItem? = null
    /**
     * Stays null until an onResume finds the collection view. While it is null every update method
     * returns at once and updatedDisplaySettingsItem returns null.
     */
    private var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>? = null
    /**
     * Set to false the first time onResume runs and never set back, so onLoaded fires at most once
     * for each instance.
     */
    private var isNeededToInvokeOnLoadedCallback = true
    /**
     * Receives this fragment at the end of its first onResume, at which point the rows exist if
     * the adapter could be attached and displayItem was set.
     */
    private var onLoaded: ((DisplaySettingsFragment) -> Unit)? = null
    /**
     * Receives this fragment at the start of onDestroyView, before the kept observers are cleared.
     */
    private var onViewWillDestroy: ((DisplaySettingsFragment) -> Unit)? = null
    /**
     * Receivers handed in through keepObserver. They are only held here; onDestroyView empties the
     * list after onViewWillDestroy has had a chance to read it.
     */
    private val observers = mutableListOf<BroadcastReceiver>()
    /**
     * Consulted by the language prompt before a chosen language is written into the row. A choice
     * it rejects leaves the row unchanged.
     */
    private var languageValidator: LanguageValidator = defaultLanguageValidator()
//endregion

//region lifecycle methods
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view as ConstraintLayout).also { mainLayout ->

            FrameLayout(mainLayout.context).also { collectionFragmentContainer ->

                collectionFragmentContainer.id = R.id.displaySettingsCollectionFragmentContainer
                // The container has to be a child of mainLayout before the constraint set is
                // applied, because the set refers to it by the id assigned just above.
                mainLayout.addView(collectionFragmentContainer)

                ConstraintSet().also { mainLayoutConstraints ->

                    mainLayoutConstraints.connect(collectionFragmentContainer.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    mainLayoutConstraints.connect(collectionFragmentContainer.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    mainLayoutConstraints.connect(collectionFragmentContainer.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    // The top edge is pinned to the top edge of the subtitle view from the
                    // inherited layout, so the list starts level with that view rather than below
                    // it.
                    mainLayoutConstraints.connect(collectionFragmentContainer.id, ConstraintSet.TOP, R.id.subSettingsSubtitleTextView, ConstraintSet.TOP)

                    mainLayoutConstraints.applyTo(mainLayout)

                }

            }

        }

        title(getString(R.string.display))

        val collectionFragment = DefaultCollectionFragment()

        with(childFragmentManager.beginTransaction()) {

            // This tag is the key that collectionFragment() later searches for, so the two strings
            // must stay identical.
            replace(R.id.displaySettingsCollectionFragmentContainer, collectionFragment, "display.settings.collection.fragment.tag")

            // commit only schedules the transaction, so the child fragment and its view may not
            // exist yet at this point. That is why adapter setup waits for onResume.
            commit()

        }

    }

    override fun onResume() {
        super.onResume()

        // Runs only while no adapter is held. If the child fragment or its view cannot be found
        // yet, nothing is attached and the next onResume tries again.
        adapter ?: run {

            collectionFragment()?.collectionView()?.run {

                // The callback receives the id of the row the user acted on. Only the sleep switch
                // and the language selector need extra work here, and other ids are ignored.
                val currentAdapter = displaySettingsAdapter().onSelectItem {

                    if (it == "should.sleep.display.running.switch.id") {

                        handleShouldSleepDisplayToggle()

                    } else if (it == "select.language.multiple.option.selector.id") {

                        showSelectorPromptFor(it)

                    }

                }

                // Inside run on the view, a bare adapter refers to the view's own property, so the
                // fragment's field has to be named explicitly. The next line sets the view's
                // adapter.
                this@DisplaySettingsFragment.adapter = currentAdapter

                adapter = currentAdapter

                // With no item animator, the rows that updateItemWith is asked about change
                // without a change animation.
                itemAnimator = null

                layoutManager = LinearLayoutManager(view?.context)

            }

        }

        adapter?.run {

            // Rows are built only when the list is empty, so returning to this fragment keeps the
            // user's edits rather than rebuilding from displayItem. If displayItem is null nothing
            // is built, and the list stays empty until display() is called while the fragment is
            // resumed.
            if (itemCount <= 0) {

                displayItem?.run { configureDisplayItems() }

            }

        }

        // Once the adapter exists, its rows are the only record of the settings.
        // updatedDisplaySettingsItem reads them back from there.
        if (adapter != null) { displayItem = null }

        // This fires on the first resume even when no adapter could be attached. In that case the
        // callback's update calls do nothing.
        if (isNeededToInvokeOnLoadedCallback) {

            isNeededToInvokeOnLoadedCallback = false

            onLoaded?.invoke(this)

        }

    }

    override fun onDestroyView() {

        // The callback runs before observers.clear(), so it can still read keptObservers(), for
        // example to unregister those receivers.
        onViewWillDestroy?.invoke(this)

        observers.clear()

        super.onDestroyView()

    }

    override fun onBecomeInteractive() {

        // Turns clickability back on for every control row. Enabled state and colours are left as
        // they are.
        toggleInteractivity(isInteractive = true)

    }

    override fun onBecomeNonInteractive() {

        // Stops the controls from reacting to touches without greying them, which is what
        // distinguishes this from the locked state.
        toggleInteractivity(isInteractive = false)

    }

    override fun onBecomeLocked() {

        // Clickability goes off first. toggleEnableStatus then sees isSwitchClickable as false and
        // greys the switches.
        toggleInteractivity(isInteractive = false)

        toggleEnableStatus(isEnabled = false)

    }

    override fun onBecomeUnlocked() {

        // This order matters. toggleEnableStatus only ANDs into the current isSwitchClickable, so
        // clickability must be restored first, or the switches would stay unclickable and grey
        // after unlocking.
        toggleInteractivity(isInteractive = true)

        toggleEnableStatus(isEnabled = true)

    }

//endregion

//region "with" modifier methods
    fun languageValidator(value: LanguageValidator) = apply { languageValidator = value }

    /**
     * Every setter here uses apply, so it returns this fragment for chaining.
     */
    fun onLoaded(callback: (DisplaySettingsFragment) -> Unit) = apply { onLoaded = callback }

    fun onViewWillDestroy(callback: (DisplaySettingsFragment) -> Unit) = apply { onViewWillDestroy = callback }

    /**
     * toList makes a new list, so later keepObserver calls or the clear in onDestroyView do not
     * change the list already returned.
     */
    fun keptObservers(): List<BroadcastReceiver> = observers.toList()

    /**
     * Duplicates are not checked, so the same receiver added twice is held twice.
     */
    fun keepObserver(value: BroadcastReceiver) = apply { observers.add(value) }

//endregion

//region public interface

    fun display(item: DisplaySettingsItem): DisplaySettingsFragment {

        // The item is kept until it is turned into rows, either here when resumed or in onResume.
        displayItem = item

        // When the fragment is not resumed, the item waits for onResume. There it is used only if
        // the list is still empty.
        if (isResumed) {

            // The old rows are removed first because configureDisplayItems inserts a full set at
            // position 0. Skipping this would leave two copies of every row.
            adapter?.removeAllItems()

            configureDisplayItems()

            displayItem = null

        }

        return this

    }

    /**
     * Returns null if any of the three parts is missing. For example, an empty or non-numeric
     * timeout field makes displaySettingsBehavior return null, and so the whole result is null.
     */
    fun updatedDisplaySettingsItem(): DisplaySettingsItem? {

        val units = displaySettingsUnits() ?: return null
        val behavior = displaySettingsBehavior() ?: return null
        val language = displaySettingsLanguage() ?: return null

        return DisplaySettingsItem(units, behavior, language)

    }

    /**
     * The text becomes the selected id. The switch options were built with id equal to text, so
     * passing one of the option texts selects it. A text that matches no option is still stored as
     * the selection.
     */
    fun updateUnitOfMeasure(text: String) = apply {

        if (adapter == null) { return@apply }

        (adapter?.itemWith("measurement.unit.running.switch.id") as? TitledRunningSwitchDisplayItem)?.run {

            // The row object is changed in place and its id is then passed to updateItemWith.
            idOfSelectedItem = text

            adapter?.updateItemWith("measurement.unit.running.switch.id")

        }

    }

    fun updateSearchUnit(text: String) = apply {

        if (adapter == null) { return@apply }

        (adapter?.itemWith("search.unit.running.switch.id") as? TitledRunningSwitchDisplayItem)?.run {

            idOfSelectedItem = text

            adapter?.updateItemWith("search.unit.running.switch.id")

        }

    }

    /**
     * The boolean is stored as one of the two switch item ids, the same form that
     * displaySettingsUnits compares against when reading it back.
     */
    fun updateZeroNineModeUsability(value: Boolean) = apply {

        if (adapter == null) { return@apply }

        (adapter?.itemWith("zero.nine.mode.running.switch.id") as? TitledRunningSwitchDisplayItem)?.run {

            idOfSelectedItem = if (value) { "enabled.switch.item.id" } else { "disabled.switch.item.id" }

            adapter?.updateItemWith("zero.nine.mode.running.switch.id")

        }

    }

    fun updateSearchAfterAcknowledgementOfAlarmUsability(value: Boolean) = apply {

        if (adapter == null) { return@apply }

        (adapter?.itemWith("should.search.after.acknowledged.running.switch.id") as? TitledRunningSwitchDisplayItem)?.run {

            idOfSelectedItem = if (value) { "enabled.switch.item.id" } else { "disabled.switch.item.id" }

            adapter?.updateItemWith("should.search.after.acknowledged.running.switch.id")

        }

    }

    fun updateSleepDisplayUsability(value: Boolean) = apply {

        if (adapter == null) { return@apply }

        (adapter?.itemWith("should.sleep.display.running.switch.id") as? TitledRunningSwitchDisplayItem)?.run {

            idOfSelectedItem = if (value) { "enabled.switch.item.id" } else { "disabled.switch.item.id" }

            adapter?.updateItemWith("should.sleep.display.running.switch.id")

        }

    }

    /**
     * Written as a plain decimal string; for example, 1200 becomes "1200". displaySettingsBehavior
     * later reads this back through NumberFormat.
     */
    fun updateTimeOutDisplay(value: Int) = apply {

        if (adapter == null) { return@apply }

        (adapter?.itemWith("turn.off.display.after.n.seconds.value.input.id") as? InputFirstStyleDisplayItem)?.run {

            // This changes only the text. Whether the field is enabled is still decided by the
            // sleep switch, through handleShouldSleepDisplayToggle and toggleEnableStatus.
            valueText = value.toString()

            adapter?.updateItemWith("turn.off.display.after.n.seconds.value.input.id")

        }

    }

    fun updateDisplayBackLightUsability(value: Boolean) = apply {

        if (adapter == null) { return@apply }

        (adapter?.itemWith("should.display.backlight.running.switch.id") as? TitledRunningSwitchDisplayItem)?.run {

            idOfSelectedItem = if (value) { "enabled.switch.item.id" } else { "disabled.switch.item.id" }

            adapter?.updateItemWith("should.display.backlight.running.switch.id")

        }

    }

    fun updateTrendCurveDisplay(text: String) = apply {

        if (adapter == null) { return@apply }

        (adapter?.itemWith("show.trend.curve.running.switch.id") as? TitledRunningSwitchDisplayItem)?.run {

            idOfSelectedItem = text

            adapter?.updateItemWith("show.trend.curve.running.switch.id")

        }

    }

    fun updateDarkMode(value: Boolean) = apply {

        if (adapter == null) { return@apply }

        (adapter?.itemWith("dark.mode.running.switch.id") as? TitledRunningSwitchDisplayItem)?.run {

            idOfSelectedItem = if (value) { "enabled.switch.item.id" } else { "disabled.switch.item.id" }

            adapter?.updateItemWith("dark.mode.running.switch.id")

        }

    }

    /**
     * The value is set directly, without passing through languageValidator, which only the prompt
     * consults.
     */
    fun updateLanguage(text: String) = apply {

        if (adapter == null) { return@apply }

        (adapter?.itemWith("select.language.multiple.option.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem)?.run {

            valueText = text

            adapter?.updateItemWith("select.language.multiple.option.selector.id")

        }

    }

    /**
     * Replaces the search unit's options and keeps the current selection when it still appears in
     * the new list. For example, with "B" selected and new options [A, B], B stays selected; with
     * new options [C, D], the selection becomes value.selectedText.
     */
    fun updateSearchUnitSelectionItem(value: SelectionItem) = apply {

        if (adapter == null) { return@apply }

        (adapter?.itemWith("search.unit.running.switch.id") as? TitledRunningSwitchDisplayItem)?.run {

            // The membership test uses the full value.options list, before it is cut to two
            // entries on the next line.
            if (!value.options.contains(idOfSelectedItem)) {

                idOfSelectedItem = value.selectedText

            }

            // A switch row shows at most two options, so [A, B, C] becomes the items A and B, each
            // using its text as its id.
            options = value.options.take(2).map { RunningSwitch.Item(it, it) }

            adapter?.updateItemWith("search.unit.running.switch.id")
                
        }

    }

//endregion

//region private interface

    private fun collectionFragment(): CollectionFragment? =

        if (!isAdded) { null }

        else {

            // Returns null while the fragment is not added, when no fragment has the tag yet, or
            // when the tagged fragment is not a CollectionFragment.
            with(childFragmentManager) {

                val tagResult = findFragmentByTag("display.settings.collection.fragment.tag")

                if (tagResult is CollectionFragment) { tagResult } else { null }
    
            }

        }

    /**
     * Builds every row from displayItem and inserts them in one batch at the top of the list.
     * Section headers, strips and spacers sit between the controls, and the control ids must match
     * the ones that listOfControlIds, the update methods and the readers use.
     */
    private fun configureDisplayItems(): DisplaySettingsFragment {

        // There are exactly 51 slots, one for each row assigned below. Adding a row without
        // raising this number throws IndexOutOfBoundsException. filterNotNull drops any slots left
        // unfilled if the count is raised.
        val result: MutableList<CollectionItem?> = MutableList(51) { null }
        var currentIndex = 0

        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))
        result[currentIndex++] = TitleAndSubtitleSecondStyleDisplayItem(subtitleText = getString(R.string.units))
        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(8))
        result[currentIndex++] = HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16))
        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))

        // Without a displayItem, this switch gets no options and an empty-string selection.
        result[currentIndex++] = TitledRunningSwitchDisplayItem(
            "measurement.unit.running.switch.id",
            titleText = getString(R.string.measurement_unit),
            items = displayItem?.units?.measurementUnit?.options?.take(2)?.map { RunningSwitch.Item(it, it) } ?: emptyList(),
            idOfSelectedItem = displayItem?.units?.measurementUnit?.selectedText ?: ""
        )

        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))
        result[currentIndex++] = HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16))
        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))

        result[currentIndex++] = TitledRunningSwitchDisplayItem(
            "search.unit.running.switch.id",
            titleText = getString(R.string.search_unit),
            items = displayItem?.units?.searchUnit?.options?.take(2)?.map { RunningSwitch.Item(it, it) } ?: emptyList(),
            idOfSelectedItem = displayItem?.units?.searchUnit?.selectedText ?: ""
        )

        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))
        result[currentIndex++] = HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16))
        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))

        // The enabled id is chosen only when the flag is exactly true, so a missing displayItem or
        // a null flag shows as disabled.
        result[currentIndex++] = TitledRunningSwitchDisplayItem(
            "zero.nine.mode.running.switch.id",
            titleText = getString(R.string.zero_dash_nine),
            items = listOf(
                RunningSwitch.Item("enabled.switch.item.id", getString(R.string.enabled)),
                RunningSwitch.Item("disabled.switch.item.id", getString(R.string.disabled))
            ),
            idOfSelectedItem = if (displayItem?.units?.isZeroNineModeEnabled == true) {
                "enabled.switch.item.id"
            } else {
                "disabled.switch.item.id"
            }
        )

        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(32))

        result[currentIndex++] = TitleAndSubtitleSecondStyleDisplayItem(subtitleText = getString(R.string.behavior))
        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(8))
        result[currentIndex++] = HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16))
        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))

        result[currentIndex++] = TitledRunningSwitchDisplayItem(
            "should.search.after.acknowledged.running.switch.id",
            titleText = getString(R.string.search_after_alarm_acknowledged),
            items = listOf(
                RunningSwitch.Item("enabled.switch.item.id", getString(R.string.enabled)),
                RunningSwitch.Item("disabled.switch.item.id", getString(R.string.disabled))
            ),
            idOfSelectedItem = if (displayItem?.behavior?.shouldSearchAfterAcknowledgementOfAlarm == true) {
                "enabled.switch.item.id"
            } else {
                "disabled.switch.item.id"
            }
        )

        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))
        result[currentIndex++] = HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16))
        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))

        result[currentIndex++] = TitledRunningSwitchDisplayItem(
            "should.sleep.display.running.switch.id",
            titleText = getString(R.string.display_sleep),
            items = listOf(
                RunningSwitch.Item("enabled.switch.item.id", getString(R.string.enabled)),
                RunningSwitch.Item("disabled.switch.item.id", getString(R.string.disabled))
            ),
            idOfSelectedItem = if (displayItem?.behavior?.shouldSleepDisplay == true) {
                "enabled.switch.item.id"
            } else {
                "disabled.switch.item.id"
            }
        )

        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))
        result[currentIndex++] = HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16))
        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))

        // The field starts disabled unless sleep display is on. A missing timeout leaves the text
        // empty, and reading it back then yields null.
        result[currentIndex++] = InputFirstStyleDisplayItem(
            id = "turn.off.display.after.n.seconds.value.input.id",
            titleText = getString(R.string.time_out_value_to_turn_off_display),
            valueText = displayItem?.behavior?.timeOutToTurnOffDisplay?.toString() ?: "",
            isEnabled = displayItem?.behavior?.shouldSleepDisplay == true,
        )

        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))
        result[currentIndex++] = HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16))
        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))

        result[currentIndex++] = TitledRunningSwitchDisplayItem(
            "should.display.backlight.running.switch.id",
            titleText = getString(R.string.display_backlight),
            items = listOf(
                RunningSwitch.Item("enabled.switch.item.id", getString(R.string.enabled)),
                RunningSwitch.Item("disabled.switch.item.id", getString(R.string.disabled))
            ),
            idOfSelectedItem = if (displayItem?.behavior?.shouldDisplayBackLight == true) {
                "enabled.switch.item.id"
            } else {
                "disabled.switch.item.id"
            }
        )

        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))
        result[currentIndex++] = HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16))
        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))

        result[currentIndex++] = TitledRunningSwitchDisplayItem(
            "show.trend.curve.running.switch.id",
            titleText = getString(R.string.show_trend_curve),
            items = displayItem?.behavior?.showTrendCurveOn?.options?.take(2)?.map { RunningSwitch.Item(it, it) } ?: emptyList(),
            idOfSelectedItem = displayItem?.behavior?.showTrendCurveOn?.selectedText ?: ""
        )

        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))
        result[currentIndex++] = HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16))
        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))

        result[currentIndex++] = TitledRunningSwitchDisplayItem(
            "dark.mode.running.switch.id",
            titleText = getString(R.string.dark_mode),
            items = listOf(
                RunningSwitch.Item("enabled.switch.item.id", getString(R.string.enabled)),
                RunningSwitch.Item("disabled.switch.item.id", getString(R.string.disabled))
            ),
            idOfSelectedItem = if (displayItem?.behavior?.darkMode == true) {
                "enabled.switch.item.id"
            } else {
                "disabled.switch.item.id"
            }
        )

        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))
        result[currentIndex++] = HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16))
        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))

        result[currentIndex++] = TitledRunningSwitchDisplayItem(
            "lock.keys.running.switch.id",
            titleText = getString(R.string.lock_keys),
            items = listOf(
                RunningSwitch.Item("enabled.switch.item.id", getString(R.string.enabled)),
                RunningSwitch.Item("disabled.switch.item.id", getString(R.string.disabled))
            ),
            idOfSelectedItem = if (displayItem?.behavior?.lockKeys == true) {
                "enabled.switch.item.id"
            } else {
                "disabled.switch.item.id"
            }
        )

        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(32))

        result[currentIndex++] = TitleAndSubtitleSecondStyleDisplayItem(subtitleText = getString(R.string.language))
        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(8))
        result[currentIndex++] = HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16))
        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(16))

        // Unlike the switch rows, the language selector keeps every option, not just the first
        // two.
        result[currentIndex++] = MultipleOptionSelectorFirstStyleDisplayItem(
            "select.language.multiple.option.selector.id",
            titleText = getString(R.string.select_language),
            valueText = displayItem?.language?.selectedText ?: "",
            optionTexts = displayItem?.language?.options?.map { it } ?: emptyList()
        )

        result[currentIndex++] = VerticalSpacingDisplayItem(height = dpToPx(32))

        // All rows are inserted at position 0 in a single call.
        adapter?.insertItems(result.filterNotNull(), 0)

        return this
    
    }

    /**
     * Opens a single-choice prompt listing the selector's option texts, each used as both id and
     * label. The entry equal to the current valueText is pre-selected. If the row is missing or
     * has no options, nothing is shown.
     */
    private fun showSelectorPromptFor(id: String): DisplaySettingsFragment {

        (adapter?.itemWith(id) as? MultipleOptionSelectorFirstStyleDisplayItem)?.run {

            optionTexts?.also { options ->

                showMultipleSelectorPromptFragment(childFragmentManager)?.also { prompt ->

                    prompt.isSingleSelection(true)
                        .title(this.titleText)
                        .display(options.map { option -> MultipleSelectorPromptDisplayItem(option, option, this.valueText == option) })
                        .onWillTriggerPositiveAction {

                            // Only the first selected id is used. If nothing is selected the row
                            // is left as it is, but the prompt is still dismissed.
                            it.selectedIds().firstOrNull()?.let { selectedId ->

                                if (languageValidator.isLanguageSupported(Pair(selectedId, this.optionTexts.map { text -> text }), this@DisplaySettingsFragment)) {

                                    // The validator receives the chosen text together with every
                                    // option and this fragment. Only a supported language reaches
                                    // this assignment.
                                    valueText = selectedId

                                    adapter?.updateItemWith(id)

                                }

                            }

                            // Dismissal happens after every positive action, whether or not the
                            // language was accepted.
                            it.dismiss()

                        }

                }

            }

        }

        return this

    }

    /**
     * Reads the three unit rows back from the adapter. The result is null if any row is missing or
     * either unit switch has no selected id.
     */
    private fun displaySettingsUnits(): DisplaySettingsUnits? {

        val measurementUnit = (adapter?.itemWith("measurement.unit.running.switch.id") as? TitledRunningSwitchDisplayItem) ?: return null
        val searchUnit = (adapter?.itemWith("search.unit.running.switch.id") as? TitledRunningSwitchDisplayItem) ?: return null
        val zeroNineModeEnabledRunningSwitch = (adapter?.itemWith("zero.nine.mode.running.switch.id") as? TitledRunningSwitchDisplayItem) ?: return null

        val measurementUnitSelectedId = measurementUnit.idOfSelectedItem ?: return null
        val searchUnitSelectedId = searchUnit.idOfSelectedItem ?: return null

        // Options are rebuilt from the item ids. These equal the texts they were built from, so an
        // option list round-trips, apart from being cut to two entries.
        return DisplaySettingsUnits(
            measurementUnit = SelectionItem(measurementUnitSelectedId, measurementUnit.options.map { it.id }),
            searchUnit = SelectionItem(searchUnitSelectedId, searchUnit.options.map { it.id }),
            isZeroNineModeEnabled = zeroNineModeEnabledRunningSwitch.idOfSelectedItem == "enabled.switch.item.id"
        )

    }

    /**
     * Reads every behaviour row back. It returns null at the first missing row, at a null
     * trend-curve selection, or at a timeout text that cannot be turned into a number.
     */
    private fun displaySettingsBehavior(): DisplaySettingsBehavior? {

        val shouldSearchAfterAcknowledgementOfAlarmRunningSwitch = 
            (adapter?.itemWith("should.search.after.acknowledged.running.switch.id") as? TitledRunningSwitchDisplayItem) ?: return null
        val shouldSleepDisplayRunningSwitch = (adapter?.itemWith("should.sleep.display.running.switch.id") as? TitledRunningSwitchDisplayItem) ?: return null
        val turnOffDisplayAfterNSecondsValue = (adapter?.itemWith("turn.off.display.after.n.seconds.value.input.id") as? InputFirstStyleDisplayItem) ?: return null
        val shouldDisplayBacklightRunningSwitch = (adapter?.itemWith("should.display.backlight.running.switch.id") as? TitledRunningSwitchDisplayItem) ?: return null
        val showTrendCurveOnRunningSwitch = (adapter?.itemWith("show.trend.curve.running.switch.id") as? TitledRunningSwitchDisplayItem) ?: return null
        // Despite its name, this holds the trend-curve switch's selected id, which becomes the
        // selection of showTrendCurveOn below.
        val timeOutToTurnOffDisplaySelectedIndex = showTrendCurveOnRunningSwitch.idOfSelectedItem ?: return null
        // locale-aware parsing; unparsable input yields null
        val timeOutToTurnOffDisplayValue = (try {
            // parse reads from the start of the text and may ignore the rest. So "12abc" gives 12,
            // "2.7" gives 2 after toInt, and an empty string throws, which makes the result null.
            NumberFormat.getInstance().parse(turnOffDisplayAfterNSecondsValue.valueText)
        } catch (e: Throwable) {
            null
        })?.toInt() ?: return null
        val enableDarkModeRunningSwitch = (adapter?.itemWith("dark.mode.running.switch.id") as? TitledRunningSwitchDisplayItem) ?: return null
        val lockKeysRunningSwitch = (adapter?.itemWith("lock.keys.running.switch.id") as? TitledRunningSwitchDisplayItem) ?: return null

        return DisplaySettingsBehavior(
            shouldSearchAfterAcknowledgementOfAlarm = shouldSearchAfterAcknowledgementOfAlarmRunningSwitch.idOfSelectedItem == "enabled.switch.item.id",
            shouldSleepDisplay = shouldSleepDisplayRunningSwitch.idOfSelectedItem == "enabled.switch.item.id",
            timeOutToTurnOffDisplay = timeOutToTurnOffDisplayValue,
            shouldDisplayBackLight = shouldDisplayBacklightRunningSwitch.idOfSelectedItem == "enabled.switch.item.id",
            showTrendCurveOn = SelectionItem(timeOutToTurnOffDisplaySelectedIndex, showTrendCurveOnRunningSwitch.options.map { it.id }),
            darkMode = enableDarkModeRunningSwitch.idOfSelectedItem == "enabled.switch.item.id",
            lockKeys = lockKeysRunningSwitch.idOfSelectedItem == "enabled.switch.item.id"
        )

    }

    /**
     * Only a missing selector makes this null. An empty valueText is passed through as it is.
     */
    private fun displaySettingsLanguage(): SelectionItem? {

        val language = (adapter?.itemWith("select.language.multiple.option.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem) ?: return null

        return SelectionItem(selectedText = language.valueText, options = language.optionTexts.map { it })

    }

    /**
     * Sets the touch flag on each control row: isSwitchClickable for switches, and isInteractive
     * for the input and the selector. Each later cast is reached only when the earlier run yields
     * null, which happens at least when the row is not of that type.
     */
    private fun toggleInteractivity(isInteractive: Boolean): DisplaySettingsFragment {

        listOfControlIds().forEach {

            (adapter?.itemWith(it) as? TitledRunningSwitchDisplayItem)?.run {

                isSwitchClickable = isInteractive

                adapter?.updateItemWith(it)

            } ?:

            (adapter?.itemWith(it) as? InputFirstStyleDisplayItem)?.run {

                this.isInteractive = isInteractive

                adapter?.updateItemWith(it)

            } ?: 
            
            (adapter?.itemWith(it) as? MultipleOptionSelectorFirstStyleDisplayItem)?.run {

                this.isInteractive = isInteractive

                adapter?.updateItemWith(it)

            }

        }

        return this

    }

    /**
     * Applies the enabled state and the matching title colour and switch background to each
     * control row. The timeout input is additionally tied to the sleep switch.
     */
    private fun toggleEnableStatus(isEnabled: Boolean): DisplaySettingsFragment {

        listOfControlIds().forEach {

            (adapter?.itemWith(it) as? TitledRunningSwitchDisplayItem)?.run {

                // This ANDs into the current value and never raises it. Enabling therefore relies
                // on toggleInteractivity having already set it to true, as onBecomeUnlocked does.
                isSwitchClickable = isSwitchClickable && isEnabled

                titleColorResource = if (isSwitchClickable) { android.R.color.white } else { R.color.white_with_opacity_1 }

                bgResourceOfSwitchSelectorView = if (isSwitchClickable) {

                    R.drawable.running_switch_default_selector_bg

                } else {

                    R.drawable.running_switch_grayed_selector_view

                }

                adapter?.updateItemWith(it)

            } ?:

            (adapter?.itemWith(it) as? InputFirstStyleDisplayItem)?.run {

                // Only the timeout input depends on another row. Any other input id gets no
                // dependency.
                val dependencyId: String? = if (it == "turn.off.display.after.n.seconds.value.input.id") {

                    "should.sleep.display.running.switch.id"

                } else { null }

                val dependency = dependencyId?.let {

                    adapter?.itemWith(it) as? TitledRunningSwitchDisplayItem

                }

                // With no dependency the condition counts as met. For the timeout input, unlocking
                // while sleep display is off still leaves the field disabled.
                val isDependencyMet = dependency?.run { idOfSelectedItem == "enabled.switch.item.id" } ?: true

                this.isEnabled = isEnabled && isDependencyMet

                titleColorResource = if (this.isEnabled) { android.R.color.white } else { R.color.white_with_opacity_1 }

                adapter?.updateItemWith(it)

            } ?: 
            
            (adapter?.itemWith(it) as? MultipleOptionSelectorFirstStyleDisplayItem)?.run {

                this.isEnabled = isEnabled

                titleColorResource = if (this.isEnabled) { android.R.color.white } else { R.color.white_with_opacity_1 }

                adapter?.updateItemWith(it)

            }

        }

        return this

    }

    /**
     * Called when the sleep switch changes, so that the timeout input is enabled only while
     * sleeping is on. It returns early if either row is missing.
     */
    private fun handleShouldSleepDisplayToggle(): DisplaySettingsFragment {

        val shouldSleepDisplay = (adapter?.itemWith("should.sleep.display.running.switch.id") as? TitledRunningSwitchDisplayItem) ?: return this
        val timeOutOfTurningOffDisplay = (adapter?.itemWith("turn.off.display.after.n.seconds.value.input.id") as? InputFirstStyleDisplayItem) ?: return this

        timeOutOfTurningOffDisplay.run {

            // isLocked() comes from the superclass. A locked fragment keeps the field disabled
            // even when the switch reads enabled.
            val isSwitchEnabled = shouldSleepDisplay.idOfSelectedItem == "enabled.switch.item.id" && !isLocked()

            isEnabled = isSwitchEnabled
            titleColorResource = if (isSwitchEnabled) { android.R.color.white } else { R.color.white_with_opacity_1 }

            adapter?.updateItemWith("turn.off.display.after.n.seconds.value.input.id")

        }

        return this

    }

    /**
     * Lists the ids of the control rows that the interactivity and enable toggles visit. Neither
     * toggle reads a value that the loop changes, so the order of this list does not affect the
     * result.
     */
    private fun listOfControlIds(): List<String> {

        return listOf(
            "measurement.unit.running.switch.id",
            "search.unit.running.switch.id",
            "zero.nine.mode.running.switch.id",
            "should.search.after.acknowledged.running.switch.id",
            "should.search.after.acknowledged.running.switch.id",
            "should.sleep.display.running.switch.id",
            "turn.off.display.after.n.seconds.value.input.id",
            "should.display.backlight.running.switch.id",
            "show.trend.curve.running.switch.id",
            "select.language.multiple.option.selector.id",
            "dark.mode.running.switch.id",
            "lock.keys.running.switch.id"
        )

    }

//endregion

//region public static methods

    companion object { @JvmStatic fun newInstance() = DisplaySettingsFragment() }

//endregion

}
