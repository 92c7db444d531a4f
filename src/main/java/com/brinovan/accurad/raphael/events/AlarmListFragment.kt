/*
 * Shows alarm cells grouped into sections inside one flat RecyclerView list. sectionInfo keeps the
 * row count of each section, and the helpers turn a (section, row) pair into a flat adapter index.
 * Calls to insert made while the fragment is not resumed are queued and then replayed in onResume.
 * Each insertion also restyles the new items and the item next to them, so every section draws as
 * one group with a rounded top and a rounded bottom. When a cell is selected, the adapter's String
 * is passed on to the onWillViewDetail callback.
 */
package com.brinovan.accurad.raphael.events

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.dpToPx

class AlarmListFragment : CollectionFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = AlarmListFragment()
    }

    /**
     * Receives this fragment together with the String that the adapter reports for the selected
     * item.
     */
    private var onWillViewDetail: ((Pair<AlarmListFragment, String>) -> Unit)? = null
    /**
     * Holds pending insertions as (section, row, items). The section and row are worked out when
     * the insertion is queued and used as they are when it is replayed.
     */
    private val listOfItemsToBeAppended = mutableListOf<Triple<Int, Int, List<AlarmListCellItem>>>()
    private val sectionInfo = mutableMapOf<Int, Int>() // Section Index to Number of items

    private lateinit var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManager(view.context)
        adapter = alarmListFragmentAdapter(). onSelectItem {
            onWillViewDetail?.invoke(Pair(this, it))
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        // With no item animator, inserted items and the restyled neighbouring cells appear at
        // once, without animations.
        recyclerView.itemAnimator = null
    }

    // Operations

    override fun onResume() {
        super.onResume()
        // Replays pending insertions in the order they were queued, because each queued row was
        // computed as if the earlier ones were already in place.
        for (toBeAppended in listOfItemsToBeAppended) {
            updateAdapterForInsertion(toBeAppended.third ,toBeAppended.first, toBeAppended.second)
        }
        // Empties the queue so that a later resume does not insert the same items again.
        listOfItemsToBeAppended.removeAll { true }
    }

    /**
     * The default -1 is out of range, so it appends. For example, with sections {0:3},
     * insert(items) goes to the new section 1 at row 0.
     */
    fun insert(items: List<AlarmListCellItem>, section: Int = -1, row: Int = -1): AlarmListFragment {
        // Determine if we need to plan for a future insertion
        if (!isResumed) {
            // While not resumed, sections are counted from sectionInfo plus the queue,
            // because queued items are not in sectionInfo yet.
            val currentNumberOfSections = (sectionInfo.keys + listOfItemsToBeAppended.map { it.first }).toSet().size
            // Counts sections that are already shown plus sections that are only queued. For
            // example, sectionInfo {0:3} and a queued section 1 give 2, so a section of -1 becomes
            // 2.
            val sectionToUse = if (isValid(section, currentNumberOfSections)) section else currentNumberOfSections
            // Adds the rows of queued items for this section, so that several queued appends stack
            // in order: rows 0, then 2, and so on.
            val currentNumberOfRows = numberOfRowsIn(sectionToUse) + listOfItemsToBeAppended.filter { it.first == sectionToUse }.sumOf { it.third.count() }
            val rowToUse = if (isValid(row, currentNumberOfRows)) row else currentNumberOfRows
            listOfItemsToBeAppended.add(Triple(sectionToUse, rowToUse, items))
            return this
        } else {
            val currentNumberOfSections = numberOfSections()
            val sectionToUse = if (isValid(section, currentNumberOfSections)) section else currentNumberOfSections
            val currentNumberOfRows = numberOfRowsIn(sectionToUse)
            val rowToUse = if (isValid(row, currentNumberOfRows)) row else currentNumberOfRows
            return updateAdapterForInsertion(items, sectionToUse, rowToUse)
        }
    }

    fun onWillViewDetail(callback: (Pair<AlarmListFragment,String>) -> Unit): AlarmListFragment {
        onWillViewDetail = callback
        return this
    }

    // Helpers

    private fun numberOfRowsIn(section: Int): Int {
        return sectionInfo[section] ?: 0
    }

    private fun numberOfSections(): Int {
        return sectionInfo.count()
    }

    /**
     * This is a half-open range, so an offset equal to max counts as invalid and falls back to
     * appending at the end.
     */
    private fun isValid(offset: Int, max: Int): Boolean {
        return offset in 0 until max
    }

    private fun updateSectionInfo(items: List<AlarmListCellItem>, section: Int): AlarmListFragment {
        sectionInfo[section] = numberOfRowsIn(section) + items.count()
        return this
    }

    private fun numberOfItemsUntil(section: Int): Int {
        // Sums sections 0 through section. For section -1 the range is empty and the sum is 0. For
        // example, {0:3, 1:2} gives 5 for section 1.
        return ((0..section).map { sectionInfo[it] ?: 0 }).sum()
    }

    private fun updateAdapterForInsertion(items: List<AlarmListCellItem>, section: Int, row: Int): AlarmListFragment {
        // Capture old state of the items bordering the insertion point
        val lastIndexOfPreviousSection = numberOfItemsUntil(section - 1)
        val lastIndexOfSection = numberOfItemsUntil(section) - 1

        // Update the bordering item to be part of a group next to another
        if (row == 0) {
            // The current first row now sits below the new items, so it takes the middle styling
            // with no top margins.
            val lastIndexOfPreviousSectionUnit = adapter.itemAt(lastIndexOfPreviousSection) as? AlarmListCellItem
            lastIndexOfPreviousSectionUnit?.apply {
                leftSubviewBackgroundViewImageResource = R.drawable.left_right_only
                leftSubviewTopMargin = 0
                rightSubviewTopMargin = 0
            }
            adapter.updateItemAt(lastIndexOfPreviousSection)
        } else if (row >= numberOfRowsIn(section)) {
            // When appending, the old last row loses its rounded bottom. If it was the only row,
            // it keeps its rounded top and its 8dp top margins.
            val lastIndexOfPreviousSectionUnit = adapter.itemAt(lastIndexOfSection) as? AlarmListCellItem
            lastIndexOfPreviousSectionUnit?.apply {
                leftSubviewBackgroundViewImageResource = if (numberOfRowsIn(section) == 1) R.drawable.rounded_top_only else R.drawable.left_right_only
                leftSubviewTopMargin = if (numberOfRowsIn(section) == 1) dpToPx(8) else 0
                rightSubviewTopMargin = if (numberOfRowsIn(section) == 1) dpToPx(8) else 0
                leftSubviewBottomMargin = 0
            }
            adapter.updateItemAt(lastIndexOfSection)
        }

        // Update metadata
        updateSectionInfo(items, section)
        val adjustedNumberOfItems = numberOfRowsIn(section)
        val adjustedRow = if (row < adjustedNumberOfItems) row else 0
        // For example, with {0:3, 1:2} and 2 items inserted at section 1, row 2, this gives 3 + 2
        // = 5.
        val toInsertAt = numberOfItemsUntil(section - 1) + adjustedRow

        // Adjust items for list
        val adjustedItemsToInsert = mutableListOf<AlarmListCellItem>()
        items.onEachIndexed { adjustedIndex, it ->
            val newIndex = adjustedIndex + row
            // newIndex is the item's final row within the section. If an item is both the first
            // and the last row, the top rounding takes priority.
            it.leftSubviewBackgroundViewImageResource = if (newIndex == 0) {
                R.drawable.rounded_top_only
            } else if (newIndex == (adjustedNumberOfItems - 1)) {
                R.drawable.rounded_bottom_only
            } else {
                R.drawable.left_right_only
            }
            it.leftSubviewTopMargin = if (newIndex == 0) { dpToPx(8) } else { 0 }
            // For example, 2 items appended to a section of 3 get rows 3 and 4 out of 5. Only row
            // 4 gets the 8dp bottom margin.
            it.leftSubviewBottomMargin = if (newIndex == (adjustedNumberOfItems - 1)) { dpToPx(8) } else { 0 }
            it.rightSubviewTopMargin = if (newIndex == 0) { dpToPx(8) } else { 0 }
            adjustedItemsToInsert.add(it)
        }
        // Inserts the items as one block at their flat position.
        adapter.insertItems(adjustedItemsToInsert, toInsertAt)

        return this
    }
}
