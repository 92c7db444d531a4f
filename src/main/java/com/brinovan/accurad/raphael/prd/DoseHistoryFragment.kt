/*
 * Plots dose history items as a line chart over a time axis and shows the details of the point the
 * user selects. The host stores items with displayItems and then calls refresh. refresh sorts the
 * items by date and has DoseHistoryXValueComputation derive the time range and granularity for the
 * selected interval. It then maps each item to a normalised x and rebuilds the chart data, label
 * formatter and selection listener. The interval prompt changes selectedInterval and redraws only
 * while no query handler is set. Views are looked up in onViewCreated, so refresh and the progress
 * and loading methods act only after it. onLoaded runs on the first resume, and the exported-file
 * callback runs in onDestroyView before the URI list is cleared.
 */
package com.brinovan.accurad.raphael.prd

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.DoseHistoryDisplayItem
import com.brinovan.accurad.raphael.settings.DateTimeSettingsFormatter
import com.brinovan.accurad.raphael.settings.defaultDateTimeSettingsFormatter
import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptDisplayItem
import com.brinovan.accurad.raphael.settings.showMultipleSelectorPromptFragment
import com.brinovan.accurad.raphael.shared.ClickDelay
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.log
import com.brinovan.accurad.raphael.shared.screenWidth

private const val INTERVAL_SELECTION_DAILY = "interval.selection.daily"
private const val INTERVAL_SELECTION_EVERY_30_MINUTES = "interval.selection.every.30.minutes"
private const val INTERVAL_SELECTION_EVERY_3_HOURS = "interval.selection.every.3.hours"
private const val INTERVAL_SELECTION_EVERY_5_MINUTES = "interval.selection.every.5.minutes"
private const val INTERVAL_SELECTION_HOURLY = "interval.selection.hourly"
private const val INTERVAL_SELECTION_MONTHLY = "interval.selection.monthly"
private const val INTERVAL_SELECTION_QUARTERLY = "interval.selection.quarterly"
private const val INTERVAL_SELECTION_WEEKLY = "interval.selection.weekly"
private const val INTERVAL_SELECTION_YEARLY = "interval.selection.yearly"

/**
 * Setters return the fragment so that configuration calls can be chained. The defaults give the
 * no-argument constructor that the framework rebuilds a restored fragment with.
 */
class DoseHistoryFragment(
    val dateTimeFormatter: DateTimeSettingsFormatter = defaultDateTimeSettingsFormatter(),
    val dateFormat: String = "", val timeFormat: String = ""
) : Fragment() {

    /**
     * The chart is nullable and refresh returns early without it, but the detail and interval text
     * views are lateinit and are written by refresh, so refresh must not run before onViewCreated.
     */
    private var chart: LineChart? = null
    private lateinit var dateTextView: TextView
    private lateinit var maxDoseRateTextView: TextView
    private lateinit var doseTextView: TextView
    private lateinit var durationTextView: TextView
    private lateinit var intervalSelectorView: View
    private lateinit var intervalTextView: TextView
    private var progressTextView: TextView? = null
    private var loadingView: ProgressBar? = null
    /**
     * Hourly by default. The axis granularity, the label format and the visible range in refresh
     * all depend on it, and the interval prompt changes it.
     */
    private var selectedInterval = DoseHistoryXValueComputation.AxisInterval.ONE_HOUR
    private var onLoaded: ((DoseHistoryFragment) -> Unit)? = null
    private var queryHandler: Handler? = null
    /**
     * Cleared on the first onResume, so onLoaded runs once per fragment instance.
     */
    private var isNeededToLoad = true
    /**
     * Holds the time range from the last refresh; the axis label formatter reads it each time the
     * chart draws labels.
     */
    private val xValueComputation by lazy { DoseHistoryXValueComputation() }
    private val clickDelay by lazy { ClickDelay() }
    private val userInfo: MutableMap<String, Any> = mutableMapOf()
    /**
     * Copies of the host's items. Setting them does not redraw; refresh reads this list.
     */
    private var displayItems: List<DoseHistoryDisplayItem> = emptyList()
    /**
     * URIs registered by the host; they are cleared in onDestroyView after
     * onWillRemoveExportedFiles has run.
     */
    private val exportedFileUris: MutableList<Uri> = mutableListOf()
    private var onWillRemoveExportedFiles: ((DoseHistoryFragment) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dose_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chart = view.findViewById(R.id.doseHistoryLineChart)
        dateTextView = view.findViewById(R.id.doseHistoryDateValueTextView)
        maxDoseRateTextView = view.findViewById(R.id.doseHistoryMaxDoseRateValueTextView)
        doseTextView = view.findViewById(R.id.doseHistoryDoseValueTextView)
        durationTextView = view.findViewById(R.id.doseHistoryDurationValueTextView)
        intervalSelectorView = view.findViewById(R.id.doseHistoryIntervalSelectorView)
        intervalTextView = intervalSelectorView.findViewById(R.id.doseHistoryIntervalTextView)
        progressTextView = view.findViewById(R.id.doseHistoryProgressTextView)
        loadingView = view.findViewById(R.id.doseHistoryLoadingView)
        intervalSelectorView.setOnClickListener {
            clickDelay.perform {
                showIntervalSelector()
            }
        }
        // Label text settings are applied once here; refresh only feeds new dates and intervals
        // into the same instance.
        xValueComputation
            .formatStringShouldBeUppercase(true)
            .weekText(view.context.getString(R.string.graph_week))
            .quarterText(view.context.getString(R.string.graph_quarter))
        chart?.apply {
            getPaint(Chart.PAINT_INFO).apply {
                color = Color.WHITE
                typeface = ResourcesCompat.getFont(view.context, R.font.regular)
            }
            setNoDataText(getString(R.string.no_data))
            // Only horizontal zoom is allowed, so pinching stretches the time axis while the dose
            // axis keeps its scale.
            setScaleYEnabled(false)
            xAxis.apply {
                isEnabled = true
                setDrawGridLines(true)
                // The axis is fixed to 0–1 to match the x values refresh computes as an offset
                // from minTime divided by distance.
                axisMaximum = 1f
                axisMinimum = 0f
                position = XAxis.XAxisPosition.BOTTOM
                gridColor = ContextCompat.getColor(view.context, R.color.dark_gray_1)
                gridLineWidth = dpToPx(1).toFloat()
                textColor = Color.WHITE
                isGranularityEnabled = true
                typeface = ResourcesCompat.getFont(view.context, R.font.regular)
                axisLineColor = ContextCompat.getColor(view.context, R.color.dark_gray_1)
                axisLineWidth = dpToPx(1).toFloat()
            }
            axisRight.isEnabled = false
            axisLeft.apply {
                setDrawGridLines(false)
                textColor = Color.WHITE
                typeface = ResourcesCompat.getFont(view.context, R.font.regular)
                gridColor = ContextCompat.getColor(view.context, R.color.dark_gray_1)
                gridLineWidth = dpToPx(1).toFloat()
                axisLineColor = ContextCompat.getColor(view.context, R.color.dark_gray_1)
                axisLineWidth = dpToPx(1).toFloat()
            }
            legend.isEnabled = false
            // An empty description text means the chart draws no description label.
            Description().let { desc ->
                desc.text = ""
                description = desc
            }
        }
        // Detail labels start as N/A until a point is selected after a refresh.
        intervalTextView.text = intervalText()
        dateTextView.text = getString(R.string.na)
        maxDoseRateTextView.text = getString(R.string.na)
        doseTextView.text = getString(R.string.na)
        durationTextView.text = getString(R.string.na)
        // The selector stays disabled until refresh finds at least one item.
        intervalSelectorView.isClickable = false
    }

    override fun onResume() {
        super.onResume()
        if (isNeededToLoad) {
            isNeededToLoad = false
            onLoaded?.invoke(this)
        }
    }

    override fun onDestroyView() {
        // Handler work is cancelled first. The URI list is cleared after the host callback, so the
        // callback can still read allExportedFileUris.
        cleanUpQueryHandler()
        onWillRemoveExportedFiles?.invoke(this)
        exportedFileUris.clear()
        super.onDestroyView()
    }

    fun userInfo(key: String, value: Any): DoseHistoryFragment {
        userInfo[key] = value
        return this
    }

    fun userInfoValueFor(key: String): Any? {
        return userInfo[key]
    }

    fun onLoaded(callback: (DoseHistoryFragment) -> Unit): DoseHistoryFragment {
        this.onLoaded = callback
        return this
    }

    fun queryHandler() = queryHandler

    infix fun queryHandler(value: Handler): DoseHistoryFragment {
        this.queryHandler = value
        return this
    }

    fun cleanUpQueryHandler(): DoseHistoryFragment {
        queryHandler?.removeCallbacksAndMessages(null)
        queryHandler = null
        return this
    }

    fun updateProgress(text: String): DoseHistoryFragment {
        progressTextView?.text = text
        return this
    }

    fun showProgressView(): DoseHistoryFragment {
        progressTextView?.visibility = View.VISIBLE
        return this
    }

    fun hideProgressView(): DoseHistoryFragment {
        progressTextView?.visibility = View.GONE
        return this
    }

    fun showLoadingView(): DoseHistoryFragment {
        loadingView?.visibility = View.VISIBLE
        return this
    }

    fun hideLoadingView(): DoseHistoryFragment {
        loadingView?.visibility = View.GONE
        return this
    }

    fun refresh(): DoseHistoryFragment {
        // Returns without change when the fragment is detached or the chart view is missing.
        val ctx = context ?: return this
        val ch = chart ?: return this
        intervalTextView.text = intervalText()
        dateTextView.text = ctx.getString(R.string.na)
        maxDoseRateTextView.text = ctx.getString(R.string.na)
        doseTextView.text = ctx.getString(R.string.na)
        durationTextView.text = ctx.getString(R.string.na)
        // Old data, zoom and pan are dropped so each refresh starts from the full view.
        ch.clear()
        ch.fitScreen()
        ch.resetZoom()
        // Sorted by item date in milliseconds, so entries reach the chart in time order whatever
        // order the host used.
        val orderedDisplayItems = displayItems.sortedBy {
            it.date.time
        }
        // With no items the chart keeps the no-data text, the details read N/A and the interval
        // selector stays disabled.
        if (orderedDisplayItems.isEmpty()) {
            intervalSelectorView.isClickable = false
            return this
        }
        intervalSelectorView.isClickable = true
        // The range is built from each item's start and end dates, while the plotted x below uses
        // only the end date.
        xValueComputation.updateUsing(
            orderedDisplayItems.map {
                DoseDate(it.startDate, it.endDate)
            },
            selectedInterval
        )
        // x is the item's end time normalised against the computed time range
        val lineDataValues = orderedDisplayItems.map {
            // For example, with minTime 1,000 ms and distance 4,000 ms, an item ending at 3,000 ms
            // plots at x = 0.5. The entry keeps a copy of the item so selection can show its
            // texts.
            val x = (it.endDate.time - xValueComputation.minTime()).toFloat() / xValueComputation.distance()
            GraphEntry(
                it.copy(),
                x,
                it.dose
            )
        }
        val interval = selectedInterval
        val granularity = xValueComputation.granularityFor(interval)
        // For example, if screenWidth() returns 1440, then 1440 * 5 / 720 = 10, so at most ten
        // granularity steps are visible at once.
        ch.setVisibleXRangeMaximum(screenWidth() * 5 / 720 * granularity)
        ch.xAxis.granularity = granularity
        // The formatter captures this refresh's interval, so labels keep that interval's format
        // until the next refresh.
        ch.xAxis.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                return xValueComputation.formatAxisLabelText(value, interval).also {
                    log("DoseHistoryFragment formatAxisLabelText axisLabel=$it")
                }
            }
        }
        ch.data = LineData(
            LineDataSet(lineDataValues, null).apply {
                setDrawValues(false)
                setDrawCircleHole(false)
                circleColor = ContextCompat.getColor(ctx, R.color.sky_blue_1)
                color = ContextCompat.getColor(ctx, R.color.sky_blue_1)
            }
        )
        // The listener is replaced on each refresh. A selection fills the four detail texts from
        // the entry's item, and clearing the selection resets them to N/A.
        ch.setOnChartValueSelectedListener(
            object : OnChartValueSelectedListener {
                override fun onNothingSelected() {
                    val context = this@DoseHistoryFragment.context ?: return
                    dateTextView.text = context.getString(R.string.na)
                    maxDoseRateTextView.text = context.getString(R.string.na)
                    doseTextView.text = context.getString(R.string.na)
                    durationTextView.text = context.getString(R.string.na)
                }

                override fun onValueSelected(e: Entry?, h: Highlight?) {
                    context ?: return
                    // Entries that are not GraphEntry instances are ignored, leaving the current
                    // texts.
                    val graphEntry = e as? GraphEntry ?: return
                    dateTextView.text = graphEntry.displayItem.dateText
                    maxDoseRateTextView.text = graphEntry.displayItem.maxDoseRateText
                    doseTextView.text = graphEntry.displayItem.doseText
                    durationTextView.text = graphEntry.displayItem.durationText
                }

            }
        )
        return this
    }

    fun displayItems(list: List<DoseHistoryDisplayItem>): DoseHistoryFragment {
        // Stores copies, so later changes to the host's objects do not alter what refresh plots.
        this.displayItems = list.map {
            it.copy()
        }
        return this
    }

    fun hasDoseHistoryDisplayItems(): Boolean {
        return displayItems.isNotEmpty()
    }

    fun addExportedFileUri(value: Uri): DoseHistoryFragment {
        exportedFileUris.add(value)
        return this
    }

    fun allExportedFileUris(): List<Uri> {
        // Returns a new list, so callers cannot modify the stored URIs.
        return exportedFileUris.map {
            it
        }
    }

    fun onWillRemoveExportedFiles(
        callback: (DoseHistoryFragment) -> Unit
    ): DoseHistoryFragment {
        onWillRemoveExportedFiles = callback
        return this
    }

    /**
     * Because x grows with each item's end time, the largest x is the latest item, so this scrolls
     * the view to the newest data. It does nothing when the chart has no data.
     */
    fun focusOnTheLatestData(): DoseHistoryFragment {
        chart?.apply {
            data?.let { data ->
                moveViewToX(data.xMax)
            }
        }
        return this
    }

    private fun showIntervalSelector(): DoseHistoryFragment {
        // Nothing is shown when showMultipleSelectorPromptFragment returns null; otherwise each
        // option is pre-checked when it matches the current interval.
        childFragmentManager.showMultipleSelectorPromptFragment()?.let { prompt ->
            prompt.isSingleSelection(true)
                .title(getString(R.string.select_interval))
                .display(
                    listOf(
                        MultipleSelectorPromptDisplayItem(
                            "interval.selection.every.5.minutes",
                            getString(R.string.every_five_minutes),
                            selectedInterval == DoseHistoryXValueComputation.AxisInterval.FIVE_MINUTE
                        ),
                        MultipleSelectorPromptDisplayItem(
                            "interval.selection.hourly",
                            getString(R.string.hourly),
                            selectedInterval == DoseHistoryXValueComputation.AxisInterval.ONE_HOUR
                        ),
                        MultipleSelectorPromptDisplayItem(
                            "interval.selection.every.3.hours",
                            getString(R.string.every_three_hours),
                            selectedInterval == DoseHistoryXValueComputation.AxisInterval.THREE_HOUR
                        ),
                        MultipleSelectorPromptDisplayItem(
                            "interval.selection.daily",
                            getString(R.string.daily),
                            selectedInterval == DoseHistoryXValueComputation.AxisInterval.DAILY
                        ),
                        MultipleSelectorPromptDisplayItem(
                            "interval.selection.weekly",
                            getString(R.string.weekly),
                            selectedInterval == DoseHistoryXValueComputation.AxisInterval.WEEKLY
                        ),
                        MultipleSelectorPromptDisplayItem(
                            "interval.selection.monthly",
                            getString(R.string.monthly),
                            selectedInterval == DoseHistoryXValueComputation.AxisInterval.MONTHLY
                        ),
                        MultipleSelectorPromptDisplayItem(
                            "interval.selection.quarterly",
                            getString(R.string.quarterly),
                            selectedInterval == DoseHistoryXValueComputation.AxisInterval.QUARTERLY
                        ),
                        MultipleSelectorPromptDisplayItem(
                            "interval.selection.yearly",
                            getString(R.string.yearly),
                            selectedInterval == DoseHistoryXValueComputation.AxisInterval.YEARLY
                        )
                    )
                )
                .onWillTriggerPositiveAction {
                    // Only the first selected id is used, matching the single-selection mode set
                    // above.
                    it.selectedIds().firstOrNull()?.let { id ->
                        val interval: DoseHistoryXValueComputation.AxisInterval? =
                            when (id) {
                                "interval.selection.every.5.minutes" -> DoseHistoryXValueComputation.AxisInterval.FIVE_MINUTE
                                "interval.selection.every.30.minutes" -> DoseHistoryXValueComputation.AxisInterval.THIRTY_MINUTE
                                "interval.selection.hourly" -> DoseHistoryXValueComputation.AxisInterval.ONE_HOUR
                                "interval.selection.every.3.hours" -> DoseHistoryXValueComputation.AxisInterval.THREE_HOUR
                                "interval.selection.daily" -> DoseHistoryXValueComputation.AxisInterval.DAILY
                                "interval.selection.weekly" -> DoseHistoryXValueComputation.AxisInterval.WEEKLY
                                "interval.selection.monthly" -> DoseHistoryXValueComputation.AxisInterval.MONTHLY
                                "interval.selection.quarterly" -> DoseHistoryXValueComputation.AxisInterval.QUARTERLY
                                "interval.selection.yearly" -> DoseHistoryXValueComputation.AxisInterval.YEARLY
                                else -> null
                            }
                        // A new interval is applied only while no query handler is set; otherwise
                        // the choice is discarded, but the prompt is still dismissed.
                        if (interval != null && interval != selectedInterval) {
                            if (queryHandler == null) {
                                selectedInterval = interval
                                // Redraws with the new interval and then scrolls to the latest
                                // point.
                                refresh().focusOnTheLatestData()
                            }
                        }
                    }
                    it.dismiss()
                }
        }
        return this
    }

    private fun intervalText(): String {
        // Gives an empty string when the fragment has no context, for example after it is
        // detached.
        return context?.let {
            it.getString(
                when (selectedInterval) {
                    DoseHistoryXValueComputation.AxisInterval.FIVE_MINUTE -> R.string.every_five_minutes
                    DoseHistoryXValueComputation.AxisInterval.THIRTY_MINUTE -> R.string.every_thirty_minutes
                    DoseHistoryXValueComputation.AxisInterval.ONE_HOUR -> R.string.hourly
                    DoseHistoryXValueComputation.AxisInterval.THREE_HOUR -> R.string.every_three_hours
                    DoseHistoryXValueComputation.AxisInterval.DAILY -> R.string.daily
                    DoseHistoryXValueComputation.AxisInterval.WEEKLY -> R.string.weekly
                    DoseHistoryXValueComputation.AxisInterval.MONTHLY -> R.string.monthly
                    DoseHistoryXValueComputation.AxisInterval.QUARTERLY -> R.string.quarterly
                    DoseHistoryXValueComputation.AxisInterval.YEARLY -> R.string.yearly
                }
            )
        } ?: ""
    }

    companion object {
        @JvmStatic
        fun newInstance(
            dateTimeFormatter: DateTimeSettingsFormatter,
            dateFormat: String,
            timeFormat: String
        ): DoseHistoryFragment {
            // Passes the formatter and format strings straight to the constructor, whose defaults
            // serve the no-argument case.
            return DoseHistoryFragment(
                dateTimeFormatter = dateTimeFormatter,
                dateFormat = dateFormat,
                timeFormat = timeFormat
            )
        }
    }
}
