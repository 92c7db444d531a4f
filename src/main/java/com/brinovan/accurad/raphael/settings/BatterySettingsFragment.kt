/*
 * Hosts a battery-type selector as a single row in a child collection fragment. onViewCreated adds
 * a constrained container and commits a DefaultCollectionFragment into it. Each onResume that
 * finds no adapter tries to find that child's list, builds the adapter, and inserts the row from
 * the pending displayItem; taps on the row open a single-choice prompt. onDestroyView copies the
 * row's current state back into displayItem, so the next view rebuilds with the user's choice.
 * Lifecycle hooks for interactivity and locking change flags on that row and refresh it.
 */
package com.brinovan.accurad.raphael.settings

import android.content.BroadcastReceiver
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.BatterySettingsItem
import com.brinovan.accurad.raphael.models.MultipleOptionSelectorFirstStyleDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.DefaultCollectionFragment
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder

class BatterySettingsFragment : SubSettingsFragment() {

    //region - Variables

    internal var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>? = null

    /**
     * Pending data for the selector row. It is set to null once an adapter has applied it, and
     * refilled from the live row in onDestroyView.
     */
    private var displayItem: BatterySettingsItem? = null
    private var onLoaded: ((BatterySettingsFragment) -> Unit)? = null
    private var onViewWillDestroy: ((BatterySettingsFragment) -> Unit)? = null

    /**
     * This is never reset to true, so onLoaded fires once per fragment instance even if the view
     * is recreated.
     */
    private var isNeededToInvokeOnLoadedCallback = true
    /**
     * The shown code only stores and hands back these receivers. They are dropped when the view is
     * destroyed.
     */
    private val observers = mutableListOf<BroadcastReceiver>()

    //endregion

    //region - Lifecycle-related Methods

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Assumes the inflated root is a ConstraintLayout. Any other root type throws a
        // ClassCastException here.
        val self = view as ConstraintLayout
        val containerView = FrameLayout(self.context).apply {
            id = R.id.displaySettingsCollectionFragmentContainer
        }.also { self.addView(it) }

        ConstraintSet().apply {
            connect(containerView.id, START, PARENT_ID, START)
            connect(containerView.id, END, PARENT_ID, END)
            connect(containerView.id, BOTTOM, PARENT_ID, BOTTOM)
            // The container's top aligns with the subtitle's top edge, not its bottom.
            connect(containerView.id, TOP, R.id.subSettingsSubtitleTextView, TOP)
        }.applyTo(self)

        title(getString(R.string.battery))

        val collectionFragment = DefaultCollectionFragment()
        val transaction = childFragmentManager.beginTransaction()
        // This tag must match the lookup in collectionFragment(), or onResume never finds the
        // list.
        transaction.replace(containerView.id, collectionFragment, "battery.settings.collection.fragment.tag")
        // commit() runs asynchronously, so the child's list may not exist yet. onResume checks for
        // it and builds the adapter only once it is present.
        transaction.commit()
    }

    override fun onResume() {
        super.onResume()

        // The adapter is built at most once per view. onDestroyView sets it back to null so a
        // recreated view gets a fresh one.
        if (adapter == null) {
            val cFragment = collectionFragment()
            val cView = cFragment?.collectionView()
            if (cView != null) {
                adapter = batterySettingsAdapter().onSelectItem { id ->
                    if (id == "battery.selection.options.selector.id") {
                        // Drop focus from any visible text inputs before the prompt appears
                        val layoutManager = cView.layoutManager as LinearLayoutManager
                        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                        // The layout manager returns -1 when nothing is visible. In that case
                        // there is nothing to unfocus.
                        if (firstVisiblePosition >= 0 && lastVisiblePosition >= 0 && firstVisiblePosition <= lastVisiblePosition) {
                            val evh = (firstVisiblePosition..lastVisiblePosition)
                                .mapNotNull { cView.findViewHolderForAdapterPosition(it) as? InputFirstStyleItemViewHolder }
                            for (e in evh) {
                                e.valueEditText.clearFocus()
                            }
                        }

                        showSelectorPromptFor(id)
                    }
                }
                cView.adapter = adapter
                // With no animator, refreshes from updateItemWith redraw in place without change
                // animations.
                cView.itemAnimator = null
                cView.layoutManager = LinearLayoutManager(view?.context)
            }
        }

        // Items are built only while the list is empty, so a resume never duplicates rows. The
        // pending item is then cleared once an adapter exists, so it is applied at most once.
        if (adapter != null && adapter!!.itemCount <= 0) configureDisplayItems()
        if (adapter != null) displayItem = null

        if (isNeededToInvokeOnLoadedCallback) {
            isNeededToInvokeOnLoadedCallback = false
            onLoaded?.invoke(this)
        }
    }

    override fun onDestroyView() {
        // The callback runs before observers are cleared, so it can still read keptObservers().
        onViewWillDestroy?.invoke(this)

        observers.clear()
        // If the selector row is missing, the previous pending item is kept instead of being
        // replaced with null.
        displayItem = updatedBatterySettingsItem() ?: displayItem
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

    override fun onBecomeUnlocked() {
        // Order matters here. Interactivity is set true first, so toggleEnableStatus(true)
        // computes true && true and keeps it. In the reverse order the row would stay
        // non-interactive after a lock.
        toggleInteractivity(true)
        toggleEnableStatus(true)
    }

    //endregion

    //region - Public Methods

    fun display(item: BatterySettingsItem): BatterySettingsFragment {
        displayItem = item
        // When not resumed, the item is only stored. onResume inserts it later, provided the list
        // is empty.
        if (!isResumed) return this
        // Existing rows are removed first so the rebuilt row does not stack on the old one.
        adapter?.removeAllItems()
        configureDisplayItems()
        displayItem = null
        return this
    }

    fun onLoaded(callback: (BatterySettingsFragment) -> Unit): BatterySettingsFragment {
        onLoaded = callback
        return this
    }

    fun onViewWillDestroy(callback: (BatterySettingsFragment) -> Unit): BatterySettingsFragment {
        onViewWillDestroy = callback
        return this
    }

    fun keptObservers(): List<BroadcastReceiver> {
        // A copy is returned, so callers cannot change the stored list.
        return observers.toList()
    }

    fun keepObserver(value: BroadcastReceiver): BatterySettingsFragment {
        observers.add(value)
        return this
    }

    fun updatedBatterySettingsItem(): BatterySettingsItem? {
        val type = adapter?.itemWith("battery.selection.options.selector.id")
                // Returns null when there is no adapter, or when the selector row is absent or of
                // another type.
                as? MultipleOptionSelectorFirstStyleDisplayItem ?: return null
        val validType = type.valueText
        val validTypes = type.optionTexts.toList()

        return BatterySettingsItem(
            validTypes,
            validType
        )
    }

    fun updateBatteryTypeValueTextWithOptionAt(index: Int): BatterySettingsFragment {
        val type = adapter?.itemWith("battery.selection.options.selector.id")
                as? MultipleOptionSelectorFirstStyleDisplayItem ?: return this

        // Out-of-range indexes are ignored. For example, with three options, index 3 or -1 changes
        // nothing.
        if (index in 0 until type.optionTexts.size) {
            type.valueText = type.optionTexts[index]
            adapter?.updateItemWith("battery.selection.options.selector.id")
        }

        return this
    }

    //endregion

    //region - Helper Methods

    private fun configureDisplayItems(): BatterySettingsFragment {
        // With no pending item nothing is inserted, and the list stays empty until display()
        // supplies one.
        val d = displayItem ?: return this

        val items = listOf(
            MultipleOptionSelectorFirstStyleDisplayItem(
                id = "battery.selection.options.selector.id",
                titleText = getString(R.string.select_battery),
                valueText = d.valueText,
                optionTexts = d.optionTexts.toList()
            )
        )
        // The row goes in at position 0. This is a no-op while there is no adapter.
        adapter?.insertItems(items, 0)

        return this
    }

    private fun collectionFragment(): CollectionFragment? {
        // Fragments that are not added have no usable childFragmentManager, so this returns null
        // instead.
        if (!isAdded()) return null
        return childFragmentManager.findFragmentByTag("battery.settings.collection.fragment.tag") as? CollectionFragment
    }

    private fun toggleInteractivity(value: Boolean): BatterySettingsFragment {
        listOfInteractibleIds().forEach {
            val item = adapter?.itemWith(it) ?: return@forEach
            if (item is MultipleOptionSelectorFirstStyleDisplayItem) {
                item.isInteractive = value
                adapter?.updateItemWith(it)
            }
        }
        return this
    }

    private fun toggleEnableStatus(value: Boolean): BatterySettingsFragment {
        listOfInteractibleIds().forEach {
            val item = adapter?.itemWith(it) ?: return@forEach
            if (item is MultipleOptionSelectorFirstStyleDisplayItem) {
                // Disabling also clears interactivity, but enabling never sets it. A row locked
                // while interactive comes back interactive only because onBecomeUnlocked calls
                // toggleInteractivity(true) first.
                item.isInteractive = item.isInteractive && value
                item.isEnabled = value
                item.titleColorResource =
                    if (item.isEnabled) android.R.color.white else R.color.white_with_opacity_1
                adapter?.updateItemWith(it)
            }
        }
        return this
    }

    private fun listOfInteractibleIds(): List<String> {
        return listOf(
            "battery.selection.options.selector.id"
        )
    }

    //endregion

    //region - UI-related Helper Methods

    internal fun showSelectorPromptFor(id: String): BatterySettingsFragment {
        val item = adapter?.itemWith(id) as? MultipleOptionSelectorFirstStyleDisplayItem ?: return this
        // Ids other than the battery selector fall back to a generic "select" title.
        val title = if (id == "battery.selection.options.selector.id") {
            item.titleText
        } else {
            getString(R.string.select)
        }

        // If the prompt helper returns null, the whole configuration chain is skipped and no
        // prompt is shown.
        showMultipleSelectorPromptFragment(childFragmentManager)
            ?.isSingleSelection(true)
            ?.title(title)
            ?.display(item.optionTexts.map {
                // Each option text serves as both id and label. The option equal to the current
                // value is preselected, so a selected id can be stored directly as valueText.
                MultipleSelectorPromptDisplayItem(it, it, item.valueText == it)
            })
            ?.onWillTriggerPositiveAction {
                // Confirming with nothing selected leaves the value unchanged, but the prompt is
                // still dismissed.
                val selectedId = it.selectedIds().firstOrNull()
                if (selectedId != null) {
                    item.valueText = selectedId
                    adapter?.updateItemWith(id)
                }
                it.dismiss()
            }

        return this
    }

    //endregion

    //region - Companion Methods

    companion object {

        /**
         * This exposes newInstance as a static method to Java callers.
         */
        @JvmStatic
        fun newInstance() = BatterySettingsFragment()
    }

    //endregion
}
