/*
 * Hosts a segment control and a chart as child fragments declared in its layout, and acts as a
 * single chainable front for both. Every display, highlight, scroll and selection-box call looks
 * up the child first. If this fragment is not added, or the child is missing, the call does
 * nothing and still returns this. The callback setters only store lambdas in fields. On the first
 * onResume, the children get listeners that read those fields when an event fires, so a callback
 * set before or after that point is still used.
 */
package com.brinovan.accurad.raphael.events

import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ChartDisplayItem
import com.brinovan.accurad.raphael.models.ChartPoint
import com.brinovan.accurad.raphael.models.SegmentControlDisplayItem
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.screenWidth

class AlarmsGraphFragment: Fragment() {
    /**
     * Set once and never reset, so the children are wired only on the first resume of this
     * instance. A child not found at that moment is never wired later.
     */
    private var areChildFragmentsConfigured = false

    /**
     * May stay null; each child listener uses a safe call, so events without a callback are
     * dropped.
     */
    private var onSelectSegment: ((Pair<AlarmsGraphFragment, String>) -> Unit)? = null
    private var onSelectionBoxActivated: ((RectF) -> Unit)? = null
    private var onSelectionBoxDeactivated: (() -> Unit)? = null
    private var onPointSelected: ((Pair<Float, Float>) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_alarms_graph, container, false)
    }

    override fun onResume() {
        super.onResume()

        if (!areChildFragmentsConfigured) {
            areChildFragmentsConfigured = true
            configureSegmentControlFragment().configureChartFragment()
        }
    }

    /**
     * Does nothing when the chart is unavailable, so callers can chain safely before attachment.
     */
    fun chartDisplay(items: List<ChartDisplayItem>): AlarmsGraphFragment {
        chartFragment()?.displayItems(items)

        return this
    }

    fun segmentDisplay(items: List<SegmentControlDisplayItem>): AlarmsGraphFragment {
        segmentControlFragment()?.let { fragment ->
            val itemWidth = (screenWidth() / 5).let { width  ->
                when (width) {
                    0 -> 64.dpToPx()
                    else -> width
                }
            }

            fragment.itemWidth(itemWidth).displayItems(items)
        }

        return this
    }

    fun selectSegment(id: String): AlarmsGraphFragment {
        segmentControlFragment()?.select(id)

        return this
    }

    fun onSelectSegment(callback: (Pair<AlarmsGraphFragment, String>) -> Unit): AlarmsGraphFragment {
        this.onSelectSegment = callback

        return this
    }

    /**
     * Returns 0 when the chart fragment can't be reached.
     */
    fun heightOfLineView(): Int {
        return when (val fragment = chartFragment()) {
            null -> 0
            else -> fragment.heightOfLineView()
        }
    }

    fun highlightLinesFor(lineGroupId: String): AlarmsGraphFragment {
        chartFragment()?.highlightLinesFor(lineGroupId)

        return this
    }

    fun showCoordinateViews(start: ChartPoint, end: ChartPoint): AlarmsGraphFragment {
        chartFragment()?.showCoordinateViews(start, end)

        return this
    }

    fun showAllCoordinateViewsFor(lineGroupId: String): AlarmsGraphFragment {
        chartFragment()?.showAllCoordinateViewsFor(lineGroupId)

        return this
    }

    fun scrollToGroup(lineGroupId: String): AlarmsGraphFragment {
        chartFragment()?.scrollToGroup(lineGroupId)

        return this
    }

    fun scrollToLast(): AlarmsGraphFragment {
        chartFragment()?.scrollToLast()

        return this
    }

    fun showCoordinateViewsUsing(list: List<Triple<String, Double, Double>>): AlarmsGraphFragment {
        chartFragment()?.showCoordinateViewsUsing(list)

        return this
    }

    fun removeHighlightedLines(): AlarmsGraphFragment {
        chartFragment()?.removeHighlightedLines()

        return this
    }

    fun removeCoordinateViews(): AlarmsGraphFragment {
        chartFragment()?.removeCoordinateViews()

        return this
    }

    /**
     * Returns false when the chart fragment can't be reached, as if no views were shown.
     */
    fun areThereCoordinateViewsBeingShownFor(lineGroupId: String): Boolean {
        return when (val fragment = chartFragment()) {
            null -> false
            else -> fragment.areThereCoordinateViewsBeingShownFor(lineGroupId)
        }
    }

    fun addSelectionBox(rect: RectF): AlarmsGraphFragment {
        chartFragment()?.addSelectionBox(rect)

        return this
    }

    fun addSelectionBoxFor(lineGroupId: String): AlarmsGraphFragment {
        chartFragment()?.addSelectionBoxFor(lineGroupId)

        return this
    }

    fun onSelectionBoxActivated(callback: (RectF) -> Unit): AlarmsGraphFragment {
        this.onSelectionBoxActivated = callback

        return this
    }

    fun onSelectionBoxDeactivated(callback: () -> Unit): AlarmsGraphFragment {
        this.onSelectionBoxDeactivated = callback

        return this
    }

    fun onPointSelected(callback: (Pair<Float, Float>) -> Unit): AlarmsGraphFragment {
        this.onPointSelected = callback

        return this
    }

    fun removeSelectionBox(): AlarmsGraphFragment {
        chartFragment()?.removeSelectionBox()

        return this
    }

    private fun segmentControlFragment(): SegmentControlFragment? {
        // childFragmentManager throws when this fragment is not attached to a host, so the isAdded
        // check comes first. The as? cast turns a child of the wrong type into null.
        return when (isAdded) {
            true -> (childFragmentManager.findFragmentById(R.id.alarmsGraphSegmentControlFragment) as? SegmentControlFragment)
            else -> null
        }
    }

    private fun chartFragment(): ChartFragment? {
        return when (isAdded) {
            true -> (childFragmentManager.findFragmentById(R.id.alarmsGraphChartFragment) as? ChartFragment)
            else -> null
        }
    }

    private fun configureSegmentControlFragment(): AlarmsGraphFragment {
        segmentControlFragment()?.onSelect {
            // Passes this fragment along with the segment id, so one callback shared by several
            // graph fragments can tell which one sent the event.
            onSelectSegment?.invoke(Pair(this@AlarmsGraphFragment, it))
        }

        return this
    }

    private fun configureChartFragment(): AlarmsGraphFragment {
        // Each chart event forwards to the field as it stands when the event fires, not when this
        // wiring ran.
        chartFragment()?.onSelectionBoxActivated { onSelectionBoxActivated?.invoke(it) }
            ?.onSelectionBoxDeactivated { onSelectionBoxDeactivated?.invoke() }
            ?.onPointSelected { onPointSelected?.invoke(it) }

        return this
    }
}
