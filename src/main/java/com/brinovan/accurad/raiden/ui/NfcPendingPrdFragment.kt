/*
 * Shows one prd that was picked up over NFC and drives its Bluetooth connection. Each resume
 * checks permissions and then starts connecting to the pending prd. Three local-broadcast
 * observers, for connection phase, communication phase and flush, redraw the buttons and subtitle
 * as the state changes. Button taps run their actions through a shared Handler after a short
 * delay: connect, unpair or flush. Observers are registered once per view and removed in
 * onDestroyView, which also drops queued taps and clears the pending prd.
 */
package com.brinovan.accurad.raiden.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raiden.R
import com.brinovan.accurad.raiden.bluetooth.coroutine.connectNfcPendingPrd
import com.brinovan.accurad.raiden.bluetooth.coroutine.getConnectionPhase
import com.brinovan.accurad.raiden.bluetooth.coroutine.unpairPrd
import com.brinovan.accurad.raiden.bluetooth.coroutine.getPrdCommunicationPhase
import com.brinovan.accurad.raiden.bluetooth.coroutine.flushPrdPeripheral
import com.brinovan.accurad.raiden.models.PrdCommunicationPhase
import com.brinovan.accurad.raiden.models.PrdConnectionPhase
import com.brinovan.accurad.raiden.nfc.clearNfcPendingPrd
import com.brinovan.accurad.raiden.nfc.hasPendingPrdFromNfc
import com.brinovan.accurad.raiden.nfc.pendingPrdFromNfc
import com.brinovan.accurad.raiden.shared.areAllPermissionsGranted
import com.brinovan.accurad.raiden.shared.flushObserver
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import com.brinovan.accurad.raiden.shared.notifyOnStoppedSearchingForPrds
import com.brinovan.accurad.raiden.shared.prdCommunicationObserver
import com.brinovan.accurad.raiden.shared.prdConnectionObserver

/**
 * Delay in milliseconds that clickHandler waits before a tap's action runs, so a tap acts 250 ms
 * later; actions still waiting are dropped when the view is destroyed.
 */
private const val CLICK_HANDLER_DELAY: Long = 250

/**
 * Passed to requestPermissions and matched in onRequestPermissionsResult; results with any other
 * code are ignored there.
 */
private const val NFC_PENDING_PRD_PERMISSION_REQUEST_CODE: Int = 56231

/**
 * A simple [Fragment] subclass.
 */
class NfcPendingPrdFragment: Fragment() {
    // Layouts...
    private lateinit var connectButton: Button
    /**
     * Bound in onViewCreated; they are lateinit, so touching them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var disconnectButton: Button
    private lateinit var cancelButton: Button
    private lateinit var titleTextView: TextView
    private lateinit var subtitleTextView: TextView

    // Observers...
    private var prdConnectionObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    /**
     * Each pair holds a receiver and its filter. They stay null until registerObservers fills
     * them, and observers() skips nulls, so unregistering before any registration does nothing.
     */
    private var prdCommunicationObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var flushObserver: Pair<BroadcastReceiver, IntentFilter>? = null

    // Track whether there is a need for the view to register for state listeners.
    private var isNeededForObservers: Boolean = true

    // Set by a permission result so the resume that follows it does not connect or ask again.
    private var isResumingFromPermissionsResult: Boolean = false

    // Fonts...
    private var textTypeface: Typeface? = null

    // Handlers...
    private val clickHandler: Handler by lazy { Handler() }

    /**
     * Inflates without attaching; the fragment manager adds the view to the container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_nfc_pending_prd, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        connectButton = view.findViewById(R.id.nfcPendingPrdConnectButton)
        disconnectButton = view.findViewById(R.id.nfcPendingPrdDisconnectButton)
        cancelButton = view.findViewById(R.id.nfcPendingPrdCancelButton)
        titleTextView = view.findViewById(R.id.nfcPendingPrdTitleTextView)
        subtitleTextView = view.findViewById(R.id.nfcPendingPrdSubtitleTextView)
        // Connect asks for permissions first. When they are missing it returns false, and the
        // connection then starts from onRequestPermissionsResult instead.
        connectButton.setOnClickListener {
            clickHandler.postDelayed({
                if (tryToRequestForPermissions()) { startConnecting() }
            }, CLICK_HANDLER_DELAY)
        }
        disconnectButton.setOnClickListener {
            clickHandler.postDelayed({
                unpairPrd(view.context)
            }, CLICK_HANDLER_DELAY)
        }
        cancelButton.setOnClickListener {
            clickHandler.postDelayed({
                // Does nothing when no prd is pending; the view is updated after a flush by
                // flushObserver, not here.
                pendingPrdFromNfc()?.let {
                    flushPrdPeripheral(it.address ?: "", view.context)
                }
            }, CLICK_HANDLER_DELAY)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registers only once per view lifetime; onDestroyView sets the flag back, so a recreated
        // view registers fresh receivers.
        if (isNeededForObservers) {
            registerObservers()
            isNeededForObservers = false
        }
        // Runs on every resume except the one right after a permission result. If permissions
        // are missing, this asks for them instead of connecting.
        if (isResumingFromPermissionsResult) {
            isResumingFromPermissionsResult = false
        } else if (tryToRequestForPermissions()) { startConnecting() }
        // The font is applied on every resume, so a typeface given through textTypeface() takes
        // effect at the next resume.
        textTypeface?.let {
            titleTextView.typeface = it
            subtitleTextView.typeface = it
            connectButton.typeface = it
            disconnectButton.typeface = it
            cancelButton.typeface = it
        }
    }

    override fun onDestroyView() {
        // Runs while the fragment is still attached, so context is available for
        // LocalBroadcastManager.
        unregisterObservers()
        isNeededForObservers = true
        // Drops any tap action still waiting out CLICK_HANDLER_DELAY, so it cannot run against a
        // destroyed view.
        clickHandler.removeCallbacksAndMessages(null)
        // After this, startConnecting returns early unless hasPendingPrdFromNfc reports a prd
        // again.
        clearNfcPendingPrd()
        super.onDestroyView()
    }

    /**
     * Only the code sent by tryToRequestForPermissions is handled; other codes get only the
     * superclass call.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            NFC_PENDING_PRD_PERMISSION_REQUEST_CODE -> {
                // Set even when permissions were denied, so the resume after the dialog neither
                // connects nor asks again.
                isResumingFromPermissionsResult = true
                // If the user granted all the permissions then connect,
                // otherwise, do nothing.
                if (!areAllPermissionsGranted(context)) {
                    if (isDebug()) log("NFCPendingPrdFragment >> not all permissions are granted")
                    return
                }
                // Connects here directly, because the flag suppresses the connect in the resume
                // that follows.
                startConnecting()
            }
        }
    }

    /**
     * Setter that returns this for chaining; the font reaches the views only in onResume.
     */
    fun textTypeface(value: Typeface): NfcPendingPrdFragment {
        textTypeface = value
        return this
    }

    /**
     * Ensure the pending prd from nfc is not null and then connect.
     */
    fun startConnecting(): NfcPendingPrdFragment {
        val nfcDevice = pendingPrdFromNfc()
        val appContext = context
        // All three must hold: the pending flag, a non-null device and an attached context.
        // Otherwise it logs when isDebug() is true and returns without changes.
        if (!hasPendingPrdFromNfc() || nfcDevice == null  || appContext == null) {
            if (isDebug()) log("NFCPendingPrdFragment -> has no pending prd from nfc or context is null")
            return this
        }
        // Sends the stopped-searching notice before starting the connection. The title and
        // subtitle are then set from the device name and whatever phases the helpers report at
        // that moment.
        notifyOnStoppedSearchingForPrds(appContext)
        connectNfcPendingPrd(nfcDevice, appContext)
        titleTextView.text = nfcDevice.name
        renderSubtitle(appContext)
        return this@NfcPendingPrdFragment
    }

    /**
     * Check if all permissions are granted, otherwise request for it.
     */
    private fun tryToRequestForPermissions(): Boolean {
        // Returns true at once when all are granted. Otherwise it starts the system request and
        // returns false, so callers connect only on true and leave the rest to
        // onRequestPermissionsResult.
        if (areAllPermissionsGranted(context)) {
            return true
        }
        requestPermissions(
            arrayOf(
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_ADMIN"
            ),
            NFC_PENDING_PRD_PERMISSION_REQUEST_CODE
        )
        return false
    }

    /**
     * Create and start listening to the state changes across connection and communication
     * of the prd.
     */
    private fun registerObservers(): NfcPendingPrdFragment {
        // Each callback first checks isAdded and context, since a broadcast can arrive while the
        // fragment is detaching. It then sets the buttons by phase and ends by rendering the
        // subtitle from the current phases.
        prdConnectionObserver = prdConnectionObserver { result ->
            if (isDebug()) log("NfcPendingPrdFragment -> prdConnectionObserver result=$result")
            if (!isAdded) { return@prdConnectionObserver }
            val appContext = context ?: return@prdConnectionObserver
            // Example: DISCONNECTED leaves only the connect button visible and clickable again,
            // CONNECTING leaves only cancel, and other phases leave the buttons unchanged.
            when (result.phase) {
                PrdConnectionPhase.DISCONNECTED,
                PrdConnectionPhase.FAILED_TO_CONNECT -> {
                    showConnectButton().allowUserToConnectWithAnyPeripheral()
                        .hideDisconnectButton()
                        .showConnectButton()
                }
                PrdConnectionPhase.CONNECTING -> {
                    showCancelButton()
                }
                else -> {}
            }
            renderSubtitle(appContext)
        }
        prdCommunicationObserver = prdCommunicationObserver { result ->
            if (isDebug()) log("NfcPendingPrdFragment -> prdCommunicationObserver result=$result")
            if (!isAdded) { return@prdCommunicationObserver }
            val appContext = context ?: return@prdCommunicationObserver
            // Two passes over the same phase. The first makes connect the only visible button for
            // closed, opened or failed. The second, for COMMUNICATION_OPENED, disables connect
            // taps and swaps in disconnect, so the end state is disconnect visible and connect
            // hidden and unclickable. COMMUNICATING changes no buttons.
            when (result.phase) {
                PrdCommunicationPhase.COMMUNICATION_CLOSED,
                PrdCommunicationPhase.COMMUNICATION_OPENED,
                PrdCommunicationPhase.FAILED_TO_COMMUNICATE -> {
                    showConnectButton()
                }
                else -> {}
            }
            when (result.phase) {
                PrdCommunicationPhase.COMMUNICATION_CLOSED,
                PrdCommunicationPhase.FAILED_TO_COMMUNICATE -> {
                    allowUserToConnectWithAnyPeripheral()
                        .hideDisconnectButton()
                        .showConnectButton()
                }
                PrdCommunicationPhase.COMMUNICATION_OPENED -> {
                    preventUserToConnectWithAnyPeripheral()
                        .showDisconnectButton()
                }
                else -> {}
            }
            renderSubtitle(appContext)
        }
        flushObserver = flushObserver {
            if (isDebug()) log("NfcPendingPrdFragment -> did flush")
            if (!isAdded) { return@flushObserver }
            val appContext = context ?: return@flushObserver
            // After a flush the cancelled message is written directly rather than through
            // renderSubtitle, and connect is shown and clickable again.
            showConnectButton()
                .updateSubtitle("${appContext.getString(R.string.cancelled)}. ${appContext.getString(R.string.tap_to_connect)}.")
                .hideDisconnectButton()
                .allowUserToConnectWithAnyPeripheral()
        }
        // register...
        context?.let { appContext ->
            observers().forEach {
                LocalBroadcastManager.getInstance(appContext)
                    .registerReceiver(it.first, it.second)
            }
        }
        return this
    }

    /**
     * Remove registered observers.
     */
    private fun unregisterObservers(): NfcPendingPrdFragment {
        // Unregisters every non-null pair but keeps the pairs; the next registerObservers replaces
        // them with new receivers.
        context?.let { appContext ->
            observers().forEach {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(it.first)
            }
        }
        return this
    }

    /**
     * Return the list of observers to register or unregister.
     */
    private fun observers(): List<Pair<BroadcastReceiver, IntentFilter>> {
        return listOf(
                prdConnectionObserver,
                prdCommunicationObserver,
                flushObserver
            ).filterNotNull()
    }

    /**
     * Each show method leaves exactly one of the three buttons visible and uses GONE, so the
     * hidden buttons take no layout space.
     */
    private fun showCancelButton(): NfcPendingPrdFragment {
        cancelButton.visibility = View.VISIBLE
        disconnectButton.visibility = View.GONE
        connectButton.visibility = View.GONE
        return this
    }

    private fun showConnectButton(): NfcPendingPrdFragment {
        cancelButton.visibility = View.GONE
        disconnectButton.visibility = View.GONE
        connectButton.visibility = View.VISIBLE
        return this
    }

    private fun showDisconnectButton(): NfcPendingPrdFragment {
        cancelButton.visibility = View.GONE
        disconnectButton.visibility = View.VISIBLE
        connectButton.visibility = View.GONE
        return this
    }

    /**
     * Display a message at the subtitle.
     */
    private fun updateSubtitle(text: String): NfcPendingPrdFragment {
        subtitleTextView.text = text
        return this
    }

    /**
     * Touches only the disconnect button and leaves the other two as they are.
     */
    private fun hideDisconnectButton(): NfcPendingPrdFragment {
        disconnectButton.visibility = View.GONE
        return this
    }

    /**
     * Stop the connect button from reacting to clicks.
     */
    private fun preventUserToConnectWithAnyPeripheral(): NfcPendingPrdFragment {
        // Visibility is untouched; the button stays on screen, but taps are ignored until
        // allowUserToConnectWithAnyPeripheral runs.
        connectButton.isClickable = false
        return this
    }

    private fun allowUserToConnectWithAnyPeripheral(): NfcPendingPrdFragment {
        connectButton.isClickable = true
        return this
    }

    /**
     * Show a general detail message at the subtitle.
     */
    private fun renderSubtitle(context: Context) {
        // Picks the text from the connection phase and consults the communication phase only when
        // CONNECTED. Failed and closed states append the tap-to-connect hint; for example,
        // FAILED_TO_CONNECT gives the failed_to_connect string, a period, a space, tap_to_connect
        // and a final period.
        getConnectionPhase().run {
            updateSubtitle(
                when {
                    this == PrdConnectionPhase.CONNECTED -> {
                        getPrdCommunicationPhase().run {
                            when(this) {
                                PrdCommunicationPhase.COMMUNICATION_OPENED -> {
                                    context.getString(R.string.communication_opened)
                                }
                                // While CONNECTED, a closed communication shows the closed text
                                // followed by the tap-to-connect hint.
                                PrdCommunicationPhase.COMMUNICATION_CLOSED -> {
                                    "${context.getString(R.string.communication_closed)}. ${context.getString(R.string.tap_to_connect)}."
                                }
                                PrdCommunicationPhase.COMMUNICATING -> context.getString(R.string.communicating)
                                PrdCommunicationPhase.FAILED_TO_COMMUNICATE -> {
                                    "${context.getString(R.string.failed_to_communicate)}. ${context.getString(R.string.tap_to_connect)}."
                                }
                            }
                        }
                    }
                    this == PrdConnectionPhase.CONNECTING -> {
                        context.getString(R.string.connecting)
                    }
                    this == PrdConnectionPhase.FAILED_TO_CONNECT -> {
                        "${context.getString(R.string.failed_to_connect)}. ${context.getString(R.string.tap_to_connect)}."
                    }
                    this == PrdConnectionPhase.CONNECTED -> context.getString(R.string.connected)
                    else -> "${context.getString(R.string.disconnected)}. ${context.getString(R.string.tap_to_connect)}."

                }
            )
        }
    }
}
