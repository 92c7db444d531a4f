/*
 * Shows the cumulative dose value and its start date from a snapshot item. Taps on the
 * dose-history and alarm-history areas are forwarded to callbacks set by the chainable
 * registration methods. updateItem stores the new item and re-renders. renderUi also runs after
 * view creation and on resume, so the labels track the latest stored item.
 */
package com.brinovan.accurad.raphael.prd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.ClickDelay

class ActivePrdDosageFragment : ActivePrdChildFragment() {
    // Internal callbacks
    internal var onWillViewDoseHistoryFromPrdMemory : ((ActivePrdDosageFragment) -> Unit)? = null
    internal var onWillViewAlarmHistoryFromPrdMemory : ((ActivePrdDosageFragment) -> Unit)? = null

    // Cached internal views
    private lateinit var activePrdDosageValue: TextView
    private lateinit var activePrdDosageDate : TextView

    /**
     * Starts with a default item so the first render has content; a null passed to updateItem
     * makes later renders leave the text as it was.
     */
    private var item: PrdSnapshotDisplayItem? = PrdSnapshotDisplayItem()
    private val clickDelay : ClickDelay by lazy { ClickDelay() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_active_prd_dosage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activePrdDosageValue = view.findViewById(R.id.activePrdDosageValue)
        activePrdDosageDate = view.findViewById(R.id.activePrdDosageDate)

        val activePrdDosageViewDoseHistory : View = view.findViewById(R.id.activePrdDosageViewDoseHistoryContent)
        val activePrdDosageViewAlarmHistory : View = view.findViewById(R.id.activePrdDosageViewAlarmHistoryContent)

        // Each tap's action runs through clickDelay.perform; with no callback registered, the tap
        // does nothing.
        activePrdDosageViewDoseHistory.setOnClickListener { clickDelay.perform {
            onWillViewDoseHistoryFromPrdMemory?.invoke(this)
        }}
        activePrdDosageViewAlarmHistory.setOnClickListener { clickDelay.perform {
            onWillViewAlarmHistoryFromPrdMemory?.invoke(this)
        }}
        renderUi()
    }

    override fun onResume() {
        super.onResume()
        renderUi()
    }

    override fun renderUi() {
        val context = requireContext()

        // A null item ends rendering early, leaving both labels unchanged.
        val item = item?: return;

        // The format string takes the value text first and the unit second.
        this.activePrdDosageValue.text = String.format(
                context.getString(R.string.format_cumulative_dose_display),
                item.cumulativeDoseValueText,
                item.cumulativeDoseValueUnit)

        this.activePrdDosageDate.text = String.format(
                context.getString(R.string.format_cumulative_dose_start_date),
                item.cumulativeDoseValueStartDate)
    }

    override fun updateItem(item: PrdSnapshotDisplayItem?) {
        prdSnapshotDisplay(item)
    }

    fun onWillViewAlarmHistoryFromPrdMemory(callback: ((ActivePrdDosageFragment) -> Unit)) : ActivePrdDosageFragment {
        onWillViewAlarmHistoryFromPrdMemory = callback
        return this
    }

    fun onWillViewDoseHistoryFromPrdMemory(callback: ((ActivePrdDosageFragment) -> Unit)) : ActivePrdDosageFragment {
        onWillViewDoseHistoryFromPrdMemory = callback
        return this
    }

    // prd snapshot display and associated ui
    private fun prdSnapshotDisplay(item: PrdSnapshotDisplayItem?) : ActivePrdDosageFragment {
        // Replaces the stored item, even with null, then re-renders and returns this.
        this.item = item
        renderUi()
        return this
    }

    companion object {

        val tag = "ActivePrdDosageFragment"

        @JvmStatic
        fun newInstance() =
                ActivePrdDosageFragment()
    }
}
