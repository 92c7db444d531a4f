/*
 * Shows the detail of one past alarm share as a vertical list: the date shared, the recipient, a
 * separator strip, the alarm detail, and then photos and notes if there are any. Callers set the
 * content through chained setters, either before or after the view exists. onViewCreated builds
 * the adapter and layout manager. The first onResume inserts the rows, and each later onResume
 * only rebinds them. The alarm detail, photos and notes are child fragments created the first time
 * their cell binds. The alarm detail's map switches list scrolling off and on through canScroll.
 */
package com.brinovan.accurad.raphael.events

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.AlarmDetailCellDisplayItem
import com.brinovan.accurad.raphael.models.AlarmDetailDisplayItem
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.ShareableNotesCellDisplayItem
import com.brinovan.accurad.raphael.models.ShareableNotesDisplayItem
import com.brinovan.accurad.raphael.models.ShareablePhotosCellDisplayItem
import com.brinovan.accurad.raphael.models.ShareablePhotosDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.dpToPx

/** Fragment used for the Share History Detail screen */
class ShareHistoryDetailFragment : CollectionFragment() {

    companion object {
        /**
         * Use this factory method to create a new instance of ShareHistoryDetailFragment
         * @return A new instance of ShareHistoryDetailFragment
         */
        @JvmStatic
        fun newInstance() = ShareHistoryDetailFragment()
    }

    /**
     * configureItems reads these values when it builds the rows. The three configure callbacks
     * also read the alarm, photo and notes values again on every bind of their cell.
     */
    private var dateTimeText: String = ""
    private var recipientText: String = ""
    private var alarmDetailDisplayItem: AlarmDetailDisplayItem = AlarmDetailDisplayItem()
    private var photosDisplayItems: List<ShareablePhotosDisplayItem> = emptyList()
    private var notesDisplayItem: ShareableNotesDisplayItem = ShareableNotesDisplayItem()

    /**
     * Exists only after onViewCreated. update and configureItems check isAdapterInitialized first,
     * so setters called earlier just store their values.
     */
    private lateinit var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>
    /**
     * Decides whether onResume inserts the rows or only refreshes them. Inserting twice into the
     * same adapter would duplicate every row.
     */
    private var isResumedOnce = false
    /**
     * Each stays null until its cell is first bound. Later binds reuse the stored instance rather
     * than running another replace transaction.
     */
    private var alarmDetailFragment: AlarmDetailFragment? = null
    private var shareablePhotosFragment: ShareablePhotosFragment? = null
    private var shareableNotesFragment: ShareableNotesFragment? = null
    /**
     * Held until the alarm detail fragment is created, then handed to it once and cleared.
     */
    private var mapStyle: String? = null
    /**
     * Read by the layout manager whenever the RecyclerView asks whether it can scroll vertically.
     */
    private var canScroll = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These callbacks run from the adapter's onBindViewHolder, once per bind of the matching
        // cell, so they can run many times.
        this.adapter =
            shareHistoryDetailAdapter(
                onConfigureAlarmDetailFragment = {
                    if (alarmDetailFragment == null) {
                        // Built only on the first bind. While its map reports active,
                        // disableScrolling makes the list refuse vertical scrolling, and
                        // enableScrolling restores it when the map goes inactive.
                        alarmDetailFragment =
                            AlarmDetailFragment()
                                .customTransit(
                                    AnimationUtils.loadAnimation(view.context, R.anim.nothing)
                                )
                                .hideBookmarkButton()
                                .hideReachbackButton()
                                .onMapActive { disableScrolling() }
                                .onMapInactive { enableScrolling() }

                        // A stored style is applied to the new fragment and then set to null, so
                        // later binds do not apply it again.
                        mapStyle?.let { style ->
                            alarmDetailFragment?.mapStyle(style)
                            mapStyle = null
                        }

                        // commit() schedules the transaction rather than running it at once. The
                        // displayItem call below goes to the fragment instance whether or not it
                        // is attached yet.
                        childFragmentManager.beginTransaction().apply {
                            replace(R.id.alarmDetailFragmentContainer, alarmDetailFragment!!)
                            commit()
                        }
                    }

                    alarmDetailFragment?.displayItem(this.alarmDetailDisplayItem)
                },
                onConfigureShareablePhotosFragment = {
                    if (shareablePhotosFragment == null) {
                        // Same pattern as the alarm detail: created once, with hideAddControl and
                        // hideRemoveButtons applied before it is placed in its container.
                        shareablePhotosFragment =
                            ShareablePhotosFragment()
                                .customTransit(
                                    AnimationUtils.loadAnimation(view.context, R.anim.nothing)
                                )
                                .hideAddControl()
                                .hideRemoveButtons()
                        childFragmentManager.beginTransaction().apply {
                            replace(
                                R.id.shareablePhotosFragmentContainer,
                                shareablePhotosFragment!!
                            )
                            commit()
                        }
                    }

                    shareablePhotosFragment?.displayItems(photosDisplayItems)
                },
                onConfigureShareableNotesFragment = {
                    if (shareableNotesFragment == null) {
                        // Same create-once pattern, with hideEditControl and
                        // removeContentBackground applied before the replace.
                        shareableNotesFragment =
                            ShareableNotesFragment()
                                .customTransit(
                                    AnimationUtils.loadAnimation(view.context, R.anim.nothing)
                                )
                                .hideEditControl()
                                .removeContentBackground()
                        childFragmentManager.beginTransaction().apply {
                            replace(
                                R.id.shareableNotesFragmentContainer,
                                shareableNotesFragment!!
                            )
                            commit()
                        }
                    }

                    shareableNotesFragment?.displayItem(notesDisplayItem)
                }
            )

        // The adapter is new and empty at this point, so resetting isResumedOnce below lets the
        // next onResume fill it.
        this.recyclerView.adapter = adapter
        // A new adapter starts empty, so the next onResume inserts the items into it again.
        isResumedOnce = false
        // Without an item animator, the row inserts and notifyDataSetChanged rebinds happen
        // without animation.
        this.recyclerView.itemAnimator = null
        // canScrollVertically is asked on every scroll attempt, so changing canScroll takes effect
        // at once without reassigning the layout manager.
        this.recyclerView.layoutManager =
            object : LinearLayoutManager(view.context) {
                override fun canScrollVertically(): Boolean {
                    return canScroll
                }
            }
    }

    override fun onResume() {
        super.onResume()

        // Later resumes call notifyDataSetChanged. Rebinding the cells re-runs the callbacks,
        // which push the current alarm, photo and notes values into the child fragments.
        if (isResumedOnce) {
            update()
        } else {
            isResumedOnce = true
            configureItems()
        }
    }

    /**
     * Sets the date and time that the original alarm was shared on.
     *
     * @param text Date and time of share.
     *
     * @return Instance of Share History Detail Fragment.
     */
    fun dateTime(text: String): ShareHistoryDetailFragment {
        // Before onViewCreated, update returns without doing anything. The text only reaches the
        // screen when configureItems builds its title and subtitle row.
        this.dateTimeText = text
        return update()
    }

    /**
     * Sets the name of the recipient of the original alarm share.
     *
     * @param text Recipient name.
     *
     * @return Instance of Share History Detail Fragment.
     */
    fun recipient(text: String): ShareHistoryDetailFragment {
        this.recipientText = text
        return update()
    }

    /**
     * Sets the alarm detail for the original alarm share.
     *
     * @param displayItem Shared alarm detail.
     *
     * @return Instance of Share History Detail Fragment.
     */
    fun alarmDetail(displayItem: AlarmDetailDisplayItem): ShareHistoryDetailFragment {
        // Unlike dateTime and recipient, this does not call update. The value is picked up the
        // next time the alarm cell binds.
        this.alarmDetailDisplayItem = displayItem
        return this
    }

    /**
     * Sets the photos for the original alarm share.
     *
     * @param displayItems List of shared photos.
     *
     * @return Instance of Share History Detail Fragment.
     */
    fun photos(displayItems: List<ShareablePhotosDisplayItem>): ShareHistoryDetailFragment {
        this.photosDisplayItems = displayItems
        return this
    }

    /**
     * Sets the notes for the original alarm share.
     *
     * @param displayItem Shared notes.
     *
     * @return Instance of Share History Detail Fragment.
     */
    fun notes(displayItem: ShareableNotesDisplayItem): ShareHistoryDetailFragment {
        this.notesDisplayItem = displayItem
        return this
    }

    /**
     * Sets the map style to be used when displaying the alarm on the map.
     *
     * @param value The map style.
     *
     * @return Instance of Share History Detail Fragment.
     *
     * @see AlarmDetailFragment.mapStyle
     */
    fun mapStyle(value: String): ShareHistoryDetailFragment {
        // The value is only handed over when the alarm detail fragment is first created inside
        // onConfigureAlarmDetailFragment.
        this.mapStyle = value
        return this
    }

    /**
     * Does nothing until the adapter exists. After that, it rebinds every visible row.
     */
    private fun update(): ShareHistoryDetailFragment {
        if (!isAdapterInitialized()) {
            return this
        }

        adapter.notifyDataSetChanged()
        return this
    }

    /**
     * Builds the rows in display order and inserts them into the adapter. For example, with two
     * photos and empty notes, the 8 fixed rows, 2 photo rows and the bottom spacing give 11 rows.
     * With notes as well, the list has 13 rows.
     */
    private fun configureItems(): ShareHistoryDetailFragment {
        if (!isAdapterInitialized()) {
            return this
        }

        // The gaps are given in dp and converted to pixels with dpToPx before they are stored on
        // the spacing rows.
        val topSpacing = dpToPx(14)
        val separatorSpacing = dpToPx(28)
        val missionSpacing = dpToPx(30)
        val secondSeparatorSpacing = dpToPx(28)
        val mapSpacing = dpToPx(29)
        val bottomSpacing = dpToPx(21)

        val configuredItems =
            mutableListOf<CollectionItem>().apply {
                addAll(
                    listOf(
                        VerticalSpacingDisplayItem(height = topSpacing),
                        TitleAndSubtitleDisplayItem(
                            titleText = this@ShareHistoryDetailFragment.getString(
                                R.string.date_shared
                            ),
                            subtitleText = dateTimeText
                        ),
                        VerticalSpacingDisplayItem(height = separatorSpacing),
                        TitleAndSubtitleDisplayItem(
                            titleText = this@ShareHistoryDetailFragment.getString(
                                R.string.recipient
                            ),
                            subtitleText = recipientText
                        ),
                        VerticalSpacingDisplayItem(height = missionSpacing),
                        HorizontalStripDisplayItem(),
                        VerticalSpacingDisplayItem(height = secondSeparatorSpacing),
                        AlarmDetailCellDisplayItem(
                            item = alarmDetailDisplayItem
                        )
                    )
                )

                // The photos section is only added when there is at least one photo. Its id embeds
                // the alarm id, so an alarm id of 42 gives "shared-photos-for-alarm-42".
                if (photosDisplayItems.isNotEmpty()) {
                    addAll(
                        listOf(
                            VerticalSpacingDisplayItem(height = mapSpacing),
                            ShareablePhotosCellDisplayItem(
                                id = "shared-photos-for-alarm-${alarmDetailDisplayItem.id}",
                                items = photosDisplayItems
                            )
                        )
                    )
                }

                // The notes section is only added when contentText is non-empty. It uses the same
                // mapSpacing gap above it as the photos section.
                if (notesDisplayItem.contentText.isNotEmpty()) {
                    addAll(
                        listOf(
                            VerticalSpacingDisplayItem(height = mapSpacing),
                            ShareableNotesCellDisplayItem(item = notesDisplayItem)
                        )
                    )
                }

                add(VerticalSpacingDisplayItem(height = bottomSpacing))
            }

        // The rows are inserted at index 0 of an adapter that starts empty, so afterwards they are
        // the whole list.
        adapter.insertItems(configuredItems, 0)

        return this
    }

    /**
     * Passed to the alarm detail fragment's onMapInactive, and it clears the block set by
     * disableScrolling.
     */
    internal fun enableScrolling(): ShareHistoryDetailFragment {
        this.canScroll = true
        return this
    }

    /**
     * Passed to onMapActive. While canScroll is false, the layout manager reports that it cannot
     * scroll vertically.
     */
    internal fun disableScrolling(): ShareHistoryDetailFragment {
        this.canScroll = false
        return this
    }

    private fun isAdapterInitialized(): Boolean {
        // A lateinit property throws if it is read before being assigned, so every path that
        // touches the adapter checks this first.
        return this::adapter.isInitialized
    }
}
