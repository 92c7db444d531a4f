/*
 * Shows one device snapshot: battery, connection, dose, streaming or alarm state, and a send
 * button. All shown values live in one PrdSnapshotDisplayItem. Each update method replaces that
 * item with a changed copy, then calls updateView, which writes the item into the views and
 * returns the fragment so calls can be chained. Views are bound in onViewCreated, and updateView
 * runs again there and in onResume, so an item given before the view existed is applied once it
 * does. Send clicks pass through ClickDelay to the onWillSend callback.
 */
package com.brinovan.accurad.raphael.prd

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.ClickDelay
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

/**
 * The item passed here seeds displayItem; when it is null, a default-constructed item is used
 * instead.
 */
class PrdSnapshotFragment(defaultDisplayItem: PrdSnapshotDisplayItem? = null) : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(): PrdSnapshotFragment {
            return PrdSnapshotFragment()
        }
        
        @JvmStatic
        fun newInstance(displayItem: PrdSnapshotDisplayItem): PrdSnapshotFragment {
            return PrdSnapshotFragment(displayItem)
        }
    }

    private lateinit var batteryTextView: TextView
    private lateinit var batteryPercentTextView: TextView
    private lateinit var batteryLevelView: View
    private lateinit var connectedStatusTextView: TextView
    private lateinit var radResponderStatusTextView: TextView
    private lateinit var spirviewMobileStatusTextView: TextView
    private lateinit var doseValueTextView: TextView
    private lateinit var doseUnitTextView: TextView
    private lateinit var streamingDataIconImageView: ImageView
    private lateinit var streamingDataTextView: TextView
    private lateinit var loadingView: ProgressBar
    private lateinit var sendButton: Button
    private lateinit var batteryEmptyView: ImageView
    private lateinit var prdSnapshotAlarmStatusText: TextView
    private lateinit var prdSnapshotStreamingDataLoader: ProgressBar

    /**
     * Single source of state for updateView; every update method replaces or copies it before
     * redrawing.
     */
    private var displayItem: PrdSnapshotDisplayItem = defaultDisplayItem ?: PrdSnapshotDisplayItem()

    /**
     * Created on first click, not when the fragment is built.
     */
    private val clickDelay: ClickDelay by lazy {
        ClickDelay()
    }
    // Measured once from the laid-out battery view, then reused for scaling
    private var batteryLevelFullHeight: Int = -1

    /**
     * Stays null until onWillSend(callback) is called; until then a send click runs nothing.
     */
    private var onWillSend: ((PrdSnapshotFragment) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_prd_snapshot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        batteryTextView = view.findViewById(R.id.prdSnapshotBatteryTextView)
        batteryPercentTextView = view.findViewById(R.id.prdSnapshotBatteryPercenTextView)
        val batteryView = view.findViewById<View>(R.id.prdSnapshotBatteryView)
        batteryLevelView = batteryView.findViewById(R.id.batteryLevelView)
        connectedStatusTextView = view.findViewById(R.id.prdSnapshotConnectedStatusTextView)
        radResponderStatusTextView = view.findViewById(R.id.prdSnapshotRadResponderConnectedStatusTextView)
        spirviewMobileStatusTextView = view.findViewById(R.id.prdSnapshotSPIRViewStatusTextView)
        doseValueTextView = view.findViewById(R.id.prdSnapshotDoseValueTextView)
        doseUnitTextView = view.findViewById(R.id.prdSnapshotDoseUnitTextView)
        streamingDataIconImageView = view.findViewById(R.id.prdSnapshotStreamingDataIconImageView)
        streamingDataTextView = view.findViewById(R.id.prdSnapshotStreamingDataTextView)
        loadingView = view.findViewById(R.id.prdSnapshotSendingLoadingView)
        sendButton = view.findViewById(R.id.prdSnapshotSendButton)
        sendButton.setOnClickListener {
            // The callback gets this fragment, so the caller can chain calls such as
            // disableSendButton and showLoadingOnSending on it.
            clickDelay.perform {
                onWillSend?.invoke(this)
            }
        }
        batteryEmptyView = view.findViewById(R.id.batteryEmptyView)
        prdSnapshotAlarmStatusText = view.findViewById(R.id.prdSnapshotAlarmStatusText)
        prdSnapshotStreamingDataLoader = view.findViewById(R.id.prdSnapshotStreamingDataLoader)

        // Runs only after every lateinit view above is bound, because updateView reads all of
        // them.
        updateView()
    }

    override fun onResume() {
        super.onResume()

        // Redraws with the current item each time the fragment resumes.
        updateView()
    }

    fun displayItem(value: PrdSnapshotDisplayItem): PrdSnapshotFragment {
        displayItem = value
        return updateView()
    }

    /**
     * Calling with no arguments clears the percent text and sets level 100, which draws a full
     * green bar.
     */
    fun updateBattery(percentText: String = "", level: Int = 100): PrdSnapshotFragment {
        displayItem = displayItem.copy(batteryPercentText = percentText, batteryLevel = level)
        return updateView()
    }

    fun updateConnectionStatus(isConnected: Boolean = true, text: String = ""): PrdSnapshotFragment {
        displayItem = displayItem.copy(isConnected = isConnected, connectionStatusText = text)
        return updateView()
    }

    fun updateDose(valueText: String = "", unitText: String = ""): PrdSnapshotFragment {
        displayItem = displayItem.copy(doseValueText = valueText, doseUnitText = unitText)
        return updateView()
    }

    fun updateStreamingStatus(isStreaming: Boolean = true): PrdSnapshotFragment {
        displayItem = displayItem.copy(isStreaming = isStreaming)
        return updateView()
    }

    fun onWillSend(callback: (PrdSnapshotFragment) -> Unit): PrdSnapshotFragment {
        onWillSend = callback
        return this
    }

    /**
     * This and the next three methods do nothing until onViewCreated has bound the view they
     * change.
     */
    fun disableSendButton(): PrdSnapshotFragment {
        if (this::sendButton.isInitialized) {
            sendButton.isEnabled = false
        }
        return this
    }

    fun enableSendButton(): PrdSnapshotFragment {
        if (this::sendButton.isInitialized) {
            sendButton.isEnabled = true
        }
        return this
    }

    fun hideLoadingOnSending(): PrdSnapshotFragment {
        if (this::loadingView.isInitialized) {
            loadingView.visibility = View.GONE
        }
        return this
    }

    fun showLoadingOnSending(): PrdSnapshotFragment {
        if (this::loadingView.isInitialized) {
            loadingView.visibility = View.VISIBLE
        }
        return this
    }

    /**
     * Neither the button nor displayItem.sendButtonText changes unless the button is bound; once
     * it is, updateView keeps showing this text.
     */
    fun updateSendButton(text: String): PrdSnapshotFragment {
        if (this::sendButton.isInitialized) {
            sendButton.text = text
            displayItem.sendButtonText = text
        }
        return this
    }

    private fun updateView(): PrdSnapshotFragment {
        // With no context the fragment is not attached, so the method returns without touching any
        // view.
        val context: Context = context ?: return this

        // Keeps the spinner one unit above the button's elevation so it is drawn on top of the
        // button.
        loadingView.elevation = sendButton.elevation + 1.0f

        connectedStatusTextView.text = displayItem.connectionStatusText
        connectedStatusTextView.isSelected = displayItem.isConnected
        radResponderStatusTextView.isSelected = displayItem.isRadResponderConnected
        // These two visibilities are only first guesses; the disconnected and supervision branches
        // below can hide them again.
        spirviewMobileStatusTextView.visibility = if (displayItem.supervisionEnabled) View.VISIBLE else View.GONE
        radResponderStatusTextView.visibility = if (displayItem.isRadResponderEnabled) View.VISIBLE else View.GONE
        doseValueTextView.text = displayItem.doseValueText
        doseUnitTextView.text = displayItem.doseUnitText
        streamingDataIconImageView.isSelected = displayItem.isStreaming
        streamingDataTextView.text = displayItem.streamingDataText
        batteryTextView.text = displayItem.batteryText

        // On USB the percent label shows the USB string and the level bar is made INVISIBLE, so it
        // keeps its space in the layout.
        if (displayItem.usbConnected) {
            batteryPercentTextView.text = getString(R.string.usb)
            batteryEmptyView.setImageResource(R.drawable.usb_connected)
            batteryLevelView.visibility = View.INVISIBLE
        }
        else {
            batteryPercentTextView.text = displayItem.batteryPercentText
            batteryEmptyView.setImageResource(R.drawable.empty_battery)
            batteryLevelView.visibility = View.VISIBLE
        }

        // The streaming label is sky blue only when streaming and supervision is connected; in
        // every other case it is gray.
        streamingDataTextView.setTextColor(ContextCompat.getColor(
            context,
            if (displayItem.isStreaming && displayItem.supervisionConnected) R.color.sky_blue_1 else R.color.gray_2
        ))
        sendButton.text = displayItem.sendButtonText

        // Posted so the code runs after layout, when height is real; the first run stores the full
        // height before the bar is first resized.
        batteryLevelView.post {
            if (batteryLevelFullHeight < 0) {
                batteryLevelFullHeight = batteryLevelView.height
            }

            var batteryBarColorResourceId = R.color.green
            // Clamps the level to 0..100 and picks the color: 35 gives yellow, 5 gives yellow and
            // then red, 120 gives 100 and green, and -3 gives 0 and green, so the bar has no
            // height.
            val clippingBoundary: Int = when {
                displayItem.batteryLevel < 0 -> 0
                displayItem.batteryLevel >= 100 -> 100
                else -> {
                    if (displayItem.batteryLevel < 50) {
                        batteryBarColorResourceId = R.color.yellow_1
                    }
                    if (displayItem.batteryLevel < 10) {
                        batteryBarColorResourceId = R.color.red_1
                    }

                    displayItem.batteryLevel
                }
            }

            // Example: with a full height of 80 px and level 35, the bar is 0.35 × 80 = 28 px
            // high.
            val batteryPlotHeight = (clippingBoundary.toFloat() / 100 * batteryLevelFullHeight).roundToInt()
            val batteryLevelViewLayoutParams = batteryLevelView.layoutParams
            batteryLevelViewLayoutParams.height = batteryPlotHeight
            batteryLevelView.layoutParams = batteryLevelViewLayoutParams

            batteryLevelView.setBackgroundColor(ContextCompat.getColor(context, batteryBarColorResourceId))
        }

        // Defaults are reset on every pass because the branches below can return early.
        prdSnapshotAlarmStatusText.visibility = View.INVISIBLE
        streamingDataTextView.visibility = View.VISIBLE
        var textColor = ContextCompat.getColor(context, R.color.white)

        // When disconnected, both service status views are hidden and the dose text turns gray.
        if (!displayItem.isConnected) {
            radResponderStatusTextView.visibility = View.GONE
            spirviewMobileStatusTextView.visibility = View.GONE
            textColor = ContextCompat.getColor(context, R.color.gray_2)
        }

        doseValueTextView.setTextColor(textColor)
        doseUnitTextView.setTextColor(textColor)

        // A non-empty address that is not connected, or not streaming, shows the loader in place
        // of the icon; the streaming text stays visible and no alarm text is shown.
        if (displayItem.address.isNotEmpty() && (!displayItem.isConnected || !displayItem.isStreaming)) {
            prdSnapshotStreamingDataLoader.visibility = View.VISIBLE
            streamingDataIconImageView.visibility = View.INVISIBLE
        }
        else {
            prdSnapshotStreamingDataLoader.visibility = View.INVISIBLE
            streamingDataIconImageView.visibility = View.VISIBLE
            streamingDataTextView.visibility = View.INVISIBLE

            // Any alarm state other than INITIALIZED takes the place of the icon. It shows the
            // state's name in the state's color, and returns early, so the supervision checks
            // below are skipped.
            if (displayItem.prdDisplayState != SnapshotAlarmState.INITIALIZED) {
                val prdDisplayState = displayItem.prdDisplayState

                prdSnapshotAlarmStatusText.setTextColor(
                    ContextCompat.getColor(
                        context,
                        prdDisplayState.colorResource()
                    )
                )
                prdSnapshotAlarmStatusText.text =
                    getString(prdDisplayState.nameStringResource())
                prdSnapshotAlarmStatusText.visibility = View.VISIBLE
                streamingDataIconImageView.visibility = View.INVISIBLE
                return this
            }

            // With supervision disabled, neither the icon nor the supervision status is shown, so
            // this branch shows no streaming indicator at all.
            if (!displayItem.supervisionEnabled) {
                streamingDataIconImageView.visibility = View.INVISIBLE
                spirviewMobileStatusTextView.visibility = View.GONE
                return this
            }
            // Supervision is enabled here, so its status is shown, selected when supervision is
            // connected.
            spirviewMobileStatusTextView.visibility = View.VISIBLE
            spirviewMobileStatusTextView.isSelected = displayItem.supervisionConnected
        }

        return this
    }
}
