/*
 * Shows a list of rows, each with one or two checkboxes under a title, and reports the user's
 * choices back through callbacks; the adapter factory at the end builds those rows. Each public
 * setter returns the fragment so calls can be chained, and settings given before the view exists
 * (items, select-all or deselect-all, divider) are stored and applied in onResume once
 * onViewCreated has created the adapter. A checkbox toggle goes from the view holder's listener to
 * a lambda that writes the checked state into the display item. That lambda then re-checks whether
 * every box and whether any box is checked, and fires the matching listener only when either
 * answer changes. selected() reads the display items back into a map of checked texts per item id.
 */
package com.brinovan.accurad.raphael.reachback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ReachbackSelectorDisplayItem
import com.brinovan.accurad.raphael.models.ReachbackSelectorFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.ReachbackSelectorSecondStyleDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.defaultVerticalDivider
import com.brinovan.accurad.raphael.shared.dpToPx

class ReachbackSelectorFragment : CollectionFragment() {
    /**
     * onResume asks for data through onNeededData while this is true and no request is already in
     * progress.
     */
    private var isNeededData: Boolean = true
    private var onNeededData: ((ReachbackSelectorFragment) -> Unit)? = null
    /**
     * Set once a request has been made, so later resumes do not ask again.
     */
    private var isLoadingData: Boolean = false
    private lateinit var adapter: CollectionFragmentAdapter<ReachbackSelectorDisplayItem, ReachbackSelectorItemViewHolder>

    /**
     * A pending select-all (true) or deselect-all (false) made while not resumed; null means none.
     * onResume replays it and clears it.
     */
    private var willSelectAll: Boolean? = null
    /**
     * Items given before the adapter existed, held until onResume can insert them.
     */
    private var displayItems: List<ReachbackSelectorDisplayItem>? = null

    private var hasDivider: Boolean = false
    private var isDividerConfigured: Boolean = false
    /**
     * Pixel margins for the divider, defaulting to 16dp converted to pixels.
     */
    private var dividerStartMargin: Int = 16.dpToPx()
    private var dividerEndMargin: Int = 16.dpToPx()

    private var onOkayToSelectAll: (() -> Unit)? = null
    private var onOkayToDeselectAll: (() -> Unit)? = null
    /**
     * True while at least one checkbox is unchecked. It remembers the last reported state, so
     * onOkayToSelectAll and onOkayToDeselectAll fire only when the all-checked state flips.
     */
    private var isOkayToSelectAll: Boolean = true

    /**
     * The adapter reads this through a lambda on every bind, so a change takes effect for each row
     * as it is rebound.
     */
    private var canSelect: Boolean = true

    /**
     * The last reported "any checkbox checked" state. It starts false, so the first checked box
     * fires onAtLeastOneSelected.
     */
    private var hasSelection: Boolean = false
    private var onAtLeastOneSelected: (() -> Unit)? = null
    private var onNothingSelected: (() -> Unit)? = null



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new view has a new list, so its divider still has to be added.
        isDividerConfigured = false

        // Each toggle lambda gets the item id and the new checked state, finds the item by id and
        // updates its flag. It then re-evaluates both transition callbacks. The lambdas read the
        // adapter property only when invoked, which is after it is assigned.
        adapter = reachbackSelectorAdapter(
            onToggleFirstRadioButton = { pair ->
                val item = adapter.itemWith(pair.first)
                item?.also {
                    // The first checkbox maps to isFirstSelected for both item styles.
                    when (it) {
                        is ReachbackSelectorFirstStyleDisplayItem -> { it.isFirstSelected = pair.second }
                        is ReachbackSelectorSecondStyleDisplayItem -> { it.isFirstSelected = pair.second }
                    }
                }

                tryToInvokeSelectionAllPhaseCallback()
                tryToInvokeSelectedItemsExistenceCallback()
            },

            onToggleSecondRadioButton = { pair ->
                val item = adapter.itemWith(pair.first)
                item?.also {
                    // Only second-style items have a second checkbox, so other items are left
                    // unchanged.
                    when (it) {
                        is ReachbackSelectorSecondStyleDisplayItem -> { it.isSecondSelected = pair.second }
                    }
                }

                tryToInvokeSelectionAllPhaseCallback()
                tryToInvokeSelectedItemsExistenceCallback()
            },

            canSelect = { canSelect }
        )

        val layoutManager = LinearLayoutManager(view.context)
        recyclerView.layoutManager = layoutManager
        // With no item animator, the notifyDataSetChanged in configureSelectionPhase rebinds rows
        // without change animations.
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
    }

    override fun onResume() {
        super.onResume()

        if (isNeededData && isLoadingData.not()) {
            isLoadingData = true
            onNeededData?.invoke(this)
        }

        // Pending items are inserted before the pending select-all is replayed, so that select-all
        // covers the new items.
        displayItems?.also { configureItemsWith(it) }
        displayItems = null

        // Each call would stack another decoration, so the divider is added only on the first
        // resume after each view is created.
        if (hasDivider && isDividerConfigured.not()) {
            isDividerConfigured = true
            configureDivider()
        }

        // Replayed last, after any stored items are in place. It is cleared below so it runs only
        // once.
        willSelectAll?.also {
            if (it) { selectAll() }
            else { deselectAll() }
        }
        willSelectAll = null
    }

    /**
     * Registers the callback that onResume invokes with this fragment while data is still needed.
     */
    fun onNeededData (callback: (ReachbackSelectorFragment) -> Unit) : ReachbackSelectorFragment {
        onNeededData = callback
        return this
    }

    /**
     * Before the view exists, the list is stored for the next onResume. Afterwards it replaces the
     * adapter's contents at once.
     */
    fun displayItems (list: List<ReachbackSelectorDisplayItem>) : ReachbackSelectorFragment {
        if (isAdapterInitialized()) { return configureItemsWith(list) }

        displayItems = list
        return this
    }

    fun addDivider (): ReachbackSelectorFragment {
        hasDivider = true
        return this
    }

    fun dividerEnd (margin: Int) : ReachbackSelectorFragment {
        dividerEndMargin = margin
        return this
    }

    fun selectAll () : ReachbackSelectorFragment {
        // Applies now if resumed. Otherwise it is remembered, so the next onResume replays it.
        if (isResumed) { configureOnSelectAll() }
        else { willSelectAll = true }
        return this
    }

    /**
     * Mirrors selectAll: applies now if resumed, otherwise stores false for the next onResume.
     */
    fun deselectAll (): ReachbackSelectorFragment {
        if (isResumed) { configureOnDeselectAll() }
        else { willSelectAll = false }
        return this
    }

    fun onOkayToSelectAll (callback: () -> Unit) : ReachbackSelectorFragment {
        onOkayToSelectAll = callback
        return this
    }

    fun onOkayToDeselectAll (callback: () -> Unit) : ReachbackSelectorFragment {
        onOkayToDeselectAll = callback
        return this
    }

    /**
     * False before the view is created, and also when the list is empty.
     */
    fun isThereSomethingCanBeSelected (): Boolean =
        isAdapterInitialized() && adapter.itemCount > 0

        /**
         * True if any checkbox in any row is checked; a second-style row counts when either of its
         * boxes is checked.
         */
        fun isThereAtLeastOneSelected (): Boolean =
            isAdapterInitialized() && (0 until adapter.itemCount).map { adapter.itemAt(it).let {
                when (it) {
                    is ReachbackSelectorFirstStyleDisplayItem -> it.isFirstSelected
                    is ReachbackSelectorSecondStyleDisplayItem -> it.isFirstSelected || it.isSecondSelected
                    else -> false
                }}}
            .contains(true)

    /**
     * Maps each item id to the set of its checked texts. A first-style item appears only when
     * checked, but a second-style item always gets an entry, which may be empty. For example, a
     * second-style item with only its second box checked gives id to {secondText}. If two items
     * share an id, the later one overwrites the earlier.
     */
    fun selected (): Map<String, Set<String>> =
        if (isAdapterInitialized().not()) { emptyMap()
        } else (0 until adapter.itemCount).map { adapter.itemAt(it) }.let {
            mutableMapOf<String, Set<String>>().also { map ->
                it.forEach { item ->
                    when (item) {
                        is ReachbackSelectorFirstStyleDisplayItem -> {
                            if (item.isFirstSelected) {
                                map[item.id] = setOf(item.firstText)
                            }
                        }
                        is ReachbackSelectorSecondStyleDisplayItem -> {
                            val entry = item.id to listOf(
                                    item.isFirstSelected to item.firstText,
                                    item.isSecondSelected to item.secondText
                                )
                                .filter { it.first }
                                .map { it.second }
                                .toSet()

                            map[entry.first] = entry.second
                        }
                    }
                }
            }
        }

    /**
     * Does nothing if the value is unchanged. Otherwise only the visible rows are rebound so their
     * clickable flags update; off-screen rows pick up the new value when they are next bound.
     */
    fun canSelect (value: Boolean): ReachbackSelectorFragment {
        if (canSelect == value) { return this }
        canSelect = value

        if (isAdapterInitialized().not()) { return this }

        collectionView()?.layoutManager?.also {
            (it as? LinearLayoutManager)?.also {
                fun iterable (range: IntRange, iterationResult: (Int) -> Unit) {
                    for (i in range) {
                        iterationResult(i)
                    }
                }

                var smallestViewIndex = it.findFirstVisibleItemPosition()
                var largestViewIndex = it.findLastVisibleItemPosition()

                // Both lookups return -1 (RecyclerView.NO_POSITION) when nothing is visible, so
                // any negative index is skipped.
                if (smallestViewIndex >= 0 && largestViewIndex >= 0) {
                    iterable (smallestViewIndex..largestViewIndex) { adapter.updateItemAt(it) }
                } else {
                    if (smallestViewIndex >= 0) { adapter.updateItemAt(position = smallestViewIndex) }
                    else if (largestViewIndex >= 0) { adapter.updateItemAt(position = largestViewIndex) }
                }
            }
        }

        return this
    }

    fun onAtLeastOneSelected (callback: () -> Unit) : ReachbackSelectorFragment {
        onAtLeastOneSelected = callback
        return this
    }

    fun onNothingSelected (callback: () -> Unit) : ReachbackSelectorFragment {
        onNothingSelected = callback
        return this
    }

    /**
     * False until onViewCreated assigns the adapter.
     */
    private fun isAdapterInitialized () = this::adapter.isInitialized

    /**
     * Replaces all rows and recomputes isOkayToSelectAll from the new items without invoking any
     * callback. For an empty list, areAllSelected is true, so isOkayToSelectAll becomes false.
     */
    private fun configureItemsWith (items: List<ReachbackSelectorDisplayItem>) : ReachbackSelectorFragment {
        if (isAdapterInitialized().not()) { return this }

        adapter.removeAllItems()
        adapter.insertItems(items = items, index = 0)
        isOkayToSelectAll = areAllSelected().not()

        return this
    }

    /**
     * A divider is added only while a context is available.
     */
    private fun configureDivider (): ReachbackSelectorFragment {
        context?.also {
            recyclerView.addItemDecoration(
                defaultVerticalDivider(
                    it,
                    dividerStartMargin,
                    dividerEndMargin
                )
            )
        }
        return this
    }

    private fun configureOnSelectAll () : ReachbackSelectorFragment = configureSelectionPhase(true)

    private fun configureOnDeselectAll () : ReachbackSelectorFragment = configureSelectionPhase(false)

    /**
     * Sets every item's flags directly, without going through the toggle lambdas, then rebinds.
     * Rebinding can flip a visible checkbox, and its listener then runs the toggle lambda, which
     * invokes the transition callbacks.
     */
    private fun configureSelectionPhase (isSelectingAll: Boolean) : ReachbackSelectorFragment {
        if (isAdapterInitialized().not()) { return this }

        for (i in 0 until adapter.itemCount) {
            val item = adapter.itemAt(i) ?: continue

            when (item) {
                is ReachbackSelectorFirstStyleDisplayItem ->
                    item.isFirstSelected = isSelectingAll

                is ReachbackSelectorSecondStyleDisplayItem -> {
                    item.isFirstSelected = isSelectingAll; item.isSecondSelected = isSelectingAll
                }
            }
        }

        adapter.notifyDataSetChanged()

        return this
    }

    /**
     * True only when every item is fully checked; a second-style item needs both boxes. An empty
     * list gives true because no entry is false.
     */
    private fun areAllSelected () =
        if (isAdapterInitialized().not()) { false
        } else (0 until adapter.itemCount).mapNotNull { adapter.itemAt(it) }.map {
            when (it) {
                is ReachbackSelectorFirstStyleDisplayItem -> it.isFirstSelected

                is ReachbackSelectorSecondStyleDisplayItem -> it.isFirstSelected && it.isSecondSelected

                else -> false
            }
        }
        .contains(false).not()

    /**
     * Invokes a callback only when isOkayToSelectAll equals areAllSelected, meaning the stored
     * state is stale. For example, if isOkayToSelectAll is true and the user checks the last
     * unchecked box, areAllSelected becomes true. The two match, so isOkayToSelectAll becomes
     * false and onOkayToDeselectAll fires.
     */
    private fun tryToInvokeSelectionAllPhaseCallback (): ReachbackSelectorFragment {
        val areAllSelected = areAllSelected()
        val shouldInvoke = areAllSelected.not() == isOkayToSelectAll.not()

        if (shouldInvoke.not()) { return this }

        isOkayToSelectAll = areAllSelected.not()

        val callbackToInvoke = if (areAllSelected) onOkayToDeselectAll
        else onOkayToSelectAll

        callbackToInvoke?.invoke()
        return this
    }

    /**
     * Invokes a callback only when the current answer differs from hasSelection. For example, if
     * hasSelection is true and the last checked box is cleared, onNothingSelected fires once and
     * hasSelection becomes false.
     */
    private fun tryToInvokeSelectedItemsExistenceCallback () : ReachbackSelectorFragment {
        val isThereAtLeastOneSelected = isThereAtLeastOneSelected()
        val shouldInvoke = isThereAtLeastOneSelected == hasSelection.not()

        if (shouldInvoke.not()) { return this }

        hasSelection = isThereAtLeastOneSelected

        val callbackToInvoke =
            if (isThereAtLeastOneSelected) onAtLeastOneSelected
            else onNothingSelected

        callbackToInvoke?.invoke()

        return this
    }
}

/**
 * Two distinct view-type values that route holder creation to one of the two cell layouts.
 */
private const val REACHBACK_SELECTOR_FIRST_STYLE_ITEM_VIEW_TYPE = 8723
private const val REACHBACK_SELECTOR_SECOND_STYLE_ITEM_VIEW_TYPE = 8724

internal fun reachbackSelectorAdapter(
        onToggleFirstRadioButton: ((Pair<String, Boolean>) -> Unit)? = null, onToggleSecondRadioButton: ((Pair<String, Boolean>) -> Unit)? = null, canSelect: (() -> Boolean)? = null
): CollectionFragmentAdapter<ReachbackSelectorDisplayItem, ReachbackSelectorItemViewHolder> =
        object : CollectionFragmentAdapter<ReachbackSelectorDisplayItem, ReachbackSelectorItemViewHolder>() {

            // Any item that is not first-style is given the second-style type.
            override fun getItemViewType(position: Int): Int {
                return if (itemAt(position) is ReachbackSelectorFirstStyleDisplayItem) {
                    REACHBACK_SELECTOR_FIRST_STYLE_ITEM_VIEW_TYPE
                } else {
                    REACHBACK_SELECTOR_SECOND_STYLE_ITEM_VIEW_TYPE
                }
            }

            // Listeners are attached once, when the holder is created. At toggle time they look up
            // the item at the holder's current adapterPosition, so a recycled holder reports its
            // current row's id.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReachbackSelectorItemViewHolder {
                return if (viewType == REACHBACK_SELECTOR_FIRST_STYLE_ITEM_VIEW_TYPE) {
                    val cellLayout = LayoutInflater.from(parent.context).inflate(R.layout.cell_reachback_selector_first_style, parent, false)
                    ReachbackSelectorFirstStyleItemViewHolder(cellLayout).apply {
                        firstCheckBox.setOnCheckedChangeListener { _, isChecked -> itemAt(adapterPosition)?.also { onToggleFirstRadioButton?.invoke(it.id to isChecked) } }
                    }
                } else {
                    val cellLayout = LayoutInflater.from(parent.context).inflate(R.layout.cell_reachback_selector_second_style, parent, false)
                    ReachbackSelectorSecondStyleItemViewHolder(cellLayout).apply {
                        firstCheckBox.setOnCheckedChangeListener { _, isChecked -> itemAt(adapterPosition)?.also { onToggleFirstRadioButton?.invoke(it.id to isChecked) } }
                        secondCheckBox.setOnCheckedChangeListener { _, isChecked -> itemAt(adapterPosition)?.also { onToggleSecondRadioButton?.invoke(it.id to isChecked) } }
                    }
                }
            }

            // If the item and holder styles do not match, nothing is bound.
            override fun onBindViewHolder(holder: ReachbackSelectorItemViewHolder, position: Int) {
                val item = itemAt(position)
                if (item is ReachbackSelectorFirstStyleDisplayItem && holder is ReachbackSelectorFirstStyleItemViewHolder) {
                    holder.firstCheckBox.text = item.firstText
                    // Only update when changed so the checked-change listener is not fired needlessly
                    if (holder.firstCheckBox.isChecked != item.isFirstSelected) {
                        holder.firstCheckBox.isChecked = item.isFirstSelected
                    }
                    holder.titleTextView.text = item.titleText
                    // With no canSelect lambda, checkboxes stay clickable.
                    holder.firstCheckBox.isClickable = canSelect?.invoke() ?: true
                } else if (item is ReachbackSelectorSecondStyleDisplayItem && holder is ReachbackSelectorSecondStyleItemViewHolder) {
                    holder.firstCheckBox.text = item.firstText
                    holder.secondCheckBox.text = item.secondText
                    if (holder.firstCheckBox.isChecked != item.isFirstSelected) {
                        holder.firstCheckBox.isChecked = item.isFirstSelected
                    }
                    if (holder.secondCheckBox.isChecked != item.isSecondSelected) {
                        holder.secondCheckBox.isChecked = item.isSecondSelected
                    }
                    holder.titleTextView.text = item.titleText
                    holder.firstCheckBox.isClickable = canSelect?.invoke() ?: true
                    // Both boxes of a second-style row share the same clickable state.
                    holder.secondCheckBox.isClickable = canSelect?.invoke() ?: true
                }
            }
        }
