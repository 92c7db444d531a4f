/*
 * Shows the header of an event detail screen. It hosts child fragments for the alarm detail,
 * shareable photos and shareable notes, plus documentation and share buttons. The host configures
 * it through chained setters that store callbacks and data, and the current displayItem is pushed
 * into the children and drives which containers and buttons are visible. Views are bound in
 * onViewCreated, and click listeners and child callbacks are wired in onStart. Child contents are
 * refreshed in onResume, and a loading-view request made before the views exist is held until
 * then. Button clicks read displayItem when they happen and hand photo paths, notes text or the
 * alarm id to the registered callbacks.
 */
package com.brinovan.accurad.raphael.events

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.EventDetailTopMostHeaderDisplayItem
import com.brinovan.accurad.raphael.models.ShareablePhotosDisplayItem
import com.brinovan.accurad.raphael.models.hasNotes
import com.brinovan.accurad.raphael.models.hasPhotos
import com.brinovan.accurad.raphael.shared.ClickDelay

/**
 * Every public setter returns this, so the host can write
 * newInstance().displayItem(item).onWillSelectPhotos { ... } as one chain; callbacks may be set
 * before the view exists because they are read only when clicks or child events happen.
 */
class EventDetailTopMostHeaderFragment : Fragment() {

    /**
     * All views below are bound in onViewCreated; only the loading-view methods check
     * isInitialized, so updateNotes and addPhotos, which call updateViewVisibility unguarded, need
     * the view to exist first.
     */
    private lateinit var shareablePhotosContainer: ViewGroup
    private lateinit var shareableNotesContainer: ViewGroup
    private lateinit var docuControlsView: ViewGroup
    private lateinit var shareControlsView: ViewGroup
    private lateinit var photosButton: Button
    private lateinit var notesButton: Button
    private lateinit var alarmShareButton: Button
    private lateinit var nativeShareButton: Button
    private lateinit var radResponderShareButton: Button
    private lateinit var radResponderShareLoadingView: ProgressBar
    private lateinit var nativeSharingLoadingView: ProgressBar
    private lateinit var docuControlsSeparatorView: View
    private lateinit var loadingView: ProgressBar
    /**
     * Null means no pending loading request. The next onResume applies the value that was stored
     * while the view did not exist, then clears it.
     */
    private var shouldShowLoadingView: Boolean? = null
    private var isResumedOnce: Boolean = false

    /**
     * One instance wraps all five button listeners set in onStart; the child-fragment callbacks
     * wired in configureFragmentCallbacks do not go through it.
     */
    private val clickDelay: ClickDelay = ClickDelay()

    /**
     * Starts as a default item so listeners and updateViewVisibility can read alarm, photos and
     * notes before the host supplies one; its photos list and notes text are changed in place by
     * addPhotos, removeAllPhotos, updateNotes and the child's removal callback.
     */
    private var displayItem: EventDetailTopMostHeaderDisplayItem =
            EventDetailTopMostHeaderDisplayItem()

    /**
     * Each host callback is nullable and invoked with ?. or let, so an event with no registered
     * handler does nothing.
     */
    private var onMapActive: (() -> Unit)? = null
    private var onMapInactive: (() -> Unit)? = null
    private var onWillCreateNotes: ((EventDetailTopMostHeaderFragment) -> Unit)? = null
    private var onWillEditNotes: ((Pair<EventDetailTopMostHeaderFragment, String?>) -> Unit)? =
            null
    private var onWillSelectPhotos: ((Pair<EventDetailTopMostHeaderFragment, List<String>>) -> Unit)? =
            null
    private var onRemovedPhoto: ((String) -> Unit)? = null
    private var onWillShareToReachback: (
            (Triple<EventDetailTopMostHeaderFragment, List<String>, String?>) -> Unit
    )? = null
    private var onWillNativeShare: (
            (Triple<EventDetailTopMostHeaderFragment, List<String>, String?>) -> Unit
    )? = null
    private var onWillShareToRadResponder: (
            (Pair<EventDetailTopMostHeaderFragment, String>) -> Unit
    )? = null

    /**
     * Held only until configureFragmentCallbacks forwards them to the alarm detail child, then set
     * back to null; a value set after onStart waits for the next onStart.
     */
    private var mapStyle: String? = null
    private var fallbackLocation: Location? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_event_detail_top_most_header, container, false)

    /**
     * The separator and the photos and notes buttons are searched inside docuControlsView, and the
     * share buttons and spinners inside shareControlsView, so those ids are looked up only within
     * those subtrees.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        shareablePhotosContainer =
                view.findViewById(R.id.eventDetailTopMostHeaderShareablePhotosContainer)
        shareableNotesContainer =
                view.findViewById(R.id.eventDetailTopMostHeaderShareableNotesContainer)
        docuControlsView =
                view.findViewById(R.id.eventDetailTopMostHeaderDocuControls)
        shareControlsView =
                view.findViewById(R.id.eventDetailTopMostHeaderShareControls)
        docuControlsSeparatorView =
                docuControlsView.findViewById(R.id.documentationControlsSeparatorView)
        photosButton =
                docuControlsView.findViewById(R.id.documentationControlsPhotosButton)
        notesButton =
                docuControlsView.findViewById(R.id.documentationControlsNotesButton)
        alarmShareButton =
                shareControlsView.findViewById(R.id.shareControlsAlarmSharingButton)
        nativeShareButton =
                shareControlsView.findViewById(R.id.shareControlsNativeSharingButton)
        radResponderShareButton =
                shareControlsView.findViewById(R.id.shareControlsRadResponderSharingButton)
        radResponderShareLoadingView =
                shareControlsView.findViewById(R.id.shareControlsRadResponderSharingLoadingView)
        nativeSharingLoadingView =
                shareControlsView.findViewById(R.id.shareControlsNativeSharingLoadingView)
        loadingView =
                view.findViewById(R.id.eventDetailTopMostHeaderLoadingView)
    }

    /**
     * Listeners are set again on every start; each builds its payload at click time, so it sends
     * the photo paths and notes text current at that moment.
     */
    override fun onStart() {
        super.onStart()

        photosButton.setOnClickListener {
            clickDelay.perform {
                onWillSelectPhotos?.invoke(
                        Pair(this, displayItem.photos.map { it.path })
                )
            }
        }

        notesButton.setOnClickListener {
            clickDelay.perform {
                onWillCreateNotes?.invoke(this)
            }
        }

        // Reachback and native sharing send the same Triple: this fragment, the path of every
        // photo in list order, and the notes text, which may be null.
        alarmShareButton.setOnClickListener {
            clickDelay.perform {
                onWillShareToReachback?.invoke(
                        Triple(this, displayItem.photos.map { it.path }, displayItem.notes.contentText)
                )
            }
        }

        nativeShareButton.setOnClickListener {
            clickDelay.perform {
                onWillNativeShare?.invoke(
                        Triple(this, displayItem.photos.map { it.path }, displayItem.notes.contentText)
                )
            }
        }

        // Only the alarm id is sent here; photos and notes are not part of this payload.
        radResponderShareButton.setOnClickListener {
            clickDelay.perform {
                onWillShareToRadResponder?.invoke(
                        Pair(this, displayItem.alarm.id)
                )
            }
        }

        // Children are found through childFragmentManager; any child not found at this point gets
        // no callbacks for this start.
        configureFragmentCallbacks()
    }

    /**
     * displayItem skips child updates while not resumed, so the whole item is pushed again here
     * before visibility is recomputed.
     */
    override fun onResume() {
        super.onResume()

        updateItemsOfFragments()
        updateViewVisibility()

        // For example, hideLoadingView called before onViewCreated stored false, so the spinner
        // becomes GONE now; clearing the value afterwards keeps a later resume from overriding
        // direct show or hide calls.
        shouldShowLoadingView?.let { shouldShow -> loadingView.visibility = if (shouldShow) View.VISIBLE else View.GONE }
        shouldShowLoadingView = null
    }

    /**
     * Every transition, entering or exiting, gets R.anim.nothing, whatever nextAnim holds.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? =
            AnimationUtils.loadAnimation(context, R.anim.nothing)

    /**
     * Always stores the item; the children and visibility are refreshed right away only when
     * resumed, otherwise onResume does it.
     */
    fun displayItem(item: EventDetailTopMostHeaderDisplayItem): EventDetailTopMostHeaderFragment {
        displayItem = item
        return if (isResumed) {
            updateItemsOfFragments().updateViewVisibility()
        } else {
            this
        }
    }

    fun onMapActive(callback: () -> Unit): EventDetailTopMostHeaderFragment {
        onMapActive = callback

        return this
    }

    fun onMapInactive(callback: () -> Unit): EventDetailTopMostHeaderFragment {
        onMapInactive = callback

        return this
    }

    /**
     * Writes the text into the current notes item rather than replacing it, then refreshes only
     * the notes child and visibility; unlike displayItem it does not check isResumed.
     */
    fun updateNotes(contentText: String): EventDetailTopMostHeaderFragment {
        displayItem.notes.contentText = contentText

        return updateItemOfNotesFragment().updateViewVisibility()
    }

    /**
     * addAll keeps duplicates: two existing photos plus three new ones give five items sent to the
     * photos child.
     */
    fun addPhotos(list: List<ShareablePhotosDisplayItem>): EventDetailTopMostHeaderFragment {
        displayItem.photos.addAll(list)
        return updateItemOfPhotosFragment().updateViewVisibility()
    }

    /**
     * When the fragment is not added, the list is left untouched; otherwise removeAll { true }
     * empties it before the child and visibility are refreshed.
     */
    fun removeAllPhotos(): EventDetailTopMostHeaderFragment {
        if (!isAdded) return this

        displayItem.photos.removeAll { true }
        return updateItemOfPhotosFragment().updateViewVisibility()
    }

    /**
     * The button is made unclickable only while the spinner shows; before onViewCreated both calls
     * do nothing, and the button check sits inside the spinner check.
     */
    fun showRadResponseShareLoadingView(): EventDetailTopMostHeaderFragment {
        if (::radResponderShareLoadingView.isInitialized) {
            radResponderShareLoadingView.visibility = VISIBLE
            if (::radResponderShareButton.isInitialized) {
                radResponderShareButton.isClickable = false
            }
        }

        return this
    }

    fun hideRadResponseShareLoadingView(): EventDetailTopMostHeaderFragment {
        if (::radResponderShareLoadingView.isInitialized) {
            radResponderShareLoadingView.visibility = GONE
            if (::radResponderShareButton.isInitialized) {
                radResponderShareButton.isClickable = true
            }
        }
        return this
    }

    /**
     * Same pattern as the RadResponder pair, applied to the native share spinner and button.
     */
    fun showNativeSharingLoadingView(): EventDetailTopMostHeaderFragment {
        if (::nativeSharingLoadingView.isInitialized) {
            nativeSharingLoadingView.visibility = VISIBLE
            if (::nativeShareButton.isInitialized) {
                nativeShareButton.isClickable = false
            }
        }

        return this
    }

    fun hideNativeSharingLoadingView(): EventDetailTopMostHeaderFragment {
        if (::nativeSharingLoadingView.isInitialized) {
            nativeSharingLoadingView.visibility = GONE
            if (::nativeShareButton.isInitialized) {
                nativeShareButton.isClickable = true
            }
        }

        return this
    }

    fun onWillSelectPhotos(
            callback: (Pair<EventDetailTopMostHeaderFragment, List<String>>) -> Unit
    ): EventDetailTopMostHeaderFragment {
        onWillSelectPhotos = callback
        return this
    }

    fun onWillCreateNotes(
            callback: (EventDetailTopMostHeaderFragment) -> Unit
    ): EventDetailTopMostHeaderFragment {
        onWillCreateNotes = callback
        return this
    }

    fun onWillEditNotes(
            callback: (Pair<EventDetailTopMostHeaderFragment, String?>) -> Unit
    ): EventDetailTopMostHeaderFragment {
        onWillEditNotes = callback
        return this
    }

    // Before the view exists the request is remembered and applied in onResume.
    fun showLoadingView(): EventDetailTopMostHeaderFragment =
            if (isLoadingViewInitialized()) {
                loadingView.visibility = VISIBLE
                this
            } else {
                shouldShowLoadingView = true
                this
            }

    /**
     * Stores false when the view is missing, so of several calls before onResume only the last
     * show or hide takes effect.
     */
    fun hideLoadingView(): EventDetailTopMostHeaderFragment =
            if (isLoadingViewInitialized()) {
                loadingView.visibility = GONE
                this
            } else {
                shouldShowLoadingView = false
                this
            }

    fun onWillShareToReachback(
            callback: (Triple<EventDetailTopMostHeaderFragment, List<String>, String?>) -> Unit
    ): EventDetailTopMostHeaderFragment {
        onWillShareToReachback = callback
        return this
    }

    fun onWillNativeShare(
            callback: (Triple<EventDetailTopMostHeaderFragment, List<String>, String?>) -> Unit
    ): EventDetailTopMostHeaderFragment {
        onWillNativeShare = callback
        return this
    }

    fun onWillShareToRadResponder(
            callback: (Pair<EventDetailTopMostHeaderFragment, String>) -> Unit
    ): EventDetailTopMostHeaderFragment {
        onWillShareToRadResponder = callback
        return this
    }

    fun onRemovedPhoto(
            callback: (String) -> Unit
    ): EventDetailTopMostHeaderFragment {
        onRemovedPhoto = callback
        return this
    }

    fun mapStyle(value: String): EventDetailTopMostHeaderFragment {
        mapStyle = value
        return this
    }

    /**
     * Passing null clears a pending location, so nothing is forwarded to the alarm detail child at
     * the next onStart.
     */
    fun fallbackLocation(value: Location?): EventDetailTopMostHeaderFragment {
        fallbackLocation = value
        return this
    }

    private fun isLoadingViewInitialized(): Boolean =
            ::loadingView.isInitialized

    /**
     * The as? cast yields null when no fragment with that id exists or it has another type, so
     * every caller's ?.let skips silently.
     */
    private fun alarmDetailFragment(): AlarmDetailFragment? =
            childFragmentManager.findFragmentById(R.id.eventDetailTopMostHeaderAlarmDetailFragment) as? AlarmDetailFragment

    private fun photosFragment(): ShareablePhotosFragment? =
            childFragmentManager.findFragmentById(R.id.eventDetailTopMostHeaderShareablePhotosFragment) as? ShareablePhotosFragment

    private fun notesFragment(): ShareableNotesFragment? =
            childFragmentManager.findFragmentById(R.id.eventDetailTopMostHeaderShareableNotesFragment) as? ShareableNotesFragment

    /**
     * Example with notes but no photos: photos container GONE, notes container VISIBLE,
     * documentation controls VISIBLE, separator GONE, notes button GONE, photos button VISIBLE.
     * With both, the whole documentation controls view is GONE; with neither, both buttons and the
     * separator show.
     */
    private fun updateViewVisibility(): EventDetailTopMostHeaderFragment {
        shareablePhotosContainer.visibility = if (displayItem.hasPhotos()) VISIBLE else GONE
        shareableNotesContainer.visibility = if (displayItem.hasNotes()) VISIBLE else GONE

        docuControlsView.visibility = when {
            displayItem.hasNotes() && displayItem.hasPhotos() -> GONE
            else -> VISIBLE
        }

        docuControlsSeparatorView.visibility = when {
            displayItem.hasNotes() || displayItem.hasPhotos() -> GONE
            else -> VISIBLE
        }

        notesButton.visibility = when {
            displayItem.hasNotes() -> GONE
            else -> VISIBLE
        }

        photosButton.visibility = when {
            displayItem.hasPhotos() -> GONE
            else -> VISIBLE
        }

        return this
    }

    /**
     * The map callbacks read onMapActive and onMapInactive only when they fire, so a handler
     * registered after onStart is still used.
     */
    private fun configureFragmentCallbacks(): EventDetailTopMostHeaderFragment {
        alarmDetailFragment()?.let { fragment ->
            mapStyle?.let { style ->
                fragment.mapStyle(style)
                mapStyle = null
            }

            fallbackLocation?.let { location ->
                fragment.fallbackLocation(location)
                fallbackLocation = null
            }

            fragment
                    .onMapActive {
                        onMapActive?.let { execute -> execute() }
                    }
                    .onMapInactive {
                        onMapInactive?.let { execute -> execute() }
                    }
        }

        photosFragment()?.let { fragment ->
            fragment.onWillAddMore {
                onWillSelectPhotos?.invoke(
                        Pair(this, displayItem.photos.map(ShareablePhotosDisplayItem::path))
                )
            }.onRemovedPhoto { id ->
                displayItem.photos.removeAll { item -> item.id == id }

                onRemovedPhoto?.invoke(id)

                updateViewVisibility()
            }
        }

        notesFragment()?.let { fragment ->
            fragment.onWillEdit {
                onWillEditNotes?.invoke(
                        Pair(this, displayItem.notes.contentText)
                )
            }
        }

        return this
    }

    /**
     * Pushes alarm, then photos, then notes; each step skips a child that is not found.
     */
    private fun updateItemsOfFragments(): EventDetailTopMostHeaderFragment =
            updateItemOfAlarmDetailFragment()
                    .updateItemOfPhotosFragment()
                    .updateItemOfNotesFragment()

    private fun updateItemOfAlarmDetailFragment(): EventDetailTopMostHeaderFragment {
        alarmDetailFragment()?.let { fragment ->
            fragment.displayItem(displayItem.alarm)
        }

        return this
    }

    private fun updateItemOfPhotosFragment(): EventDetailTopMostHeaderFragment {
        photosFragment()?.let { fragment ->
            fragment.displayItems(displayItem.photos)
        }

        return this
    }

    private fun updateItemOfNotesFragment(): EventDetailTopMostHeaderFragment {
        notesFragment()?.let { fragment ->
            fragment.displayItem(displayItem.notes)
        }

        return this
    }

    companion object {
        /**
         * Takes no arguments bundle; all configuration comes through the chained setters and lives
         * only in this instance's fields.
         */
        @JvmStatic
        fun newInstance(): EventDetailTopMostHeaderFragment = EventDetailTopMostHeaderFragment()
    }
}
