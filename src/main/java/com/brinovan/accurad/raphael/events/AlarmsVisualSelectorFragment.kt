/*
 * Hosts a map child fragment and a graph child fragment behind a two-item segment control, showing
 * one container at a time and forwarding data and commands to the visible children. Callers
 * configure it through chained methods that return the fragment itself, and register callbacks
 * that events from the graph child are relayed to. Each call looks up its child through
 * childFragmentManager, so commands made while this fragment is not added are dropped. Views are
 * bound in onViewCreated, and child wiring runs once on the first onResume, ending with the graph
 * segment selected.
 */
package com.brinovan.accurad.raphael.events

import android.graphics.RectF
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.AlarmsMapDisplayItem
import com.brinovan.accurad.raphael.models.ChartDisplayItem
import com.brinovan.accurad.raphael.models.ChartPoint
import com.brinovan.accurad.raphael.models.SegmentControlDisplayItem
import com.brinovan.accurad.raphael.shared.ClickDelay
import com.brinovan.accurad.raphael.shared.dpToPx

/**
 * Ids of the two segment control items; the onSelect handler compares against these exact strings,
 * so any other id changes nothing.
 */
private const val SEGMENT_CONTROL_ITEM_GRAPH_ID = "segment.control.item.graph.id"
private const val SEGMENT_CONTROL_ITEM_MAP_ID = "segment.control.item.map.id"

class AlarmsVisualSelectorFragment : Fragment() {

    /**
     * Invoked with this fragment when the refresh button is clicked; stays null, and clicks do
     * nothing, until onWillRefresh(callback) sets it.
     */
    private var onWillRefresh: ((AlarmsVisualSelectorFragment) -> Unit)? = null

    /**
     * Only read inside the refresh click listener, so the instance is created on the first click.
     */
    private val clickDelay: ClickDelay by lazy { ClickDelay() }

    /**
     * Bound in onViewCreated; the toggle methods read these and would throw if they ran before the
     * view existed.
     */
    private lateinit var mapContainer: FrameLayout
    private lateinit var graphContainer: FrameLayout
    private lateinit var refreshButton: Button

    /**
     * Guards onResume so the child fragments are wired only once per fragment instance, although
     * onResume runs on every return to the foreground.
     */
    private var areChildFragmentsConfigured = false

    /**
     * Relay targets for graph events; the lambdas registered in configureGraphFragment read these
     * fields when an event fires, so callbacks set after wiring still take effect.
     */
    private var onSelectSegment: ((Pair<AlarmsVisualSelectorFragment, String>) -> Unit)? = null
    private var onGraphSelectionBoxActivated: ((RectF) -> Unit)? = null
    private var onGraphSelectionBoxDeactivated: (() -> Unit)? = null
    private var onGraphPointSelected: ((Pair<Float, Float>) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_alarms_visual_selector, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mapContainer = view.findViewById(R.id.alarmsVisualSelectorMapFragmentContainer)
        graphContainer = view.findViewById(R.id.alarmsVisualSelectorGraphFragmentContainer)
        refreshButton = view.findViewById(R.id.alarmsVisualSelectorRefreshButton)
        // The callback field is read at click time, so it may be set before or after the view is
        // created.
        refreshButton.setOnClickListener { clickDelay.perform { onWillRefresh?.invoke(this@AlarmsVisualSelectorFragment) } }
    }

    override fun onResume() {
        super.onResume()
        if (!areChildFragmentsConfigured) {
            areChildFragmentsConfigured = true
            // Runs after onViewCreated has bound the containers and the button, which the segment
            // handler toggles.
            configureSegmentControlFragment().configureGraphFragment()
        }
    }

    /**
     * Like the other forwarders, this returns this fragment for chaining and does nothing when the
     * fragment is not added or the child is not found.
     */
    fun alarmsMapDisplayItems(list: List<AlarmsMapDisplayItem>) = apply {
        mapFragment()?.display(list)
    }

    fun alarmsGraphDisplayItems(list: List<ChartDisplayItem>) = apply {
        graphFragment()?.chartDisplay(list)
    }

    fun alarmsGraphSegmentDisplayItems(list: List<SegmentControlDisplayItem>) = apply {
        graphFragment()?.segmentDisplay(list)
    }

    fun selectAlarmsGraphSegment(id: String) = apply {
        graphFragment()?.selectSegment(id)
    }

    fun onWillRefresh(callback: (AlarmsVisualSelectorFragment) -> Unit) = apply {
        onWillRefresh = callback
    }

    fun onSelectSegment(callback: (Pair<AlarmsVisualSelectorFragment, String>) -> Unit) = apply {
        onSelectSegment = callback
    }

    /**
     * Falls back to 0 when the graph child cannot be found, for example before this fragment is
     * added.
     */
    fun heightOfAlarmsGraphLineView() = graphFragment()?.heightOfLineView() ?: 0

    fun highlightLinesFor(lineGroupId: String) = apply {
        graphFragment()?.highlightLinesFor(lineGroupId)
    }

    fun showCoordinateViews(start: ChartPoint, end: ChartPoint) = apply {
        graphFragment()?.showCoordinateViews(start, end)
    }

    fun showAllCoordinateViewsFor(lineGroupId: String) = apply {
        graphFragment()?.showAllCoordinateViewsFor(lineGroupId)
    }

    fun scrollToGroup(lineGroupId: String) = apply {
        graphFragment()?.scrollToGroup(lineGroupId)
    }

    fun scrollToLast() = apply {
        graphFragment()?.scrollToLast()
    }

    fun showCoordinateViewsUsing(list: List<Triple<String, Double, Double>>) = apply {
        graphFragment()?.showCoordinateViewsUsing(list)
    }

    fun removeHighlightedLines() = apply {
        graphFragment()?.removeHighlightedLines()
    }

    fun removeCoordinateViews() = apply {
        graphFragment()?.removeCoordinateViews()
    }

    /**
     * Falls back to false when the graph child is unavailable.
     */
    fun areThereCoordinateViewsBeingShownFor(lineGroupId: String) = graphFragment()?.areThereCoordinateViewsBeingShownFor(lineGroupId) ?: false

    fun addGraphSelectionBox(rect: RectF) = apply {
        graphFragment()?.addSelectionBox(rect)
    }

    fun addGraphSelectionBoxFor(lineGroupId: String) = apply {
        graphFragment()?.addSelectionBoxFor(lineGroupId)
    }

    fun onGraphSelectionBoxActivated(callback: (RectF) -> Unit) = apply {
        onGraphSelectionBoxActivated = callback
    }

    fun onGraphSelectionBoxDeactivated(callback: () -> Unit) = apply {
        onGraphSelectionBoxDeactivated = callback
    }

    fun onGraphPointSelected(callback: (Pair<Float, Float>) -> Unit) = apply {
        onGraphPointSelected = callback
    }

    fun removeGraphSelectionBox() = apply {
        graphFragment()?.removeSelectionBox()
    }

    fun alarmsMapStyle(value: String) = apply {
        // Map calls also skip when the state is saved, or the fragment is removing or detached,
        // not only when it is not added.
        if (isAdded && !isStateSaved && !isRemoving && !isDetached) {
            mapFragment()?.mapStyle(value)
        }
    }

    fun alarmsMapFallbackLocation(value: Location?) = apply {
        if (isAdded && !isStateSaved && !isRemoving && !isDetached) {
            mapFragment()?.fallbackLocation(value)
        }
    }

    fun resetAlarmsMap() = apply {
        if (isAdded && !isStateSaved && !isRemoving && !isDetached) {
            mapFragment()?.reset()
        }
    }

    /**
     * The safe cast yields null when the id holds no fragment or one of another type, which the
     * forwarders turn into a no-op.
     */
    private fun segmentControlFragment() = if (!isAdded) null else childFragmentManager.findFragmentById(R.id.alarmsVisualSelectorSegmentControlFragment) as? SegmentControlFragment

    private fun mapFragment() = if (!isAdded) null else childFragmentManager.findFragmentById(R.id.alarmsVisualSelectorMapFragment) as? AlarmsMapFragment

    private fun graphFragment() = if (!isAdded) null else childFragmentManager.findFragmentById(R.id.alarmsVisualSelectorGraphFragment) as? AlarmsGraphFragment

    /**
     * The width is set first, then the items and the handler are registered, and select is chained
     * last.
     */
    private fun configureSegmentControlFragment() = apply {
        segmentControlFragment()?.itemWidth(64.dpToPx())?.displayItems(
                listOf(
                        SegmentControlDisplayItem(
                                id = SEGMENT_CONTROL_ITEM_GRAPH_ID,
                                titleText = context?.getString(R.string.graph)?.uppercase() ?: ""
                        ),
                        SegmentControlDisplayItem(
                                id = SEGMENT_CONTROL_ITEM_MAP_ID,
                                titleText = context?.getString(R.string.map)?.uppercase() ?: ""
                        )
                )
        )?.onSelect {
            // Graph shows the graph and enables refresh. Map shows the map, dims and disables
            // refresh, and resets the map.
            when (it) {
                SEGMENT_CONTROL_ITEM_GRAPH_ID -> {
                    toggleMapVisibility(false)
                    toggleGraphVisibility(true)
                    toggleRefreshButton(true)
                }
                SEGMENT_CONTROL_ITEM_MAP_ID -> {
                    toggleMapVisibility(true)
                    toggleGraphVisibility(false)
                    toggleRefreshButton(false)
                    mapFragment()?.reset()
                }
            }
        }?.select(SEGMENT_CONTROL_ITEM_GRAPH_ID)
    }

    private fun configureGraphFragment() = apply {
        // Inside apply, this is the hosting fragment. Only the second element of the child's pair
        // is forwarded, paired with this fragment.
        graphFragment()?.onSelectSegment { onSelectSegment?.invoke(Pair(this, it.second)) }
                ?.onSelectionBoxActivated { onGraphSelectionBoxActivated?.invoke(it) }
                ?.onSelectionBoxDeactivated { onGraphSelectionBoxDeactivated?.invoke() }
                ?.onPointSelected { onGraphPointSelected?.invoke(it) }
    }

    private fun toggleMapVisibility(isVisible: Boolean) = apply {
        // INVISIBLE keeps the hidden container in the layout, so switching segments does not
        // resize the other.
        mapContainer.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    private fun toggleGraphVisibility(isVisible: Boolean) = apply {
        graphContainer.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    private fun toggleRefreshButton(isClickable: Boolean) = apply {
        // Full opacity when clickable, half when not, so the disabled state is visible as well as
        // enforced.
        refreshButton.alpha = when (isClickable) {
            true -> 1f
            else -> 0.5f
        }
        refreshButton.isClickable = isClickable
    }
}
