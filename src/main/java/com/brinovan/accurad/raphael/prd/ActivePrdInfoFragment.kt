/*
 * Renders one PRD snapshot from a PrdSnapshotDisplayItem into the views of
 * fragment_active_prd_info: connection, dose, battery, streaming and alarm status. onViewCreated
 * binds every view, attaches a NoPrdConnectedFragment child once, and then calls renderUi.
 * updateItem and prdSnapshotDisplay only store a new item, so the screen changes only on the next
 * renderUi call. renderUi treats the item as empty unless it is connected or has a non-empty
 * address; when empty, it hides the detail views and shows the child fragment instead. Battery bar
 * sizing is posted to run after layout, so the bar's full height can be measured and cached.
 */
package com.brinovan.accurad.raphael.prd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brinovan.accurad.raphael.R
import kotlin.math.roundToInt

class ActivePrdInfoFragment : ActivePrdChildFragment() {

    companion object {
        val tag = "ActivePrdInfoFragment"

        @JvmStatic
        fun newInstance() = ActivePrdInfoFragment()
    }

    /**
     * Starts as a default-constructed item rather than null, so the first render in onViewCreated
     * reads its fields. It can later become null through updateItem, which renderUi treats as
     * empty.
     */
    private var item: PrdSnapshotDisplayItem? = PrdSnapshotDisplayItem()

    /**
     * All these views are bound in onViewCreated. renderUi reads them after its context check, so
     * calling it before onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var prdSnapshotConnectedStatusTextView: TextView
    private lateinit var prdSnapshotDoseValueTextView: TextView
    private lateinit var prdSnapshotDoseUnitTextView: TextView
    private lateinit var prdSnapshotRadResponderConnectedStatusTextView: TextView
    private lateinit var prdSnapshotStreamingDataIconImageView: ImageView
    private lateinit var prdSnapshotStreamingDataTextView: TextView
    private lateinit var prdSnapshotSPIRViewStatusTextView: TextView
    private lateinit var batteryLevelView: View
    private lateinit var prdSnapshotBatteryView: View
    private lateinit var prdSnapshotBatteryTextView: TextView
    private lateinit var batteryPercentTextView: TextView
    private lateinit var batteryIconView: ImageView
    private lateinit var prdSnapshotStreamingDataLoader: ProgressBar
    private lateinit var prdSnapshotAlarmStatusText: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_active_prd_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        prdSnapshotConnectedStatusTextView = view.findViewById(R.id.prdSnapshotConnectedStatusTextView)
        prdSnapshotDoseValueTextView = view.findViewById(R.id.prdSnapshotDoseValueTextView)
        prdSnapshotDoseUnitTextView = view.findViewById(R.id.prdSnapshotDoseUnitTextView)
        prdSnapshotRadResponderConnectedStatusTextView = view.findViewById(R.id.prdSnapshotRadResponderConnectedStatusTextView)
        prdSnapshotStreamingDataIconImageView = view.findViewById(R.id.prdSnapshotStreamingDataIconImageView)
        prdSnapshotStreamingDataTextView = view.findViewById(R.id.prdSnapshotStreamingDataTextView)
        prdSnapshotSPIRViewStatusTextView = view.findViewById(R.id.prdSnapshotSPIRViewStatusTextView)
        batteryLevelView = view.findViewById(R.id.batteryLevelView)
        prdSnapshotBatteryView = view.findViewById(R.id.prdSnapshotBatteryView)
        prdSnapshotBatteryTextView = view.findViewById(R.id.prdSnapshotBatteryTextView)
        batteryPercentTextView = view.findViewById(R.id.prdSnapshotBatteryPercenTextView)
        batteryIconView = view.findViewById(R.id.batteryEmptyView)
        prdSnapshotStreamingDataLoader = view.findViewById(R.id.prdSnapshotStreamingDataLoader)
        prdSnapshotAlarmStatusText = view.findViewById(R.id.prdSnapshotAlarmStatusText)

        // The tag lookup keeps the placeholder child from being added a second time when the child
        // fragment manager already holds it, as after the fragment is recreated.
        if (childFragmentManager.findFragmentByTag(NoPrdConnectedFragment.tag) == null) {
            childFragmentManager.beginTransaction().apply {
                replace(R.id.noPrdContent, NoPrdConnectedFragment.newInstance(), NoPrdConnectedFragment.tag)
                commit()
            }
        }

        renderUi()
    }

    /**
     * Full height of the battery bar in pixels, with -1 meaning not yet measured. It is cached
     * because each render shrinks the bar's layout height, so reading the height again later would
     * give the scaled value, not the full one.
     */
    private var batteryLevelFullHeight = -1

    override fun renderUi() {
        val context = this.context ?: return

        val item = this.item
        // A null item counts as empty, and so does a disconnected item whose address is null or
        // empty.
        val itemIsNotEmpty = (item.let { t -> t?.isConnected ?: false || (t?.address?.length ?: 0) > 0 }) ?: false

        var id = R.color.gray_2
        var batteryLevel = 0
        var batteryPercentText = ""
        var usbConnected = false

        // Placeholder text used only when the item is null; a non-null item overwrites it with its
        // own connectionStatusText below.
        prdSnapshotConnectedStatusTextView.text = activity?.getString(R.string.no_prd_connected) ?: ""
        prdSnapshotConnectedStatusTextView.isSelected = itemIsNotEmpty

        if (item != null) {
            item.apply {
                // Battery values are copied into locals because the posted battery block runs
                // later and reads these locals, not the item.
                batteryPercentText = item.batteryPercentText
                batteryLevel = item.batteryLevel
                usbConnected = item.usbConnected

                prdSnapshotConnectedStatusTextView.text = connectionStatusText
                prdSnapshotConnectedStatusTextView.isSelected = isConnected
                prdSnapshotDoseValueTextView.text = doseValueText
                prdSnapshotDoseUnitTextView.text = doseUnitText
                prdSnapshotRadResponderConnectedStatusTextView.isSelected = isRadResponderConnected
                prdSnapshotRadResponderConnectedStatusTextView.visibility = if (isRadResponderEnabled) View.VISIBLE else View.GONE
                prdSnapshotStreamingDataIconImageView.isSelected = isStreaming

                // Streaming text is highlighted only when streaming and supervision is connected.
                // For example, streaming with supervisionConnected false stays gray.
                id = if (isStreaming && supervisionConnected) R.color.sky_blue_1 else R.color.gray_2
                prdSnapshotStreamingDataTextView.text = item.streamingDataText
                prdSnapshotStreamingDataTextView.setTextColor(ContextCompat.getColor(context, id))

                // A disconnected item hides the responder status even when isRadResponderEnabled
                // is true.
                if (!isConnected) {
                    prdSnapshotRadResponderConnectedStatusTextView.visibility = View.GONE
                    prdSnapshotSPIRViewStatusTextView.visibility = View.GONE
                }
            }
        }

        // The placeholder child is hidden while an item is present and shown while it is empty. If
        // the lookup returns null, no transaction is made.
        val fragment = childFragmentManager.findFragmentByTag(NoPrdConnectedFragment.tag)
        fragment?.let {
            childFragmentManager.beginTransaction().apply {
                if (itemIsNotEmpty) {
                    hide(it)
                } else {
                    show(it)
                }

                commit()
            }
        }

        // For an empty item, battery and streaming views are hidden, and rendering stops before
        // the battery block is posted.
        if (!itemIsNotEmpty) {
            prdSnapshotBatteryView.visibility = View.INVISIBLE
            prdSnapshotBatteryTextView.visibility = View.INVISIBLE

            batteryLevelView.visibility = View.INVISIBLE
            batteryPercentTextView.visibility = View.INVISIBLE

            prdSnapshotStreamingDataIconImageView.visibility = View.GONE
            prdSnapshotStreamingDataTextView.visibility = View.GONE
            prdSnapshotAlarmStatusText.visibility = View.INVISIBLE
            prdSnapshotDoseValueTextView.visibility = View.GONE
            prdSnapshotStreamingDataLoader.visibility = View.GONE

            return
        }

        // Posted so it runs after layout, when the bar has a measured height. The visibility lines
        // below this block run first, and the block then sets the bar's visibility again.
        batteryLevelView.post {
            if (batteryLevelFullHeight < 0) {
                batteryLevelFullHeight = batteryLevelView.height
            }

            // USB power replaces the percentage with the usb label and icon and hides the level
            // bar.
            if (usbConnected) {
                batteryPercentTextView.text = activity?.getString(R.string.usb) ?: ""
                batteryIconView.setImageResource(R.drawable.usb_connected)
                batteryLevelView.visibility = View.INVISIBLE
            } else {
                batteryPercentTextView.text = batteryPercentText
                batteryIconView.setImageResource(R.drawable.empty_battery)
                batteryLevelView.visibility = View.VISIBLE

                var backgroundRes = R.color.green

                // Levels are clamped to 0..100, but yellow and red are chosen only strictly
                // between those bounds, so any negative level, and 100 or more, stays green. For
                // example, 37 gives yellow, 7 gives red and 100 gives green.
                if (batteryLevel < 0) {
                    batteryLevel = 0
                } else if (batteryLevel >= 100) {
                    batteryLevel = 100
                } else {
                    if (batteryLevel < 50) {
                        backgroundRes = R.color.yellow_1
                    }

                    if (batteryLevel < 10) {
                        backgroundRes = R.color.red_1
                    }
                }

                // Scale the level bar to the battery percentage of its full height
                val ratio = batteryLevel.toFloat() / 100F
                // For example, a full height of 200 px and a level of 37 give a ratio of 0.37 and
                // a bar height of 74 px.
                val height = (batteryLevelFullHeight * ratio).roundToInt()
                batteryLevelView.layoutParams.apply {
                    this.height = height
                    // Reassigning layoutParams makes the view request a new layout with the
                    // changed height.
                    batteryLevelView.layoutParams = this
                }
                batteryLevelView.setBackgroundColor(ContextCompat.getColor(context, backgroundRes))
            }
        }

        // For a present item, every detail view is reset to a baseline before the streaming and
        // alarm checks below adjust it. The alarm text and SPIR status start hidden on each
        // render.
        prdSnapshotBatteryView.visibility = View.VISIBLE
        prdSnapshotBatteryTextView.visibility = View.VISIBLE
        batteryLevelView.visibility = (if (!usbConnected) View.VISIBLE else View.INVISIBLE)
        batteryPercentTextView.visibility = View.VISIBLE
        prdSnapshotStreamingDataTextView.visibility = View.VISIBLE
        prdSnapshotDoseValueTextView.visibility = View.VISIBLE
        prdSnapshotStreamingDataIconImageView.visibility = View.VISIBLE
        prdSnapshotStreamingDataLoader.visibility = View.VISIBLE
        prdSnapshotAlarmStatusText.visibility = View.INVISIBLE
        prdSnapshotSPIRViewStatusTextView.visibility = View.GONE

        item?.apply {
            // Dose text is white only while connected, so a disconnected item that is shown
            // because it has an address gets gray dose text.
            val textColor =
                if (isConnected) ContextCompat.getColor(context, R.color.white)
                else ContextCompat.getColor(context, R.color.gray_2)

            prdSnapshotDoseValueTextView.setTextColor(textColor)
            prdSnapshotDoseUnitTextView.setTextColor(textColor)

            // When not streaming, the loader shows in place of the streaming icon. Because apply
            // is inline, this return leaves renderUi and skips the supervision and alarm handling.
            if (isStreaming.not()) {
                prdSnapshotStreamingDataIconImageView.visibility = View.INVISIBLE
                prdSnapshotStreamingDataLoader.visibility = View.VISIBLE

                return
            }

            prdSnapshotStreamingDataLoader.visibility = View.INVISIBLE

            // With supervision enabled, the SPIR status replaces the streaming icon and text, and
            // it is selected while supervision is connected.
            if (supervisionEnabled.not()) {
                prdSnapshotStreamingDataIconImageView.visibility = View.VISIBLE
                prdSnapshotStreamingDataTextView.visibility = View.VISIBLE
            } else {
                prdSnapshotStreamingDataIconImageView.visibility = View.GONE
                prdSnapshotStreamingDataTextView.visibility = View.INVISIBLE
                prdSnapshotSPIRViewStatusTextView.isSelected = supervisionConnected
                prdSnapshotSPIRViewStatusTextView.visibility = View.VISIBLE
            }

            // Any display state other than INITIALIZED hides the streaming row and shows the alarm
            // text, coloured and named by the state's own resources.
            if (prdDisplayState != SnapshotAlarmState.INITIALIZED) {
                prdSnapshotStreamingDataIconImageView.visibility = View.INVISIBLE
                prdSnapshotStreamingDataTextView.visibility = View.INVISIBLE

                prdSnapshotAlarmStatusText.visibility = View.VISIBLE
                prdSnapshotAlarmStatusText.setTextColor(
                    ContextCompat.getColor(
                        context, prdDisplayState.colorResource()
                    )
                )
                prdSnapshotAlarmStatusText.text = activity?.getString(prdDisplayState.nameStringResource()) ?: ""
            }
        }
    }

    /**
     * Only stores the item; the views change when renderUi next runs.
     */
    override fun updateItem(item: PrdSnapshotDisplayItem?) {
        prdSnapshotDisplay(item)
    }

    /**
     * Returning this allows chaining, as in newInstance().prdSnapshotDisplay(item). Like
     * updateItem, it does not re-render.
     */
    fun prdSnapshotDisplay(item: PrdSnapshotDisplayItem?): ActivePrdInfoFragment {
        this.item = item;
        return this;
    }
}
