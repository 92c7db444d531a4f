/*
 * Shows chart data as a horizontal RecyclerView of ChartDisplayItem cells, with a
 * ChartSelectionView overlay that turns drags into a selection box and taps into points. Public
 * builder-style methods change the adapter's items right away, or park the request in a nullable
 * field until onResume replays it. A change edits an item's highlightedLines, coordinatesToBeShown
 * or selectionBoxLines and rebinds it, and chartAdapter hands those lists to the cell's subviews.
 * Horizontal math treats every cell as dpToPx(48) wide, and a scroll listener keeps the overlay's
 * constraints and width limit in step with the scroll offset.
 */
package com.brinovan.accurad.raphael.events

import android.graphics.RectF
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ChartDisplayItem
import com.brinovan.accurad.raphael.models.ChartPoint
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.log
import com.brinovan.accurad.raphael.shared.spannableString
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Most public methods return this fragment, so callers can chain data, listener and display
 * requests in one expression.
 */
class ChartFragment : CollectionFragment() {

    /**
     * Also serves as the readiness flag behind isAdapterInitialized. It is first set in
     * onViewCreated and never cleared, so a later onViewCreated still sees the previous view's
     * adapter, which the item copy at the top of onViewCreated relies on.
     */
    private lateinit var adapter: CollectionFragmentAdapter<ChartDisplayItem, ChartItemViewHolder>

    private lateinit var noDataTextView: TextView
    /**
     * The overlay's start and end margins live in selectionViewConstraintSet, which
     * updateConstraintsOfSelectionView rewrites on every scroll.
     */
    private lateinit var selectionView: ChartSelectionView
    /**
     * Kept so later margin edits change this same set and reapply it, rather than building new
     * constraints.
     */
    private lateinit var selectionViewConstraintSet: ConstraintSet
    /**
     * Held so onDestroyView can unregister exactly this listener from recyclerView.
     */
    private var onScrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Installed by the public setters and invoked from the overlay's gesture handlers; while one
     * is null its event is simply not reported.
     */
    private var onSelectionBoxActivated: ((RectF) -> Unit)? = null
    private var onSelectionBoxDeactivated: (() -> Unit)? = null
    private var onPointSelected: ((Pair<Float, Float>) -> Unit)? = null

    /**
     * Correction added to a selection rectangle's x, equal to minus the smaller of the scroll
     * offset and leftOffset(); updateOffsetXDiff recomputes it just before each use.
     */
    private var offsetXDiff = 0

    /**
     * Requests made before the adapter exists. onResume applies each non-null one and sets it back
     * to null.
     */
    private var displayItems: List<ChartDisplayItem>? = null
    private var highlightedLineGroupId: String? = null
    private var coordinatesToBeShown: Pair<ChartPoint, ChartPoint>? = null
    private var lineGroupIdOfCoordinatesToBeShown: String? = null
    private var lineGroupIdForTheSelectionBox: String? = null
    private var listOfInfoForCoordinatesToBeShown: List<Triple<String, Double, Double>>? = null
    private var selectionBox: RectF? = null

    /**
     * Set by displayItems; the next updateConstraintsOfSelectionView posts its applyTo instead of
     * running it at once, and clears the flag.
     */
    private var shouldDelayOnUpdatingConstraints = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Items of an adapter from an earlier view are kept so that onResume puts them in the new one.
        if (displayItems == null && isAdapterInitialized()) {
            // itemAt may yield null for an index, and mapNotNull drops such entries from the copy.
            displayItems = (0 until adapter.itemCount).mapNotNull { adapter.itemAt(it) }
        }

        // A fresh adapter for each view; earlier items return only through the parked list that
        // onResume replays.
        adapter = chartAdapter()

        recyclerView.apply {
            layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@ChartFragment.adapter
            // With no item animator, the rebinds done through updateItemWith change cells without
            // animation.
            itemAnimator = null
            // clipChildren false on the recycler, and on the layout below, lets cell drawing
            // extend past child bounds.
            clipChildren = false
        }

        val constraintLayout = view as ConstraintLayout
        val constraintSet = ConstraintSet()

        // Created in code with a fixed id so the ConstraintSet calls can target it.
        selectionView = ChartSelectionView(constraintLayout.context).apply {
            id = R.id.chartFragmentSelectionView
            constraintLayout.addView(this)
            constraintLayout.clipChildren = false
        }

        // selectionView
        constraintSet.connect(R.id.chartFragmentSelectionView, START, PARENT_ID, START, leftOffset())
        constraintSet.connect(R.id.chartFragmentSelectionView, END, PARENT_ID, END)
        constraintSet.connect(R.id.chartFragmentSelectionView, TOP, PARENT_ID, TOP)
        constraintSet.connect(R.id.chartFragmentSelectionView, BOTTOM, PARENT_ID, BOTTOM, dpToPx(34))

        // The start margin leftOffset() equals what updateConstraintsOfSelectionView computes at
        // scroll offset 0. The bottom edge stops dpToPx(34) above the parent's bottom.
        constraintSet.applyTo(constraintLayout)
        selectionViewConstraintSet = constraintSet

        selectionView.apply {
            // A new drag first clears any box drawn in the cells and tells the listener the box is
            // gone.
            onStartedSelecting {
                removeSelectionBox()
                onSelectionBoxDeactivated?.invoke()
            }
            onFinishedSelecting { rect ->
                val selectionBoxRectF = RectF(rect)
                // Integer division of dpToPx(2) gives the half border, so 3 px becomes 1.
                val borderWidth = dpToPx(2) / 2
                val left = selectionBoxRectF.left + borderWidth
                val right = selectionBoxRectF.right - borderWidth
                val top = selectionBoxRectF.top + borderWidth
                val bottom = selectionBoxRectF.bottom - borderWidth
                selectionBoxRectF.set(left, top, right, bottom)

                // Shrinking by the border on each side can leave a small drag with left ≥ right or
                // top ≥ bottom, which counts as no selection.
                if (selectionBoxRectF.isEmpty) {
                    removeSelectionBox()
                    onSelectionBoxDeactivated?.invoke()
                    return@onFinishedSelecting
                }

                // The inset copy only decides emptiness. The stored box is built from the raw
                // rect, because configureSelectionBoxWith applies the same inset itself.
                val selectionBoxX = recyclerView.computeHorizontalScrollOffset()
                updateOffsetXDiff()

                // x becomes rect.x + scroll − min(scroll, leftOffset()). With leftOffset() = 72
                // px, scroll 30 adds 0, because the overlay itself moved left as its start margin
                // shrank. Scroll 200 adds 128. This gives the x space that
                // configureSelectionBoxWith splits into cell ranges.
                selectionBoxRectF.set(
                    rect.left + selectionBoxX + offsetXDiff,
                    rect.top,
                    rect.right + selectionBoxX + offsetXDiff,
                    rect.bottom
                )
                // Draws the box into the cells first, then reports the converted rectangle to the
                // listener.
                configureSelectionBoxWith(selectionBoxRectF)
                onSelectionBoxActivated?.invoke(selectionBoxRectF)
            }
            // A tap clears any box. The point is reported with the half border taken off both axes
            // and the scroll offset added to x, without the offsetXDiff correction a box gets.
            onPointSelected { (x, y) ->
                removeSelectionBox()

                val selectionPoint = recyclerView.computeHorizontalScrollOffset()
                val borderWidth = dpToPx(2) / 2
                onPointSelected?.invoke((x - borderWidth + selectionPoint) to (y - borderWidth))
            }
        }

        // onScrolled keeps the overlay's margins aligned as content moves. isOkayToSelect receives
        // true only in SCROLL_STATE_IDLE. The overlay starts invisible until updateVisibilityIf
        // sees items.
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateConstraintsOfSelectionView()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                updateIfOkayToSelect(newState == RecyclerView.SCROLL_STATE_IDLE)
            }
        }.also {
            recyclerView.addOnScrollListener(it)
            onScrollListener = it
        }.also { selectionView.visibility = View.INVISIBLE }

        // noDataTextView
        noDataTextView = TextView(constraintLayout.context).apply {
            id = R.id.chartFragmentNoDataTextView
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(constraintLayout.context, R.color.gray_1))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            text = constraintLayout.context.spannableString(getString(R.string.no_data), R.font.semibold)
            constraintLayout.addView(this)
        }

        // Centred in the parent on both axes; updateVisibilityIf shows either this text or the
        // overlay.
        ConstraintSet().apply {
            connect(R.id.chartFragmentNoDataTextView, START, PARENT_ID, START)
            connect(R.id.chartFragmentNoDataTextView, END, PARENT_ID, END)
            connect(R.id.chartFragmentNoDataTextView, TOP, PARENT_ID, TOP)
            connect(R.id.chartFragmentNoDataTextView, BOTTOM, PARENT_ID, BOTTOM)
            applyTo(constraintLayout)
        }
    }

    /**
     * Items are replayed first, because every later step iterates over the adapter's items and
     * would find none otherwise. Each field is cleared in an also block, which runs whether or not
     * the value was null. If both a pair and a group of coordinates are parked, the group step
     * runs later and replaces coordinates on that group's items.
     */
    override fun onResume() {
        super.onResume()

        displayItems?.let { items ->
            updateVisibilityIf(items.isEmpty()).configureItemsWith(items)
        }.also { displayItems = null }

        highlightedLineGroupId?.let(::configureHighlightLinesFor)
            .also { highlightedLineGroupId = null }

        coordinatesToBeShown?.let(::configureCoordinatesToBeShownWith)
            .also { coordinatesToBeShown = null }

        selectionBox?.let(::configureSelectionBoxWith)
            .also { selectionBox = null }

        lineGroupIdOfCoordinatesToBeShown?.let(::configureCoordinatesToBeShownFor)
            .also { lineGroupIdOfCoordinatesToBeShown = null }

        lineGroupIdForTheSelectionBox?.let(::configureSelectionBoxFor)
            .also { lineGroupIdForTheSelectionBox = null }

        listOfInfoForCoordinatesToBeShown?.let(::configureCoordinatesToBeShownUsing)
            .also { listOfInfoForCoordinatesToBeShown = null }
    }

    override fun onDestroyView() {
        // Unregisters the listener while recyclerView still belongs to this view, so later scroll
        // events no longer reach these handlers.
        onScrollListener?.also { recyclerView.removeOnScrollListener(it) }.also { onScrollListener = null }

        super.onDestroyView()
    }

    /**
     * Replaces all items; an empty list shows the no-data text and hides the overlay. The delay
     * flag is set even when the list is only parked.
     */
    fun displayItems(list: List<ChartDisplayItem>): ChartFragment {
        shouldDelayOnUpdatingConstraints = true

        // After the items are in place, the overlay's width limit is refreshed from the new data.
        return if (isAdapterInitialized()) {
            updateVisibilityIf(list.isEmpty())
                .configureItemsWith(list)
                .tryToLimitWidthOfSelectionBox()
        } else {
            displayItems = list
            this
        }
    }

    /**
     * Adds a highlight line now, or parks the group id until onResume.
     */
    fun highlightLinesFor(lineGroupId: String): ChartFragment {
        return if (isAdapterInitialized()) {
            configureHighlightLinesFor(lineGroupId)
        } else {
            highlightedLineGroupId = lineGroupId
            this
        }
    }

    /**
     * start and end span the rectangle tested by configureCoordinatesToBeShownWith; parked until
     * onResume before the adapter exists.
     */
    fun showCoordinateViews(start: ChartPoint, end: ChartPoint): ChartFragment {
        return if (isAdapterInitialized()) {
            configureCoordinatesToBeShownWith(start to end)
        } else {
            coordinatesToBeShown = start to end
            this
        }
    }

    fun showAllCoordinateViewsFor(lineGroupId: String): ChartFragment {
        return if (isAdapterInitialized()) {
            configureCoordinatesToBeShownFor(lineGroupId)
        } else {
            lineGroupIdOfCoordinatesToBeShown = lineGroupId
            this
        }
    }

    /**
     * Scrolls to the smallest index that lastIndexOfItemWith reports among items holding a point
     * of the group. Nothing happens when no item matches or the index is negative.
     */
    fun scrollToGroup(lineGroupId: String): ChartFragment {
        return if (isAdapterInitialized()) {
            adapter.run {
                (0 until itemCount)
                    .mapNotNull { itemAt(it) }
                    .filter { it.points.any { point -> point.lineGroupId == lineGroupId } }
                    .map { chartItem -> lastIndexOfItemWith { it.id == chartItem.id } }
                    .minOrNull()
                    .takeIf { it != null && it >= 0 }
                    ?.also { scrollTo(it) }
            }

            this
        } else {
            this
        }
    }

    /**
     * Points with an empty lineGroupId don't count, so items holding only such points are ignored.
     */
    fun scrollToLast(): ChartFragment {
        val isAdapterInitialized = isAdapterInitialized()
        log("ChartFragment scrollToLast isAdapterInit=$isAdapterInitialized")
        return if (isAdapterInitialized) {
            adapter.run {
                val chartItems = (0 until itemCount)
                    .mapNotNull { itemAt(it) }
                    .filter { it.points.any { point -> point.lineGroupId.isNotEmpty() } }
                // Every entry uses the same predicate, id among chartItems, so all values are
                // equal. minOrNull yields that one index, or null when chartItems is empty, which
                // becomes -1.
                val itemsRange = chartItems.map { lastIndexOfItemWith { item -> chartItems.any { it.id == item.id } } }
                val lastIndex = itemsRange.minOrNull() ?: -1
                log("ChartFragment scrollToLast items=$itemCount, last=${
                    chartItems.takeIf { it.isNotEmpty() }?.run { last().id } ?: 0
                }}, targetIndex=$lastIndex")
                if (lastIndex >= 0) {
                    scrollTo(lastIndex)
                }
            }
            this
        } else {
            this
        }
    }

    fun showCoordinateViewsUsing(list: List<Triple<String, Double, Double>>): ChartFragment {
        return if (isAdapterInitialized()) {
            configureCoordinatesToBeShownUsing(list)
        } else {
            listOfInfoForCoordinatesToBeShown = list
            this
        }
    }

    /**
     * Touches only items that have highlights, clearing them and rebinding each changed item by
     * id.
     */
    fun removeHighlightedLines(): ChartFragment {
        if (isAdapterInitialized().not()) return this

        adapter.run {
            (0 until itemCount)
                .mapNotNull { itemAt(it) }
                .filter { it.highlightedLines.isNotEmpty() }
                .onEach {
                    it.highlightedLines = emptyList()
                    updateItemWith(it.id)
                }
        }

        return this
    }

    /**
     * Same pattern as removeHighlightedLines, applied to coordinatesToBeShown.
     */
    fun removeCoordinateViews(): ChartFragment {
        if (isAdapterInitialized().not()) return this

        adapter.run {
            (0 until itemCount)
                .mapNotNull { itemAt(it) }
                .filter { it.coordinatesToBeShown.isNotEmpty() }
                .onEach {
                    it.coordinatesToBeShown = emptyList()
                    updateItemWith(it.id)
                }
        }

        return this
    }

    /**
     * True when an item with a point of the group shows a coordinate of that group with a
     * colorResource. Before the adapter exists it returns false, even if a request is parked.
     */
    fun areThereCoordinateViewsBeingShownFor(lineGroupId: String): Boolean {
        if (isAdapterInitialized().not()) return false

        adapter.apply {
            return (0 until itemCount)
                .mapNotNull { itemAt(it) }
                .filter { it.points.any { point -> point.lineGroupId == lineGroupId } }
                .map { chartItem ->
                    chartItem.coordinatesToBeShown.any { it.lineGroupId == lineGroupId && it.colorResource != null }
                }.contains(true)
        }
    }

    /**
     * View height minus dpToPx(9) and dpToPx(51), or 0 without a view. At density 1, a 300 px view
     * gives 240.
     */
    fun heightOfLineView() = view?.height?.minus(dpToPx(9))?.minus(dpToPx(51)) ?: 0

    /**
     * rect uses the converted x space that the drag handler produces.
     */
    fun addSelectionBox(rect: RectF): ChartFragment {
        return if (isAdapterInitialized()) {
            configureSelectionBoxWith(rect)
        } else {
            selectionBox = rect
            this
        }
    }

    /**
     * Boxes a group's coloured points now, or parks the id until onResume.
     */
    fun addSelectionBoxFor(lineGroupId: String): ChartFragment {
        return if (isAdapterInitialized()) {
            configureSelectionBoxFor(lineGroupId)
        } else {
            lineGroupIdForTheSelectionBox = lineGroupId
            this
        }
    }

    /**
     * Each setter replaces any earlier callback, so only the latest one is invoked.
     */
    fun onSelectionBoxActivated(callback: (rect: RectF) -> Unit): ChartFragment {
        onSelectionBoxActivated = callback
        return this
    }

    fun onSelectionBoxDeactivated(callback: () -> Unit): ChartFragment {
        onSelectionBoxDeactivated = callback
        return this
    }

    fun onPointSelected(callback: (Pair<Float, Float>) -> Unit): ChartFragment {
        onPointSelected = callback
        return this
    }

    /**
     * Clears selectionBoxLines only on items that have some, rebinding each by id.
     */
    fun removeSelectionBox(): ChartFragment {
        if (isAdapterInitialized().not()) return this

        adapter.run {
            (0 until itemCount)
                .mapNotNull { itemAt(it) }
                .filter { it.selectionBoxLines.isNotEmpty() }
                .onEach {
                    it.selectionBoxLines = emptyList()
                    updateItemWith(it.id)
                }
        }

        return this
    }

    /**
     * Reflects whether adapter was ever assigned, not whether a view currently exists.
     */
    private fun isAdapterInitialized(): Boolean = this::adapter.isInitialized

    /**
     * Clears, then inserts at position 0, so the new list replaces the old one in its given order.
     */
    private fun configureItemsWith(items: List<ChartDisplayItem>): ChartFragment {
        adapter.apply {
            removeAllItems()
            insertItems(items, 0)
        }

        return this
    }

    /**
     * Appends one polyline per matching item: that item's points of the group, sorted by x.
     * Highlights already stored stay, and the new line is added after them.
     */
    private fun configureHighlightLinesFor(lineGroupId: String): ChartFragment {
        adapter.apply {
            (0 until itemCount)
                .mapNotNull { itemAt(it) }
                .filter { it.points.any { point -> point.lineGroupId == lineGroupId } }
                .onEach {
                    it.highlightedLines = it.highlightedLines + listOf(
                        it.points
                            .filter { point -> point.lineGroupId == lineGroupId }
                            .sortedBy { point -> point.x }
                    )
                    updateItemWith(it.id)
                }
        }

        return this
    }

    /**
     * Cell points are item-local, so copies are shifted into a list-wide x space before the inside
     * test. The stored coordinates are the unshifted originals, fetched by index. Afterwards the
     * list scrolls to the smallest matching index.
     */
    private fun configureCoordinatesToBeShownWith(pair: Pair<ChartPoint, ChartPoint>): ChartFragment {
        val topOffset = dpToPx(9).toDouble()
        val itemWidth = dpToPx(48).toDouble()
        // The rectangle's y values are lowered by dpToPx(9), not below 0, to meet point y. This is
        // the reverse of the +dpToPx(9) in configureSelectionBoxFor. The test is inclusive and
        // finds nothing when start lies right of or below end.
        val topLeft = pair.first.copy(y = max(pair.first.y - topOffset, 0.0))
        val bottomRight = pair.second.copy(y = max(pair.second.y - topOffset, 0.0))

        adapter.run {
            (0 until itemCount)
                .mapNotNull {
                    itemAt(it)?.run {
                        // Shift x by index·W − W/2, so item k's centre lands at k·W. With W = 48
                        // px, a point at x 10 in item 2 becomes 10 + 96 − 24 = 82.
                        copy(points = points.map { point ->
                            point.copy(x = point.x + (it * itemWidth - itemWidth / 2))
                        }.toMutableList())
                    }
                }
                .sortedBy { it.id }
                .filter { line ->
                    line.points.any {
                        it.x in topLeft.x..bottomRight.x && it.y in topLeft.y..bottomRight.y
                    }
                }
                .map { chartItem ->
                    chartItem.apply {
                        // Set on the shifted copy only; point indices line up with the adapter's
                        // item, so getOrNull fetches the unshifted point.
                        coordinatesToBeShown = points
                            .withIndex()
                            .filter {
                                it.value.x in topLeft.x..bottomRight.x && it.value.y in topLeft.y..bottomRight.y
                            }
                            .mapNotNull { (index) ->
                                itemWith(chartItem.id)?.run {
                                    points.getOrNull(index)
                                }
                            }
                    }
                }
                .filter { it.coordinatesToBeShown.isNotEmpty() }
                .map { chartItem ->
                    itemWith(chartItem.id)?.let {
                        // Writes the result onto the adapter's own item and rebinds it; the
                        // shifted copies are discarded.
                        it.coordinatesToBeShown = chartItem.coordinatesToBeShown
                        updateItemWith(it.id)
                    }
                    lastIndexOfItemWith { it.id == chartItem.id }
                }
                .minOrNull()
                .takeIf { it != null && it >= 0 }
                ?.also { scrollTo(it) }
        }

        return this
    }

    /**
     * Replaces coordinatesToBeShown on each item with a point of the group by those points sorted
     * by x. Items without such points keep theirs.
     */
    private fun configureCoordinatesToBeShownFor(lineGroupId: String): ChartFragment {
        adapter.apply {
            (0 until itemCount)
                .mapNotNull { itemAt(it) }
                .filter { it.points.any { point -> point.lineGroupId == lineGroupId } }
                .map { chartItem ->
                    chartItem.run {
                        coordinatesToBeShown = points
                            .filter { point -> point.lineGroupId == lineGroupId }
                            .sortedBy { point -> point.x }
                        updateItemWith(id)
                    }
                    lastIndexOfItemWith { item -> item.id == chartItem.id }
                }
                .minOrNull()
                .takeIf { it != null && it >= 0 }
                ?.also { scrollTo(it) }
        }

        return this
    }

    /**
     * A point matches when its xyValues equals some triple in infoList in all three parts. Points
     * with null xyValues never match.
     */
    private fun configureCoordinatesToBeShownUsing(infoList: List<Triple<String, Double, Double>>): ChartFragment {
        adapter.apply {
            (0 until itemCount)
                .mapNotNull { itemAt(it) }
                .filter { it.points.any { point ->
                    point.xyValues?.run {
                        infoList.any { info ->
                            info.first == first && info.second == second && info.third == third
                        }
                    } ?: false
                } }
                .map { chartItem ->
                    chartItem.run {
                        coordinatesToBeShown = points
                            .filter { point ->
                                point.xyValues?.run {
                                    infoList.any { info ->
                                        info.first == first && info.second == second && info.third == third
                                    }
                                } ?: false
                            }
                            .sortedBy { point -> point.x }
                        updateItemWith(id)
                    }
                    lastIndexOfItemWith { item -> item.id == chartItem.id }
                }
                .minOrNull()
                .takeIf { it != null && it >= 0 }
                ?.also { scrollTo(it) }
        }

        return this
    }

    /**
     * Puts the item's start a quarter of the recycler width in from the start edge. The constraint
     * update is posted, so it reads the scroll offset after the recycler handles the new position.
     */
    private fun scrollTo(index: Int): ChartFragment {
        (recyclerView.layoutManager as LinearLayoutManager)
            .scrollToPositionWithOffset(index, recyclerView.width / 4)

        recyclerView.post { updateConstraintsOfSelectionView() }

        return this
    }

    /**
     * Splits a rectangle in the list-wide x space into per-item line lists. Every item gets
     * selectionBoxLines reassigned and rebound, so items the box misses are cleared.
     */
    private fun configureSelectionBoxWith(rect: RectF): ChartFragment {
        val borderWidth = dpToPx(2) / 2
        val left = rect.left + borderWidth.toDouble()
        val right = rect.right - borderWidth.toDouble()
        val top = rect.top + borderWidth.toDouble()
        val bottom = rect.bottom - borderWidth.toDouble()

        val horizontalRange = left..right
        val itemWidth = dpToPx(48)
        val offset = itemWidth / 2

        // With W = 48 px, item 0 covers 0..24, item 1 covers 25..72 and item 2 covers 73..120. In
        // general, item k covers k·W − W/2 + 1 through k·W + W/2.
        val ranges = (0 until adapter.itemCount).map {
            if (it == 0) {
                0..(itemWidth.toDouble() / 2).roundToInt()
            } else {
                val sum = itemWidth * it - offset
                (sum + 1)..sum + itemWidth
            }
        }

        // Edges are rounded before the range test, so a left of 24.4 falls in item 0 and 24.6 in
        // item 1. An x below 0 matches no range.
        ranges.onEachIndexed { index, range ->
            val isRightXValueInsideOfTheRange = range.contains(right.roundToInt())
            val isLeftXValueInsideOfTheRange = range.contains(left.roundToInt())

            // Converts back to item-local x: item 0 adds W/2, and other items use W − (range.last
            // − x). For example, x = 50 in item 1 gives 48 − (72 − 50) = 26.
            val rightXNewValue = if (index == 0) offset + right else itemWidth - (range.last - right)
            val leftXNewValue = if (index == 0) offset + left else itemWidth - (range.last - left)

            val mutableList = mutableListOf<List<ChartPoint>>()

            // Both edges in one item give a closed rectangle of five points, the first repeated.
            // Only the left edge gives top, left side and bottom, open toward the cell's right
            // border. Only the right edge mirrors that from x 0.
            if (isRightXValueInsideOfTheRange && isLeftXValueInsideOfTheRange) {
                mutableList.addAll(listOf(listOf(
                    ChartPoint(leftXNewValue, top),
                    ChartPoint(rightXNewValue, top),
                    ChartPoint(rightXNewValue, bottom),
                    ChartPoint(leftXNewValue, bottom),
                    ChartPoint(leftXNewValue, top)
                )))
            } else if (isLeftXValueInsideOfTheRange) {
                mutableList.addAll(
                    listOf(
                        listOf(
                            ChartPoint(itemWidth.toDouble(), top),
                            ChartPoint(leftXNewValue, top),
                            ChartPoint(leftXNewValue, bottom),
                            ChartPoint(itemWidth.toDouble(), bottom)
                        )
                    )
                )
            } else if (isRightXValueInsideOfTheRange) {
                mutableList.addAll(
                    listOf(
                        listOf(
                            ChartPoint(0.0, top),
                            ChartPoint(rightXNewValue, top),
                            ChartPoint(rightXNewValue, bottom),
                            ChartPoint(0.0, bottom)
                        )
                    )
                )
            } else if (horizontalRange.contains(range.first.toDouble()) && horizontalRange.contains(range.last.toDouble())) {
                // An item lying wholly inside the box gets two separate full-width lines for top
                // and bottom. An item matching no branch gets an empty list.
                val itemWidthDouble = itemWidth.toDouble()
                mutableList.addAll(
                    listOf(
                        listOf(
                            ChartPoint(0.0, top),
                            ChartPoint(itemWidthDouble, top)
                        )
                    )
                )
                mutableList.addAll(
                    listOf(
                        listOf(
                            ChartPoint(0.0, bottom),
                            ChartPoint(itemWidthDouble, bottom)
                        )
                    )
                )
            }

            adapter.itemAt(index)?.run {
                selectionBoxLines = mutableList
                adapter.updateItemAt(index)
            }
        }

        return this
    }

    /**
     * firstOne and lastOne are the lowest and highest indices with coloured points of the group.
     * left comes only from the first item and right only from the last, both item-local. top and
     * bottom span all matching items. If nothing matches, the method returns without drawing.
     */
    private fun configureSelectionBoxFor(lineGroupId: String): ChartFragment {
        adapter.apply {
            val matchingItems = (0 until itemCount)
                .mapNotNull { index -> itemAt(index)?.let { item -> index to item } }
                .filter {
                    it.second.points
                        .filter { point -> point.colorResource != null }
                        .any { point -> point.lineGroupId == lineGroupId }
                }

            val firstOne = matchingItems.minByOrNull { it.first } ?: return this@ChartFragment
            val lastOne = matchingItems.maxByOrNull { it.first } ?: return this@ChartFragment

            val left = firstOne.second.points
                .filter { it.lineGroupId == lineGroupId && it.colorResource != null }
                .minByOrNull { it.x }?.x ?: return this@ChartFragment
            val right = lastOne.second.points
                .filter { it.lineGroupId == lineGroupId && it.colorResource != null }
                .maxByOrNull { it.x }?.x ?: return this@ChartFragment

            val top = matchingItems
                .flatMap {
                    it.second.points.filter { point ->
                        point.lineGroupId == lineGroupId && point.colorResource != null
                    }
                }
                .minByOrNull { it.y }?.y ?: return this@ChartFragment
            val bottom = matchingItems
                .flatMap {
                    it.second.points.filter { point ->
                        point.lineGroupId == lineGroupId && point.colorResource != null
                    }
                }
                .maxByOrNull { it.y }?.y ?: return this@ChartFragment

            // Point y plus dpToPx(9) gives box y, the inverse of the shift in
            // configureCoordinatesToBeShownWith.
            val borderHeight = dpToPx(9).toDouble()
            val adjustedTop = top + borderHeight
            val adjustedBottom = bottom + borderHeight

            val itemWidth = dpToPx(48).toDouble()
            val offset = itemWidth / 2

            ((firstOne.first + 1) until lastOne.first)
                .mapNotNull { index -> itemAt(index)?.let { item -> index to item } }
                .onEach {
                    // Every index strictly between first and last, matching or not, gets
                    // full-width top and bottom lines, so gaps between matching items are bridged.
                    // Items outside the span are left untouched.
                    it.second.selectionBoxLines = listOf(
                        listOf(
                            ChartPoint(if (it.first == 0) offset else 0.0, adjustedTop),
                            ChartPoint(itemWidth, adjustedTop)
                        ),
                        listOf(
                            ChartPoint(if (it.first == 0) offset else 0.0, adjustedBottom),
                            ChartPoint(itemWidth, adjustedBottom)
                        )
                    )
                    updateItemWith(it.second.id)
                }

            // A single matching item gets a closed rectangle. Otherwise the first item's open
            // shape runs from its right edge to left, and the last item's shape runs from x 0 to
            // right.
            if (firstOne.first == lastOne.first) {
                firstOne.second.apply {
                    selectionBoxLines = listOf(
                        listOf(
                            ChartPoint(left, adjustedTop),
                            ChartPoint(right, adjustedTop),
                            ChartPoint(right, adjustedBottom),
                            ChartPoint(left, adjustedBottom),
                            ChartPoint(left, adjustedTop)
                        )
                    )
                }.run { updateItemWith(id) }
            } else {
                firstOne.second.apply {
                    selectionBoxLines = listOf(
                        listOf(
                            ChartPoint(itemWidth, adjustedTop),
                            ChartPoint(left, adjustedTop),
                            ChartPoint(left, adjustedBottom),
                            ChartPoint(itemWidth, adjustedBottom)
                        )
                    )
                }

                lastOne.second.apply {
                    selectionBoxLines = listOf(
                        listOf(
                            ChartPoint(0.0, adjustedTop),
                            ChartPoint(right, adjustedTop),
                            ChartPoint(right, adjustedBottom),
                            ChartPoint(0.0, adjustedBottom)
                        )
                    )
                }

                updateItemWith(firstOne.second.id)
                updateItemWith(lastOne.second.id)
            }
        }

        return this
    }

    /**
     * Let L = leftOffset() and s = scroll. The start margin is L − s until s passes L. After that
     * the margin is 0 and the width limit shrinks by s − L. For example, L = 24 and s = 10 give
     * margin 14, while s = 100 gives margin 0 and reduces the limit by 76.
     */
    private fun updateConstraintsOfSelectionView(): ChartFragment {
        val selectionBoxXSpace = leftOffset()
        val selectionBoxXPoint = recyclerView.computeHorizontalScrollOffset()
        if (selectionBoxXPoint > selectionBoxXSpace) {
            selectionViewConstraintSet.connect(
                R.id.chartFragmentSelectionView,
                START,
                PARENT_ID,
                START,
                0
            )

            // A null limit stays null and is passed on unchanged.
            selectionBoxWidthLimit()
                ?.let { it - (selectionBoxXPoint - selectionBoxXSpace) }.let {
                    selectionView.widthLimit(it)
                }
        } else {
            selectionViewConstraintSet.connect(
                R.id.chartFragmentSelectionView,
                START,
                PARENT_ID,
                START,
                selectionBoxXSpace - selectionBoxXPoint
            )

            selectionView.widthLimit(selectionBoxWidthLimit())
        }

        // When the visible right edge, s + extent, is within range − rightOffset(), the end margin
        // is 0. Otherwise the margin is the overshoot, capped at rightOffset(). For example, range
        // 1000, R 24, extent 400 and s 590 give 990 > 976, so the margin is min(24, 14) = 14.
        val selectionBoxWidth = recyclerView.computeHorizontalScrollExtent()
        val selectionBoxRightSpace = recyclerView.computeHorizontalScrollRange() - rightOffset()
        val selectionBoxRightPoint = selectionBoxXPoint + selectionBoxWidth
        if (selectionBoxRightPoint <= selectionBoxRightSpace) {
            selectionViewConstraintSet.connect(
                R.id.chartFragmentSelectionView,
                END,
                PARENT_ID,
                END,
                0
            )
        } else {
            val offset = min(rightOffset(), selectionBoxRightPoint - selectionBoxRightSpace)

            selectionViewConstraintSet.connect(
                R.id.chartFragmentSelectionView,
                END,
                PARENT_ID,
                END,
                offset
            )
        }

        (view as? ConstraintLayout)?.apply {
            // Only the first update after displayItems is posted to the layout's queue; the flag
            // is cleared before posting.
            if (shouldDelayOnUpdatingConstraints) {
                shouldDelayOnUpdatingConstraints = false
                post { selectionViewConstraintSet.applyTo(this) }
            } else {
                selectionViewConstraintSet.applyTo(this)
            }
        }

        return this
    }

    private fun updateIfOkayToSelect(isOkay: Boolean): ChartFragment {
        selectionView.isOkayToSelect(isOkay)
        return this
    }

    /**
     * Equals −min(scroll, leftOffset()); scroll 0 gives 0 either way. With leftOffset 72, scroll
     * 30 gives −30 and scroll 200 gives −72.
     */
    private fun updateOffsetXDiff(): ChartFragment {
        val initialOffset = leftOffset()
        val scrollOffset = recyclerView.computeHorizontalScrollOffset()

        offsetXDiff = when {
            scrollOffset == 0 -> {
                0
            }
            scrollOffset > initialOffset -> {
                -initialOffset
            }
            else -> {
                -scrollOffset
            }
        }

        return this
    }

    /**
     * INVISIBLE rather than GONE keeps both views in the layout while hidden.
     */
    private fun updateVisibilityIf(isEmpty: Boolean): ChartFragment {
        if (isEmpty) {
            with(selectionView) { visibility = View.INVISIBLE }
            with(noDataTextView) { visibility = View.VISIBLE }
        } else {
            with(selectionView) { visibility = View.VISIBLE }
            with(noDataTextView) { visibility = View.INVISIBLE }
        }

        return this
    }

    /**
     * The right end of the coloured data plus padding: index·W + maxX − W/2 + dpToPx(8). For
     * example, W = 48, highest coloured index 3, max x 30 and padding 8 give 144 + 30 − 24 + 8 =
     * 158. Null when no item has a coloured point, or when the value is not below the recycler
     * width.
     */
    private fun selectionBoxWidthLimit(): Int? =
        if (isAdapterInitialized() && adapter.itemCount > 0) {
            adapter.run {
                (0 until itemCount)
                    .mapNotNull { itemAt(it)?.let { valid -> it to valid } }
                    .filter { it.second.points.any { point -> point.colorResource != null } }
                    .map { it.first }
                    .maxOrNull()
                    ?.let { index ->
                        val itemWidth = dpToPx(48)
                        val lastItem = itemAt(index)
                        // x values are rounded up before taking the max; W is used when the item
                        // or its coloured points can't be read.
                        val maxX = lastItem?.points?.filter { it.colorResource != null }?.map { ceil(it.x) }?.maxOrNull()?.roundToInt() ?: itemWidth
                        val halfOfTheChartWidth = itemWidth / 2
                        val offsets = dpToPx(8)
                        val maxRightXPointOfSelectableView =
                            index * itemWidth + maxX - halfOfTheChartWidth + offsets
                        maxRightXPointOfSelectableView.takeIf { it < recyclerView.width }
                    }
            }
        } else {
            null
        }

    /**
     * Applies the limit without the scroll correction that updateConstraintsOfSelectionView adds.
     */
    private fun tryToLimitWidthOfSelectionBox(): ChartFragment {
        selectionBoxWidthLimit().let { selectionView.widthLimit(it) }

        return this
    }
}

/**
 * Half a cell width, the overlay's start inset at scroll 0; rightOffset gives the same value for
 * the end.
 */
private fun leftOffset() = 48.dpToPx() / 2

private fun rightOffset() = 48.dpToPx() / 2

/**
 * Inflates cell_chart_item for each holder. Binding copies the item's titles and its four point
 * lists into the holder's views. A null item leaves the holder as it was last bound.
 */
private fun chartAdapter(): CollectionFragmentAdapter<ChartDisplayItem, ChartItemViewHolder> = object : CollectionFragmentAdapter<ChartDisplayItem, ChartItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChartItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_chart_item, parent, false)
        return ChartItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChartItemViewHolder, position: Int) {
        val item: ChartDisplayItem? = itemAt(position)
        item?.let {
            holder.xTitleTextView.text = it.xTitleText
            holder.xSubtitleTextView.text = it.xSubtitleText
            holder.lineView.points(it.points)
            holder.coordinatesView.coordinates(it.coordinatesToBeShown)
            holder.highlightedLineView.lines(it.highlightedLines)
            holder.selectionBoxView.lines(it.selectionBoxLines)
        }
    }
}
