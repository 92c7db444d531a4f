/*
 * Shows an editor for zero-nine alarm levels as a list of text inputs inside a child collection
 * fragment. onViewCreated lays out a container and commits the child fragment. onResume then finds
 * the child's RecyclerView, builds the adapter, fills it from the item passed to display and fires
 * onLoaded once. Ids of the form prefix.input.id.N or prefix.non.editable.input.id.N tie each
 * input row to its level index, and lookups, validation and interactivity all go through them.
 * Callers attach behaviour with chained callback setters and read edits back with
 * updatedLevelZeroNineAlarmsEditorItem.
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
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.LevelZeroNineAlarmsEditorInputItem
import com.brinovan.accurad.raphael.models.LevelZeroNineAlarmsEditorItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.DefaultCollectionFragment
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.forceHideKeyboardFrom
import java.text.NumberFormat

class LevelZeroNineAlarmsEditorFragment : SubSettingsFragment() {

    companion object {

        @JvmStatic
        fun newInstance() = LevelZeroNineAlarmsEditorFragment()
    }

    /**
     * Stays null until onResume finds the child's RecyclerView. Every use is null-safe, so calls
     * made earlier do nothing to the rows.
     */
    private var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>? = null
    /**
     * Content waiting to be shown. It is cleared once an adapter exists, either after filling an
     * empty adapter in onResume or after an immediate rebuild in display.
     */
    private var displayItem: LevelZeroNineAlarmsEditorItem? = null

    private var onLoaded: (LevelZeroNineAlarmsEditorFragment.() -> Unit)? = null
    private var onViewWillDestroy: (LevelZeroNineAlarmsEditorFragment.() -> Unit)? = null
    private var onSaved: (LevelZeroNineAlarmsEditorFragment.() -> Unit)? = null
    private var onWillPop: (LevelZeroNineAlarmsEditorFragment.() -> Unit)? = null
    /**
     * Receives the fragment, the level index and the parsed value, which is -1 when the text does
     * not parse.
     */
    private var onWillValidateZeroNineAlarmAtIndex: ((Triple<LevelZeroNineAlarmsEditorFragment, Int, Float>) -> Unit)? = null

    /**
     * Set to false after the first onLoaded call and never set back, so onLoaded runs once per
     * instance across repeated resumes.
     */
    private var isNeededToInvokeOnLoadedCallback: Boolean = true
    /**
     * Last accepted value per level index, written and read only through the public accessors.
     * Entries stay until they are overwritten.
     */
    private val lastValidLevelValues: MutableMap<Int, Float> = LinkedHashMap()
    /**
     * Receivers handed in by callers. They are only held in this list, which is emptied in
     * onDestroyView after onViewWillDestroy has run.
     */
    private val observers: MutableList<BroadcastReceiver> = ArrayList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view as ConstraintLayout).let { rootLayout ->
            val fragmentContainer = FrameLayout(rootLayout.context).apply {
                // The child transaction and the constraints below both target this id.
                id = R.id.alarmsSettingsCollectionFragmentContainer
            }.also(rootLayout::addView)
            ConstraintSet().also { constraints ->
                constraints.connect(
                    fragmentContainer.id, ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START
                )
                constraints.connect(
                    fragmentContainer.id, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END
                )
                constraints.connect(
                    fragmentContainer.id, ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
                )
                // Start, end and bottom pin the container to the parent, while its top is tied to
                // the top of the subtitle view.
                constraints.connect(
                    fragmentContainer.id, ConstraintSet.TOP,
                    R.id.subSettingsSubtitleTextView, ConstraintSet.TOP
                )
            }.applyTo(rootLayout)
            getString(R.string.edit_zero_nine_levels).also(this::title)
            // The tag must match the one collectionFragment searches for. commit schedules the
            // transaction rather than running it at once, so the child may not be findable until
            // later.
            DefaultCollectionFragment().let { fragment ->
                childFragmentManager.beginTransaction()
                    .replace(
                        fragmentContainer.id,
                        fragment,
                        "level.zero.nine.alarms.eidtor.colleciton.fragment.tag"
                    ).also { fragmentTransaction -> fragmentTransaction.commit() }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The adapter is built at most once. If the child fragment or its view is not available
        // yet, adapter stays null and the next onResume tries again.
        if (adapter == null) {
            // create adapter and collection
            collectionFragment()?.let { collectionFragment ->
                collectionFragment.collectionView()?.also { collectionRecyclerView ->
                    adapter = levelZeroNineAlarmsEditorAdapter(
                        { pair ->
                            val fieldId = pair.first.replace("prefix.input.id.", "")
                            // Strips the editable prefix and parses the rest as the index, so
                            // prefix.input.id.3 gives 3. A non-editable id still begins with
                            // letters, so parsing throws, the result is null and no validation
                            // runs.
                            val fieldIndex =
                                try {
                                    NumberFormat.getInstance().parse(fieldId)
                                } catch (_: Throwable) {
                                    null
                                }?.toInt()
                            fieldIndex?.also { handleAlarmsValidation(it) }
                        },
                        { focusedView ->
                            if (!isAdded || isRemoving || isDetached) return@levelZeroNineAlarmsEditorAdapter
                            // Runs on focus changes. A focused input gets 160 dp of bottom
                            // padding, and the padding returns to 0 when it loses focus.
                            activity?.also { fragmentActivity ->
                                if (focusedView == null) return@also
                                val layoutManager =
                                    collectionRecyclerView.layoutManager as LinearLayoutManager
                                val startIndex = layoutManager.findFirstVisibleItemPosition()
                                val lastIndex = layoutManager.findLastVisibleItemPosition()
                                collectionRecyclerView.setPadding(
                                    0,
                                    0,
                                    0,
                                    dpToPx(160).takeIf { focusedView.isFocused } ?: 0
                                )
                                // Both positions are -1 when nothing is laid out, so the scan runs
                                // only on a valid visible range.
                                if (startIndex >= 0 && lastIndex >= 0 && startIndex <= lastIndex) {
                                    // Only visible view holders are checked. The keyboard is
                                    // hidden when none of their edit texts holds focus, for
                                    // example when focus leaves one field without moving to
                                    // another.
                                    val areFieldsOnFocus =
                                        (startIndex..lastIndex).mapNotNull { index ->
                                            collectionRecyclerView.findViewHolderForAdapterPosition(
                                                index
                                            ) as? InputFirstStyleItemViewHolder
                                        }
                                            .map { viewHolder -> viewHolder.valueEditText.isFocused }
                                            .contains(true)
                                    if (!areFieldsOnFocus) fragmentActivity.forceHideKeyboardFrom(
                                        focusedView
                                    )
                                }
                            }
                        }
                    ).also { collectionAdapter ->
                        collectionRecyclerView.adapter = collectionAdapter
                        // Animations are off, so updateItemWith refreshes and the bulk insert show
                        // without change animations.
                        collectionRecyclerView.itemAnimator = null
                        collectionRecyclerView.layoutManager =
                            LinearLayoutManager(view?.context)
                    }
                }
            }
        }
        // Fills only an empty adapter, so edited rows survive a return to the screen. The check is
        // false while adapter is null.
        if (adapter?.itemCount?.let { itemCount -> itemCount <= 0 } == true) {
            configureDisplayItems()
        }
        // Without an adapter, displayItem is kept for the next resume.
        if (adapter != null) displayItem = null
        if (isNeededToInvokeOnLoadedCallback) {
            isNeededToInvokeOnLoadedCallback = false
            onLoaded?.invoke(this)
        }
    }

    override fun onDestroyView() {
        // Runs before the clear, so the callback can still read keptObservers.
        onViewWillDestroy?.invoke(this)
        observers.clear()
        super.onDestroyView()
    }

    override fun onBecomeInteractive() {
        toggleInteractivity(true)
    }

    override fun onBecomeNonInteractive() {
        toggleInteractivity(false)
    }

    /**
     * Each setter replaces any earlier callback and returns the fragment for chaining.
     */
    fun onLoaded(callback: LevelZeroNineAlarmsEditorFragment.() -> Unit) = apply { onLoaded = callback }
    fun onViewWillDestroy(callback: LevelZeroNineAlarmsEditorFragment.() -> Unit) = apply { onViewWillDestroy = callback }
    fun onWillValidateZeroNineAlarmAtIndex(callback: (Triple<LevelZeroNineAlarmsEditorFragment, Int, Float>) -> Unit) = apply { onWillValidateZeroNineAlarmAtIndex = callback }

    /**
     * Returns a copy, so later keepObserver calls or the clear in onDestroyView do not change a
     * list already handed out.
     */
    fun keptObservers(): List<BroadcastReceiver> = observers.map { it }
    fun keepObserver(value: BroadcastReceiver) = apply { observers.add(value) }
    /**
     * When the fragment is not resumed, the item is only stored and onResume builds it into an
     * empty adapter. When it is resumed, the rows are replaced at once and the pending item is
     * cleared.
     */
    fun display(item: LevelZeroNineAlarmsEditorItem) = apply {
        displayItem = item
        if (isResumed) {
            adapter?.removeAllItems()
            configureDisplayItems().also { displayItem = null }
        }
    }

    fun onSaved(callback: LevelZeroNineAlarmsEditorFragment.() -> Unit) = apply { onSaved = callback }
    fun onWillPop(callback: LevelZeroNineAlarmsEditorFragment.() -> Unit) = apply { onWillPop = callback }

    /**
     * Each of these does nothing when no callback has been set.
     */
    fun performOnSavedCallback() = apply { onSaved?.invoke(this) }
    fun performOnWillPopCallback() = apply { onWillPop?.invoke(this) }

    /**
     * Collects every input row in adapter order, editable or not, and returns a new item holding
     * only their current value texts. Returns null when the adapter is missing or empty or holds
     * no input rows.
     */
    fun updatedLevelZeroNineAlarmsEditorItem(): LevelZeroNineAlarmsEditorItem? {
        adapter?.itemCount?.takeIf { itemCount -> itemCount  > 0 }?.also { itemCount ->
            (0 until itemCount).mapNotNull { index ->
                adapter?.itemAt(index) as? InputFirstStyleDisplayItem
            }.takeIf { items -> items.isNotEmpty() }?.also { items ->
                items.map { item ->
                    LevelZeroNineAlarmsEditorInputItem(valueText = item.valueText)
                }.also { inputItems ->
                    return LevelZeroNineAlarmsEditorItem(inputItems = inputItems)
                }
            } ?: return null
        }
        return null
    }

    /**
     * isEditable must match how the row was built, because it chooses the id prefix. A missing row
     * is ignored.
     */
    fun updateTextsOfLevelAt(index: Int, newTitleText: String? = null, newValueText: String? = null, isEditable: Boolean = true) = apply {
        if (newTitleText == null && newValueText == null) return@apply
        val fieldId = "${if (isEditable) "prefix.input.id" else "prefix.non.editable.input.id"}.$index"
        (adapter?.itemWith(fieldId) as? InputFirstStyleDisplayItem)?.also { item ->
            newTitleText?.let { item.titleText = it }
            newValueText?.let { item.valueText = it }
            // Changing the item's fields alone does not redraw the row; this call refreshes the
            // row with that id.
            adapter?.updateItemWith(fieldId)
        }
    }

    /**
     * Null for an index that has never been stored.
     */
    fun lastValidValueOfLevelAt(index: Int) = lastValidLevelValues[index]

    fun updateLastValidValueOfLevelAt(index: Int, newValue: Float) = apply {
        lastValidLevelValues[index] = newValue
    }

    /**
     * Returns null when the fragment is not added, because childFragmentManager throws when the
     * fragment has no host.
     */
    private fun collectionFragment(): CollectionFragment? = if (isAdded) {
        childFragmentManager.findFragmentByTag("level.zero.nine.alarms.eidtor.colleciton.fragment.tag") as? CollectionFragment
    } else {
        null
    }

    /**
     * Emits a 16 dp spacer and the title, then four rows per input: a spacer (8 dp before the
     * first input, 16 dp otherwise), a strip, a 16 dp spacer and the input. A 32 dp footer ends
     * the list. Two inputs give 2 + 8 + 1 = 11 rows inserted at position 0, and with no
     * displayItem only three rows are added, with an empty title.
     */
    private fun configureDisplayItems() = apply {
        val items = mutableListOf<CollectionItem>()
        displayItem?.inputItems?.forEachIndexed { index, item ->
            // spacing
            VerticalSpacingDisplayItem(height = dpToPx(if (index == 0) 8 else 16)).also { items.add(it) }
            // strip
            HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16)).also { items.add(it) }
            // spacing
            VerticalSpacingDisplayItem(height = dpToPx(16)).also { items.add(it) }
            // input
            val fieldId = "${if (item.isEditable) "prefix.input.id" else "prefix.non.editable.input.id"}.$index"
            // Only editable fields are enabled and take input.
            InputFirstStyleDisplayItem(fieldId, item.titleText, valueText = item.valueText, isEnabled = item.isEditable, isInteractive = item.isEditable)
                .also { items.add(it) }
        }
        listOf(
            listOf<CollectionItem>(
                // spacing
                VerticalSpacingDisplayItem(height = dpToPx(16)),
                // title
                TitleAndSubtitleSecondStyleDisplayItem(titleText = displayItem?.titleText ?: "")
            ),
            items,
            listOf<CollectionItem>(
                // spacing
                VerticalSpacingDisplayItem(height = dpToPx(32))
            )
        ).flatten().also { allItems -> adapter?.insertItems(allItems, 0) }
    }

    /**
     * Looks up editable rows only. parse reads a leading number in the default locale, so 12abc
     * gives 12, while empty or non-numeric text gives -1.
     */
    private fun handleAlarmsValidation(index: Int = 0) = apply {
        (adapter?.itemWith("prefix.input.id.$index") as? InputFirstStyleDisplayItem)?.also { item ->
            val value = try {
                NumberFormat.getInstance().parse(item.valueText)
            } catch (_: Throwable) {
                null
            }?.toFloat() ?: -1f
            onWillValidateZeroNineAlarmAtIndex?.invoke(Triple(this, index, value))
        }
    }

    /**
     * Only ids from listOfControlIds change, so non-editable rows stay non-interactive.
     */
    private fun toggleInteractivity(isInteractive: Boolean) = apply {
        listOfControlIds().forEach { fieldId ->
            (adapter?.itemWith(fieldId) as? InputFirstStyleDisplayItem)?.let {
                it.isInteractive = isInteractive
                adapter?.updateItemWith(fieldId)
            }
        }
    }

    /**
     * Keeps ids starting with prefix.input.id, which leaves out the prefix.non.editable.input.id
     * rows. Returns an empty list when the adapter is missing or empty.
     */
    private fun listOfControlIds() = adapter?.itemCount?.takeIf { itemCount -> itemCount  > 0 }?.let { itemCount ->
        (0 until itemCount).mapNotNull { index ->
            (adapter?.itemAt(index) as? InputFirstStyleDisplayItem)?.id
        }.filter { it.startsWith("prefix.input.id") }
    } ?: listOf()

}
