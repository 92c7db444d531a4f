/*
 * Hosts a share history list fragment and adds a header row to it whose child fragment shows
 * notes, photos, a map, loading states and share actions. Callers configure it with chained
 * setters that store callbacks and values; data pushed before the fragment is resumed, or before
 * the header exists, is held in fields and applied later. onStart wires the list's callbacks and
 * asks the list to add the header row. When the list builds that row, the header fragment is
 * created and its events are forwarded to the callbacks stored here; the row's second callback
 * then applies any pending header item and loading request. onResume flushes pending share history
 * items, then fires onLoaded and onResumed.
 */
package com.brinovan.accurad.raphael.events

import android.content.BroadcastReceiver
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.EventDetailTopMostHeaderDisplayItem
import com.brinovan.accurad.raphael.models.ShareHistoryDisplayItem
import com.brinovan.accurad.raphael.models.ShareablePhotosDisplayItem

/**
 * Every public configuration method returns this fragment, so calls can be chained; most of them
 * only store a value or callback.
 */
class EventDetailFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance() = EventDetailFragment()
    }

    private var isResumedOnce = false
    /**
     * Null means no pending request; true or false records a show or hide asked for before the
     * header fragment existed, applied and reset to null once the header row is bound.
     */
    private var shouldShowLoadingView: Boolean? = null
    private var onLoaded: ((EventDetailFragment) -> Unit)? = null
    private var onResumed: ((EventDetailFragment) -> Unit)? = null
    private var onPaused: ((EventDetailFragment) -> Unit)? = null
    private var onViewWillDestroy: ((EventDetailFragment) -> Unit)? = null
    /**
     * Receivers handed in by callers; the fragment only holds them and empties the list in
     * onDestroyView.
     */
    private val observers: MutableList<BroadcastReceiver> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_event_detail, container, false)

    override fun onStart() {
        super.onStart()
        // Callbacks are wired before the header row is added; the row is requested again only
        // while topMostHeaderFragment is still null.
        configureCallbacksOfShareHistoryFragment().addTopMostHeaderOfShareHistoryFragment()
    }

    override fun onResume() {
        super.onResume()
        // Items received while not resumed are applied once and then cleared, so a later resume
        // does not push the same list again.
        shareHistoryDisplayItems?.also {
            updateShareHistoryDisplayItemsWith(it)
            shareHistoryDisplayItems = null
        }
        // onLoaded runs on every resume, not only the first.
        onLoaded?.invoke(this)
        onResumed?.invoke(this)
    }

    override fun onPause() {
        super.onPause()
        onPaused?.invoke(this)
    }

    override fun onDestroyView() {
        // The callback runs before observers are cleared, so it can still read keptObservers(),
        // and before super tears down the view.
        onViewWillDestroy?.invoke(this)
        observers.clear()
        super.onDestroyView()
    }

    fun showRadResponderShareLoadingView(): EventDetailFragment {
        // The call is skipped while the fragment is not attached with a context; unlike
        // showLoadingView, a skipped request is not remembered for later.
        when {
            !isAdded -> return this
            isDetached -> return this
            isRemoving -> return this
            context == null -> return this
        }
        // If the header row has not been built yet, nothing happens.
        topMostHeaderFragment?.showRadResponseShareLoadingView()

        return this
    }

    fun hideRadResponderShareLoadingView(): EventDetailFragment {
        when {
            !isAdded -> return this
            isDetached -> return this
            isRemoving -> return this
            context == null -> return this
        }
        topMostHeaderFragment?.hideRadResponseShareLoadingView()

        return this
    }

    fun showNativeShareLoadingView(): EventDetailFragment {
        when {
            !isAdded -> return this
            isDetached -> return this
            isRemoving -> return this
            context == null -> return this
        }
        topMostHeaderFragment?.showNativeSharingLoadingView()

        return this
    }

    fun hideNativeShareLoadingView(): EventDetailFragment {
        when {
            !isAdded -> return this
            isDetached -> return this
            isRemoving -> return this
            context == null -> return this
        }
        topMostHeaderFragment?.hideNativeSharingLoadingView()

        return this
    }

    fun keepObserver(value: BroadcastReceiver): EventDetailFragment =
        apply {
            observers.add(value)
        }
    /**
     * Returns a copy, so callers cannot add to or remove from the kept list through it.
     */
    fun keptObservers(): List<BroadcastReceiver> = observers.toList()

    fun onResumed(callback: (EventDetailFragment) -> Unit): EventDetailFragment =
        apply {
            onResumed = callback
        }

    fun onPaused(callback: (EventDetailFragment) -> Unit): EventDetailFragment =
        apply {
            onPaused = callback
        }

    private var shareHistoryDisplayItems: List<ShareHistoryDisplayItem>? = null
    /**
     * When resumed, the list goes straight to the share history fragment; otherwise only the
     * latest list is kept and applied in onResume.
     */
    fun shareHistoryDisplayItems(list: List<ShareHistoryDisplayItem>): EventDetailFragment =
        when(isResumed) {
            true -> updateShareHistoryDisplayItemsWith(list)
            false -> {
                this.shareHistoryDisplayItems = list
                this
            }
        }

    private var topMostHeaderDisplayItem: EventDetailTopMostHeaderDisplayItem? = null
    /**
     * When not resumed the item is stored and applied when the header row is bound; even when
     * resumed, it is stored if the header fragment does not exist yet.
     */
    fun topMostHeaderDisplay(item: EventDetailTopMostHeaderDisplayItem): EventDetailFragment =
        when(isResumed) {
            true -> updateTopMostHeaderFragmentWith(item)
            false -> {
                this.topMostHeaderDisplayItem = item
                this
            }
        }

    fun onViewWillDestroy(callback: (EventDetailFragment) -> Unit): EventDetailFragment =
        apply {
            onViewWillDestroy = callback
        }

    fun onLoaded(callback: (EventDetailFragment) -> Unit): EventDetailFragment =
        apply {
            onLoaded = callback
        }

    /**
     * Without a header, the request is only recorded, and a later hide overrides it: show then
     * hide before the header exists leaves false, so the header is hidden when bound.
     */
    fun showLoadingView(): EventDetailFragment {
        when(val fragment = topMostHeaderFragment) {
            null -> {
                shouldShowLoadingView = true
            }
            else -> {
                fragment.showLoadingView()
            }
        }
        return this
    }

    fun hideLoadingView(): EventDetailFragment {
        when(val fragment = topMostHeaderFragment) {
            null -> {
                shouldShowLoadingView = false
            }
            else -> {
                fragment.hideLoadingView()
            }
        }
        return this
    }

    private var onWillViewShareHistoryDetail: ((Pair<EventDetailFragment, String>) -> Unit)? = null
    fun onWillViewShareHistoryDetail(callback: (Pair<EventDetailFragment, String>) -> Unit): EventDetailFragment =
        apply {
            onWillViewShareHistoryDetail = callback
        }

    private var isOkayToDisableScrolling = false
    fun isOkayToDisableScrolling(value: Boolean): EventDetailFragment =
        apply {
            isOkayToDisableScrolling = value
        }

    private var onWillCreateNotes: ((EventDetailFragment) -> Unit)? = null
    fun onWillCreateNotes(callback: (EventDetailFragment) -> Unit): EventDetailFragment =
        apply {
            onWillCreateNotes = callback
        }

    private var onWillEditNotes: ((Pair<EventDetailFragment, String>) -> Unit)? = null
    fun onWillEditNotes(callback: (Pair<EventDetailFragment, String>) -> Unit): EventDetailFragment =
        apply {
            onWillEditNotes = callback
        }

    private var onWillSelectPhotos: ((Pair<EventDetailFragment, List<String>>) -> Unit)? = null
    fun onWillSelectPhotos(callback: (Pair<EventDetailFragment, List<String>>) -> Unit): EventDetailFragment =
        apply {
            onWillSelectPhotos = callback
        }

    /**
     * Dropped, not queued, when the header fragment does not exist.
     */
    fun updateNotes(contentText: String): EventDetailFragment {
        topMostHeaderFragment?.updateNotes(contentText)
        return this
    }

    fun updatePhotos(list: List<String>): EventDetailFragment {
        when {
            !isAdded -> return this
        }
        // Existing photos are removed first, so the list replaces rather than appends; each id
        // serves as both id and path. With no header yet, the update is dropped rather than
        // queued.
        topMostHeaderFragment?.removeAllPhotos()?.addPhotos(list.map {
            ShareablePhotosDisplayItem(
                id = it,
                path = it
            )
        })

        return this
    }

    private var onWillShareToReachback: ((Triple<EventDetailFragment, List<String>, String>) -> Unit)? = null
    fun onWillShareToReachback(callback: (Triple<EventDetailFragment, List<String>, String>) -> Unit): EventDetailFragment =
        apply {
            onWillShareToReachback = callback
        }

    private var onWillNativeShare: ((Triple<EventDetailFragment, List<String>, String>) -> Unit)? = null
    fun onWillNativeShare(callback: (Triple<EventDetailFragment, List<String>, String>) -> Unit): EventDetailFragment =
        apply {
            onWillNativeShare = callback
        }

    private var onWillShareToRadResponder: ((Pair<EventDetailFragment, String>) -> Unit)? = null
    fun onWillShareToRadResponder(callback: (Pair<EventDetailFragment, String>) -> Unit): EventDetailFragment =
        apply {
            onWillShareToRadResponder = callback
        }

    private var onRemovedPhoto: ((Pair<EventDetailFragment, String>) -> Unit)? = null
    fun onRemovedPhoto(callback: (Pair<EventDetailFragment, String>) -> Unit): EventDetailFragment =
        apply {
            onRemovedPhoto = callback
        }

    /**
     * Only reruns the onLoaded callback; the fragment itself redraws nothing here.
     */
    fun reloadUi() {
        onLoaded?.invoke(this)
    }

    private var mapStyle: String? = null
    /**
     * Stored values reach the header only when a display item is applied; setting them alone does
     * not update a visible header.
     */
    fun mapStyle(value: String): EventDetailFragment =
        apply {
            mapStyle = value
        }

    private var fallbackLocation: Location? = null
    fun fallbackLocation(value: Location?): EventDetailFragment =
        apply {
            fallbackLocation = value
        }

    /**
     * Null when no fragment with that id exists or it is another type; every caller then does
     * nothing.
     */
    private fun shareHistoryFragment(): ShareHistoryFragment? = (childFragmentManager.findFragmentById(
        R.id.eventDetailShareHistoryFragment
    ) as? ShareHistoryFragment)

    /**
     * Set only inside the row factory below, so it stays null until the list builds the header
     * row.
     */
    private var topMostHeaderFragment: EventDetailTopMostHeaderFragment? = null

    // Inserts the header row into the share history list; the header fragment is created when the row is inflated.
    private fun addTopMostHeaderOfShareHistoryFragment(): EventDetailFragment {
        when {
            topMostHeaderFragment != null -> return this
        }
        // The first element is a fixed id, the second builds the row from its parent view, and the
        // third applies pending header state. commit() is asynchronous, but the new fragment is
        // stored and wired at once, so calls made after the row is built reach it.
        shareHistoryFragment()?.addTopMostHeader(
            Triple(
                first = "top-most-header-id",
                second = { parentView ->
                    val view = LayoutInflater
                        .from(parentView.context)
                        .inflate(
                            R.layout.view_event_detail_top_most_header,
                            parentView,
                            false
                        )

                    val newFragment = EventDetailTopMostHeaderFragment.newInstance()
                    childFragmentManager.beginTransaction()
                        .replace(R.id.eventDetailTopMostHeaderContainer, newFragment)
                        .commit()

                    topMostHeaderFragment = newFragment

                    configureCallbacksOfTopMostHeaderFragment()

                    ShareHistoryViewHolder(view)
                },
                third = {
                    tryToUpdateItemOfTopMostHeaderFragment()
                        .tryToToggleLoadingViewOfTopMostHeaderFragment()
                }
            )
        )
        return this
    }

    private fun updateShareHistoryDisplayItemsWith(value: List<ShareHistoryDisplayItem>): EventDetailFragment {
        shareHistoryFragment()?.displayItems(value)
        return this
    }

    private fun updateTopMostHeaderFragmentWith(value: EventDetailTopMostHeaderDisplayItem): EventDetailFragment {
        when(val fragment = topMostHeaderFragment) {
            null -> topMostHeaderDisplayItem = value
            else -> {
                // Map style and fallback location are passed before displayItem so the item is
                // shown with them.
                mapStyle?.also {
                    fragment.mapStyle(it)
                    mapStyle = it
                }
                fallbackLocation?.also {
                    fragment.fallbackLocation(it)
                    fallbackLocation = it
                }
                fragment.displayItem(value)
            }
        }

        return this
    }

    private fun tryToUpdateItemOfTopMostHeaderFragment(): EventDetailFragment {
        // The stored item is not cleared after use, so each bind reapplies the most recent item.
        topMostHeaderDisplayItem?.also {
            updateTopMostHeaderFragmentWith(it)
        }
        return this
    }

    private fun configureCallbacksOfTopMostHeaderFragment(): EventDetailFragment {
        // The map becoming active disables list scrolling only when allowed, while becoming
        // inactive always re-enables it.
        topMostHeaderFragment?.onMapActive {
            if(isOkayToDisableScrolling) {
                shareHistoryFragment()?.disableScrolling()
            }
        }?.onMapInactive {
            shareHistoryFragment()?.enableScrolling()
        }?.onWillCreateNotes {
            onWillCreateNotes?.invoke(this)
        }?.onWillEditNotes {
            // Null note text becomes an empty string; the share callbacks below likewise turn a
            // null third value into an empty string.
            onWillEditNotes?.invoke(this to it.second.orEmpty())
        }?.onWillSelectPhotos {
            onWillSelectPhotos?.invoke(this to it.second)
        }?.onWillShareToReachback {
            onWillShareToReachback?.invoke(Triple(this, it.second, it.third.orEmpty()))
        }?.onWillNativeShare {
            onWillNativeShare?.invoke(Triple(this, it.second, it.third.orEmpty()))
        }?.onRemovedPhoto {
            onRemovedPhoto?.invoke(this to it)
        }?.onWillShareToRadResponder {
            onWillShareToRadResponder?.invoke(this to it.second)
        }

        return this
    }

    private fun tryToToggleLoadingViewOfTopMostHeaderFragment(): EventDetailFragment {
        // Returns early when there is no header or no pending request.
        val fragment = topMostHeaderFragment ?: return this
        val value = shouldShowLoadingView ?: return this
        when(value) {
            true -> {
                fragment.showLoadingView()
            }
            false -> {
                fragment.hideLoadingView()
            }
        }
        // Resetting to null makes the request one-shot, so a later bind does not repeat it.
        shouldShowLoadingView = null

        return this
    }

    private fun configureCallbacksOfShareHistoryFragment(): EventDetailFragment {
        // Forwards only the event's second value, paired with this fragment, to the caller's
        // callback.
        shareHistoryFragment()?.onWillViewDetail {
            onWillViewShareHistoryDetail?.invoke(this to it.second)
        }

        return this
    }
}
