/*
 * Shows the indicator settings as rows in a list owned by a child collection fragment: two
 * discreet-mode switches (sound, LED), three search-mode switches (chirp vibration, sound, LED)
 * and a headphone volume seek bar. The view callback adds a container and the child fragment, and
 * a later resume builds the adapter and fills the rows from a pending IndicatorsSettingsItem set
 * by display(). Single rows are found by string id, changed in place and refreshed by the update,
 * lock and interactivity methods, and updatedIndicatorsSettingsItem reads the rows back into a
 * model. The pending item is shared by display, onResume and onDestroyView, and most public
 * methods return the fragment so calls can be chained.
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
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.IndicatorDiscreetMode
import com.brinovan.accurad.raphael.models.IndicatorHeadphone
import com.brinovan.accurad.raphael.models.IndicatorSearchMode
import com.brinovan.accurad.raphael.models.IndicatorsSettingsItem
import com.brinovan.accurad.raphael.models.SeekBarFirstStyleDisplayItem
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
import kotlin.jvm.JvmStatic

class IndicatorsSettingsFragment : SubSettingsFragment() {
    /**
     * Stays null until a resume finds the child's collection view, and is set back to null when
     * the view is destroyed so the next view gets a fresh adapter; every row lookup goes through
     * it, so with no adapter the lookups find nothing.
     */
    private var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>? = null
    /**
     * Model waiting to be turned into rows; it is set by display() or saved on view destruction,
     * and cleared once configureDisplayItems has consumed it.
     */
    private var displayItem: IndicatorsSettingsItem? = null
    private var onLoaded: ((IndicatorsSettingsFragment) -> Unit)? = null
    private var onViewWillDestroy: ((IndicatorsSettingsFragment) -> Unit)? = null
    /**
     * Set to false only on the first resume and never reset, so onLoaded fires once per fragment
     * instance, not once per recreated view.
     */
    private var isNeededToInvokeOnLoadedCallback = true
    /**
     * Holds receivers handed in through keepObserver; this class neither registers nor unregisters
     * them, and only keeps them until the view is destroyed.
     */
    private val observers = mutableListOf<BroadcastReceiver>()

    companion object {
        @JvmStatic
        fun newInstance() = IndicatorsSettingsFragment()
    }

    // Lifecycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The root layout must be a ConstraintLayout, otherwise this cast throws
        // ClassCastException.
        val constraintLayout = view as ConstraintLayout
        val frameLayout = FrameLayout(constraintLayout.context)
        // The container needs a fixed id so the constraints below and the fragment transaction can
        // both address it.
        frameLayout.id = R.id.indicatorsSettingsCollectionFragmentContainer
        constraintLayout.addView(frameLayout)

        val constraintSet = ConstraintSet()
        constraintSet.connect(frameLayout.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(frameLayout.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraintSet.connect(frameLayout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        // The top edge is tied to the subtitle view's top edge, not its bottom, so the list starts
        // level with the subtitle.
        constraintSet.connect(frameLayout.id, ConstraintSet.TOP, R.id.subSettingsSubtitleTextView, ConstraintSet.TOP)
        constraintSet.applyTo(constraintLayout)

        title(getString(R.string.indicators))

        // This tag must match the one collectionFragment() searches for, or the adapter can never
        // be attached.
        val tag = "indicators.settings.collection.fragment.tag"
        val fragment = DefaultCollectionFragment()
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.replace(frameLayout.id, fragment, tag)
        // commit() runs the transaction asynchronously, so the child fragment and its view may not
        // exist yet; that is why the adapter is set up in onResume instead of here.
        fragmentTransaction.commit()
    }

    override fun onResume() {
        super.onResume()

        // A local copy lets the compiler smart-cast the nullable field after it has been checked.
        var adapter = adapter
        if (adapter == null) {
            // Returns null while the child fragment is missing or has no view yet; the adapter
            // then stays null and the fill step below is skipped until a later resume.
            val collectionView = collectionFragment()?.collectionView()
            if (collectionView != null) {
                adapter = indicatorsSettingsAdapter { }
                this.adapter = adapter
                collectionView.adapter = adapter
                // With no item animator, updateItemWith redraws a row in place without a change
                // animation.
                collectionView.itemAnimator = null
                collectionView.layoutManager = LinearLayoutManager(getView()?.context)
            }
        }

        // Filling only an empty adapter stops a second resume from inserting the 31 rows again;
        // for example, after display() and one resume the count is 31, so the next resume skips
        // this block.
        if ((adapter != null) && (adapter.itemCount <= 0) && (displayItem != null)) {
            configureDisplayItems()
            // The pending item is consumed only once it has been applied, so a resume that runs
            // before the collection view exists keeps it for a later resume.
            displayItem = null
        }

        // This can fire while the adapter is still null, in which case update calls made from the
        // callback return without effect.
        if (isNeededToInvokeOnLoadedCallback) {
            isNeededToInvokeOnLoadedCallback = false

            onLoaded?.invoke(this)
        }
    }

    override fun onDestroyView() {
        // The callback runs before the rows are saved and the adapter is dropped, so it can still
        // read the current values through updatedIndicatorsSettingsItem.
        onViewWillDestroy?.invoke(this)

        observers.clear()
        // The shown rows become the pending item, so the recreated list is rebuilt from them.
        if ((adapter?.itemCount ?: 0) > 0) displayItem = updatedIndicatorsSettingsItem()
        adapter = null
        super.onDestroyView()
    }

    override fun onBecomeInteractive() {
        toggleInteractivity(true)
    }

    override fun onBecomeNonInteractive() {
        toggleInteractivity(false)
    }

    override fun onBecomeLocked() {
        toggleInteractivity(false)
        toggleEnableStatus(false)
    }

    /**
     * Order matters: toggleEnableStatus ANDs with the current clickability, so making the rows
     * interactive first lets the switches end up clickable and shown in normal colours.
     */
    override fun onBecomeUnlocked() {
        toggleInteractivity(true)
        toggleEnableStatus(true)
    }

    // Public functions

    fun display(item: IndicatorsSettingsItem): IndicatorsSettingsFragment {
        // When the fragment is not resumed the item just waits for onResume; when it is resumed
        // the rows are rebuilt at once, and if the adapter is still null nothing is inserted but
        // the item is cleared anyway.
        displayItem = item
        if (isResumed) {
            adapter?.removeAllItems()
            configureDisplayItems()
            displayItem = null
        }

        return this
    }

    /**
     * Reads the rows as they are now, so a switch row that is absent reads as disabled and an
     * absent seek bar gives volume -1.
     */
    fun updatedIndicatorsSettingsItem() =
        IndicatorsSettingsItem(
            indicatorDiscreetMode(),
            indicatorSearchMode(),
            indicatorHeadphone()
        )

    /**
     * Must be set before the first resume to have any effect, because the callback fires only
     * once.
     */
    fun onLoaded(callback: (IndicatorsSettingsFragment) -> Unit): IndicatorsSettingsFragment {
        onLoaded = callback

        return this
    }

    fun onViewWillDestroy(callback: (IndicatorsSettingsFragment) -> Unit): IndicatorsSettingsFragment {
        onViewWillDestroy = callback

        return this
    }

    /**
     * map builds a new list, so callers get a snapshot and cannot change the kept list.
     */
    fun keptObservers(): List<BroadcastReceiver> = observers.map { it }

    /**
     * Looks up the switch row by id, points its selection at the enabled or disabled option and
     * asks the adapter to redraw that row; with no adapter or no such row this does nothing and
     * returns the fragment unchanged.
     */
    fun updateDiscreetModeSoundUsability(isEnabled: Boolean): IndicatorsSettingsFragment {
        val adapter = adapter ?: return this
        val indicatorsSettingsDiscreetModeSoundRunningSwitchItem =
            (adapter.itemWith("indicators.settings.discreet.mode.sound.running.switch.item.id") as? TitledRunningSwitchDisplayItem)
        if (indicatorsSettingsDiscreetModeSoundRunningSwitchItem != null) {
            // The selected id must be one of the two option ids built in configureDisplayItems,
            // because readback treats any other id as disabled.
            indicatorsSettingsDiscreetModeSoundRunningSwitchItem.idOfSelectedItem = if (isEnabled) "indicators.settings.enabled.switch.item.id" else "indicators.settings.disabled.switch.item.id"
            this.adapter?.updateItemWith("indicators.settings.discreet.mode.sound.running.switch.item.id")
        }

        return this
    }

    /**
     * Same steps as the discreet-mode sound switch, applied to the discreet-mode LED row.
     */
    fun updateDiscreetModeLedUsability(isEnabled: Boolean): IndicatorsSettingsFragment {
        val adapter = adapter ?: return this
        val indicatorsSettingsDiscreetModeLedRunningSwitchItem =
            (adapter.itemWith("indicators.settings.discreet.mode.led.running.switch.item.id") as? TitledRunningSwitchDisplayItem)
        if (indicatorsSettingsDiscreetModeLedRunningSwitchItem != null) {
            indicatorsSettingsDiscreetModeLedRunningSwitchItem.idOfSelectedItem = if (isEnabled) "indicators.settings.enabled.switch.item.id" else "indicators.settings.disabled.switch.item.id"
            this.adapter?.updateItemWith("indicators.settings.discreet.mode.led.running.switch.item.id")
        }

        return this
    }

    /**
     * Drives the search-mode chirp vibration switch; the chirp row id is also in listOfControlIds,
     * so lock and interactivity changes reach it too.
     */
    fun updateSearchModeChirpVibrationUsability(isEnabled: Boolean): IndicatorsSettingsFragment {
        val adapter = adapter ?: return this
        val indicatorsSettingsSearchModeChirpRunningSwitchItem =
            (adapter.itemWith("indicators.settings.search.mode.chirp.running.switch.item.id") as? TitledRunningSwitchDisplayItem)
        if (indicatorsSettingsSearchModeChirpRunningSwitchItem != null) {
            indicatorsSettingsSearchModeChirpRunningSwitchItem.idOfSelectedItem = if (isEnabled) "indicators.settings.enabled.switch.item.id" else "indicators.settings.disabled.switch.item.id"
            this.adapter?.updateItemWith("indicators.settings.search.mode.chirp.running.switch.item.id")
        }

        return this
    }

    fun updateSearchModeSoundUsability(isEnabled: Boolean): IndicatorsSettingsFragment {
        val adapter = adapter ?: return this
        val indicatorsSettingsSearchModeSoundRunningSwitchItem =
            (adapter.itemWith("indicators.settings.search.mode.sound.running.switch.item.id") as? TitledRunningSwitchDisplayItem)
        if (indicatorsSettingsSearchModeSoundRunningSwitchItem != null) {
            indicatorsSettingsSearchModeSoundRunningSwitchItem.idOfSelectedItem = if (isEnabled) "indicators.settings.enabled.switch.item.id" else "indicators.settings.disabled.switch.item.id"
            this.adapter?.updateItemWith("indicators.settings.search.mode.sound.running.switch.item.id")
        }

        return this
    }

    fun updateSearchModeLedUsability(isEnabled: Boolean): IndicatorsSettingsFragment {
        val adapter = adapter ?: return this
        val indicatorsSettingsSearchModeLedRunningSwitchItem =
            (adapter.itemWith("indicators.settings.search.mode.led.running.switch.item.id") as? TitledRunningSwitchDisplayItem)
        if (indicatorsSettingsSearchModeLedRunningSwitchItem != null) {
            indicatorsSettingsSearchModeLedRunningSwitchItem.idOfSelectedItem = if (isEnabled) "indicators.settings.enabled.switch.item.id" else "indicators.settings.disabled.switch.item.id"
            this.adapter?.updateItemWith("indicators.settings.search.mode.led.running.switch.item.id")
        }

        return this
    }

    /**
     * Stores the value as given, with no clamping, then redraws the seek bar row.
     */
    fun updateHeadphoneVolume(value: Int): IndicatorsSettingsFragment {
        val adapter = adapter ?: return this
        val indicatorSettingsHeadphoneVolumeSeekBarItem =
            (adapter.itemWith("indicator.settings.headphone.volume.seek.bar.id") as? SeekBarFirstStyleDisplayItem)
        if (indicatorSettingsHeadphoneVolumeSeekBarItem != null) {
            indicatorSettingsHeadphoneVolumeSeekBarItem.value = value
            this.adapter?.updateItemWith("indicator.settings.headphone.volume.seek.bar.id")
        }

        return this
    }

    fun keepObserver(value: BroadcastReceiver): IndicatorsSettingsFragment {
        // Duplicates are kept, because the list does not check what it already holds.
        observers.add(value)

        return this
    }

    // Private functions

    private fun toggleInteractivity(
        isInteractive: Boolean
    ): IndicatorsSettingsFragment {
        // Only the switch and seek bar rows react; titles, spacers and strips are not in the id
        // list, and a missing row gives null, which matches neither type.
        listOfControlIds().forEach {
            val item = adapter?.itemWith(it)
            if (item is TitledRunningSwitchDisplayItem) {
                item.isSwitchClickable = isInteractive
                adapter?.updateItemWith(it)
            } else if (item is SeekBarFirstStyleDisplayItem) {
                item.canSeek = isInteractive
                adapter?.updateItemWith(it)
            }
        }

        return this
    }

    private fun toggleEnableStatus(
        isEnabled: Boolean
    ): IndicatorsSettingsFragment {
        listOfControlIds().forEach {
            val item = adapter?.itemWith(it)
            if (item is TitledRunningSwitchDisplayItem) {
                // ANDing means enabling cannot restore clickability on its own: after
                // toggleInteractivity(false), toggleEnableStatus(true) leaves a switch unclickable
                // and its title at white_with_opacity_1.
                item.isSwitchClickable = item.isSwitchClickable && isEnabled
                // Title colour and switch background follow the clickability that results from the
                // AND, not the isEnabled argument.
                item.titleColorResource = if (item.isSwitchClickable) android.R.color.white else R.color.white_with_opacity_1
                item.bgResourceOfSwitchSelectorView = if (item.isSwitchClickable) R.drawable.running_switch_default_selector_bg else R.drawable.running_switch_grayed_selector_view
                adapter?.updateItemWith(it)
            } else if (item is SeekBarFirstStyleDisplayItem) {
                // Seek bars take isEnabled directly, with no AND against their current state.
                item.canSeek = isEnabled
                adapter?.updateItemWith(it)
            }
        }

        return this
    }

    private fun indicatorDiscreetMode(): IndicatorDiscreetMode {
        // A missing row or a row of another type turns the safe call into null, which is not equal
        // to the enabled id, so the flag reads false.
        val isSoundEnabled =
            ((adapter?.itemWith("indicators.settings.discreet.mode.sound.running.switch.item.id")) as? TitledRunningSwitchDisplayItem)?.idOfSelectedItem == "indicators.settings.enabled.switch.item.id"
        val isLedEnabled =
            ((adapter?.itemWith("indicators.settings.discreet.mode.led.running.switch.item.id")) as? TitledRunningSwitchDisplayItem)?.idOfSelectedItem == "indicators.settings.enabled.switch.item.id"

        return IndicatorDiscreetMode(isSoundEnabled, isLedEnabled)
    }

    private fun indicatorSearchMode(): IndicatorSearchMode {
        val isChirpVibrationEnabled =
            ((adapter?.itemWith("indicators.settings.search.mode.chirp.running.switch.item.id")) as? TitledRunningSwitchDisplayItem)?.idOfSelectedItem == "indicators.settings.enabled.switch.item.id"
        val isSoundEnabled =
            ((adapter?.itemWith("indicators.settings.search.mode.sound.running.switch.item.id")) as? TitledRunningSwitchDisplayItem)?.idOfSelectedItem == "indicators.settings.enabled.switch.item.id"
        val isLedEnabled =
            ((adapter?.itemWith("indicators.settings.search.mode.led.running.switch.item.id")) as? TitledRunningSwitchDisplayItem)?.idOfSelectedItem == "indicators.settings.enabled.switch.item.id"

        return IndicatorSearchMode(isChirpVibrationEnabled, isSoundEnabled, isLedEnabled)
    }

    private fun indicatorHeadphone(): IndicatorHeadphone {
        // -1 marks a missing seek bar row; the row itself starts at 0 when no pending headphone
        // volume is present.
        val volume =
            ((adapter?.itemWith("indicator.settings.headphone.volume.seek.bar.id")) as? SeekBarFirstStyleDisplayItem)?.value
                ?: -1

        return IndicatorHeadphone(volume)
    }

    private fun collectionFragment() =
        if (!isAdded)
            null
        else
            childFragmentManager.findFragmentByTag(
                "indicators.settings.collection.fragment.tag"
            ) as? CollectionFragment

    /**
     * Builds all 31 rows in display order from the pending item. With no pending item, every
     * switch starts disabled and the volume starts at 0. The row ids used here are the same ids
     * that the update, toggle and readback methods search for.
     */
    private fun configureDisplayItems(): IndicatorsSettingsFragment {
        val items = listOf(
            VerticalSpacingDisplayItem(height = dpToPx(16)),
            TitleAndSubtitleSecondStyleDisplayItem("indicators.settings.discreet.mode.title.id", getString(R.string.discreet_mode)),
            VerticalSpacingDisplayItem(height = dpToPx(8)),
            HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16)),
            VerticalSpacingDisplayItem(height = dpToPx(16)),
            TitledRunningSwitchDisplayItem(
                "indicators.settings.discreet.mode.sound.running.switch.item.id",
                getString(R.string.sound),
                items = listOf(
                    RunningSwitch.Item("indicators.settings.enabled.switch.item.id", getString(R.string.enabled)),
                    RunningSwitch.Item("indicators.settings.disabled.switch.item.id", getString(R.string.disabled))
                ),
                idOfSelectedItem = if (displayItem?.discreetMode?.isSoundEnabled == true) "indicators.settings.enabled.switch.item.id" else "indicators.settings.disabled.switch.item.id"
            ),
            VerticalSpacingDisplayItem(height = dpToPx(16)),
            HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16)),
            VerticalSpacingDisplayItem(height = dpToPx(16)),
            TitledRunningSwitchDisplayItem(
                "indicators.settings.discreet.mode.led.running.switch.item.id",
                getString(R.string.led),
                items = listOf(
                    RunningSwitch.Item("indicators.settings.enabled.switch.item.id", getString(R.string.enabled)),
                    RunningSwitch.Item("indicators.settings.disabled.switch.item.id", getString(R.string.disabled))
                ),
                idOfSelectedItem = if (displayItem?.discreetMode?.isLedEnabled == true) "indicators.settings.enabled.switch.item.id" else "indicators.settings.disabled.switch.item.id"
            ),
            VerticalSpacingDisplayItem(height = dpToPx(32)),
            TitleAndSubtitleSecondStyleDisplayItem("indicators.settings.search.mode.title.id", getString(R.string.search_mode)),
            VerticalSpacingDisplayItem(height = dpToPx(8)),
            HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16)),
            VerticalSpacingDisplayItem(height = dpToPx(16)),
            TitledRunningSwitchDisplayItem(
                "indicators.settings.search.mode.chirp.running.switch.item.id",
                getString(R.string.chirp_vibration),
                items = listOf(
                    RunningSwitch.Item("indicators.settings.enabled.switch.item.id", getString(R.string.enabled)),
                    RunningSwitch.Item("indicators.settings.disabled.switch.item.id", getString(R.string.disabled))
                ),
                idOfSelectedItem = if (displayItem?.searchMode?.isChirpVibrationEnabled == true) "indicators.settings.enabled.switch.item.id" else "indicators.settings.disabled.switch.item.id"
            ),
            VerticalSpacingDisplayItem(height = dpToPx(16)),
            HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16)),
            VerticalSpacingDisplayItem(height = dpToPx(16)),
            TitledRunningSwitchDisplayItem(
                "indicators.settings.search.mode.sound.running.switch.item.id",
                getString(R.string.sound),
                items = listOf(
                    RunningSwitch.Item("indicators.settings.enabled.switch.item.id", getString(R.string.enabled)),
                    RunningSwitch.Item("indicators.settings.disabled.switch.item.id", getString(R.string.disabled))
                ),
                idOfSelectedItem = if (displayItem?.searchMode?.isSoundEnabled == true) "indicators.settings.enabled.switch.item.id" else "indicators.settings.disabled.switch.item.id"
            ),
            VerticalSpacingDisplayItem(height = dpToPx(16)),
            HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16)),
            VerticalSpacingDisplayItem(height = dpToPx(16)),
            TitledRunningSwitchDisplayItem(
                "indicators.settings.search.mode.led.running.switch.item.id",
                getString(R.string.led),
                items = listOf(
                    RunningSwitch.Item("indicators.settings.enabled.switch.item.id", getString(R.string.enabled)),
                    RunningSwitch.Item("indicators.settings.disabled.switch.item.id", getString(R.string.disabled))
                ),
                idOfSelectedItem = if (displayItem?.searchMode?.isLedEnabled == true) "indicators.settings.enabled.switch.item.id" else "indicators.settings.disabled.switch.item.id"
            ),
            VerticalSpacingDisplayItem(height = dpToPx(32)),
            TitleAndSubtitleSecondStyleDisplayItem("indicators.settings.headphone.title.id", getString(R.string.headphone)),
            VerticalSpacingDisplayItem(height = dpToPx(8)),
            HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16)),
            VerticalSpacingDisplayItem(height = dpToPx(16)),
            SeekBarFirstStyleDisplayItem(
                "indicator.settings.headphone.volume.seek.bar.id",
                getString(R.string.volume),
                displayItem?.headphone?.volume ?: 0
            ),
            VerticalSpacingDisplayItem(height = dpToPx(16))
        )
        // Inserting at 0 is only correct on an empty adapter, which is why onResume checks the
        // count and display() removes all rows first.
        adapter?.insertItems(items, 0)

        return this
    }

    /**
     * The six rows that take user input, and so the only rows touched by the lock and
     * interactivity toggles.
     */
    private fun listOfControlIds() =
        listOf(
            "indicators.settings.discreet.mode.sound.running.switch.item.id",
            "indicators.settings.discreet.mode.led.running.switch.item.id",
            "indicators.settings.search.mode.chirp.running.switch.item.id",
            "indicators.settings.search.mode.sound.running.switch.item.id",
            "indicators.settings.search.mode.led.running.switch.item.id",
            "indicator.settings.headphone.volume.seek.bar.id"
        )
}
