/*
 * Shows nearby peripherals in a list and turns broadcast events about scanning, connecting,
 * communicating and flushing into row updates. onViewCreated builds the adapter and its callbacks.
 * onResume registers four local broadcast receivers once per view, flushes anything buffered
 * before the adapter existed, asks for permissions, requests a scan and restores the row of a
 * peripheral whose communication is already open. onDestroyView unregisters the receivers and
 * resets the flag, so the next view registers them again. Row state is changed by chaining private
 * helpers that each return the fragment, find an item by peripheral address and redraw it.
 */
package com.brinovan.accurad.raiden.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raiden.R
import com.brinovan.accurad.raiden.bluetooth.clearFoundDevices
import com.brinovan.accurad.raiden.bluetooth.coroutine.connectPrdWith
import com.brinovan.accurad.raiden.bluetooth.coroutine.connectedPrdPeripheral
import com.brinovan.accurad.raiden.bluetooth.coroutine.flushPrdPeripheral
import com.brinovan.accurad.raiden.bluetooth.coroutine.isCommunicationOpenedOnPrdPeripheral
import com.brinovan.accurad.raiden.bluetooth.coroutine.setRadResponderInitial
import com.brinovan.accurad.raiden.bluetooth.coroutine.unpairPrd
import com.brinovan.accurad.raiden.models.PrdCommunicationPhase
import com.brinovan.accurad.raiden.models.PrdConnectionPhase
import com.brinovan.accurad.raiden.models.PrdPeripheralDisplayItem
import com.brinovan.accurad.raiden.models.toDisplayItem
import com.brinovan.accurad.raiden.models.PrdSearchPhase
import com.brinovan.accurad.raiden.shared.areAllPermissionsGranted
import com.brinovan.accurad.raiden.shared.flushObserver
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import com.brinovan.accurad.raiden.shared.notifyOnPrdScanRequested
import com.brinovan.accurad.raiden.shared.prdCommunicationObserver
import com.brinovan.accurad.raiden.shared.prdConnectionObserver
import com.brinovan.accurad.raiden.shared.prdSearchObserver

private const val PRD_PERIPHERALS_PERMISSION_REQUEST_CODE = 12352

class PrdPeripheralsFragment : Fragment() {

    companion object {
        private const val PERMISSION_REQUEST_CODE = 12352

        @JvmStatic
        fun newInstance() = PrdPeripheralsFragment()
    }

    /**
     * Stays false between pause and resume so the receivers are registered once per view, not on
     * every resume; onDestroyView sets it back to true.
     */
    private var isNeededForObservers = true

    /**
     * Permissions are asked for at most once per fragment instance.
     */
    private var isPermissionRequested = false

    /**
     * Kept so onDestroyView can unregister the same receiver instances; null while not registered.
     */
    private var prdSearchObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdConnectionObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdCommunicationObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var flushObserver: Pair<BroadcastReceiver, IntentFilter>? = null

    /**
     * Found items that arrived before the adapter existed; they are applied to the adapter on the
     * next onResume.
     */
    private var displayItems: List<PrdPeripheralDisplayItem>? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: PrdPeripheralsAdapter
    /**
     * Typeface given before the adapter existed; it is applied in onResume.
     */
    private var textTypeface: Typeface? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_prd_peripherals, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.prdPeripheralsRecyclerView)
        // With no item animator, the frequent in-place row updates redraw without change
        // animations.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        // The callbacks close over view.context, the context of the view being created, rather
        // than reading the fragment's current context.
        adapter = PrdPeripheralsAdapter()
            .onSelectItem {
                // Selection is turned off before connecting so no other row can start a second
                // connection; the connection and communication observers turn it back on after a
                // failure or close.
                preventUserToConnectWithAnyPeripheral()
                stopSearching()
                context?.let { setRadResponderInitial(it, true) }
                // it is the tapped item's id, which the observers treat as the peripheral address.
                connectPrdWith(it, view.context)
            }
            .onDisconnect {
                // The tapped id is not used here; unpairPrd takes only the context.
                unpairPrd(view.context)
            }
            .onCancel {
                // The tapped id is passed on to flushPrdPeripheral.
                flushPrdPeripheral(it, view.context)
            }
        recyclerView.adapter = adapter
        val drawable = ContextCompat.getDrawable(view.context, R.drawable.prd_peripherals_divider)
        if (drawable != null) {
            recyclerView.addItemDecoration(ListDividerItemDecorator(drawable))
        }
    }

    override fun onResume() {
        super.onResume()
        if (isNeededForObservers) {
            isNeededForObservers = false
            val searchObserver = prdSearchObserver { result ->
                if (isDebug()) {
                    log("PrdPeripheralsFragment -> prdSearchObserver result=$result")
                }
                // Broadcasts can arrive after the fragment is detached, and the string lookups
                // below need a context, so in that case the event is dropped.
                if (!isAdded) return@prdSearchObserver
                val context = context ?: return@prdSearchObserver
                when (result.phase) {
                    PrdSearchPhase.FOUND_DEVICES -> {
                        // Each found device gets the tap-to-connect subtitle, and a device without
                        // a name is shown as the unnamed label followed by its id, so rows stay
                        // distinguishable.
                        val foundPeripherals = result.foundDevices ?: return@prdSearchObserver
                        var items = foundPeripherals
                            .map {
                                val item = it.toDisplayItem()
                                val subtitle = context.getString(R.string.tap_to_connect)
                                item.subtitleText = subtitle
                                if (item.name.isEmpty()) {
                                    return@map item.copy(name = listOf(getString(R.string.unnamed), item.id).joinToString(" "))
                                }
                                item
                            }
                        // Sorting here matters only on the buffered path, because updateItems
                        // sorts again.
                        items = items.sortedWith(compareBy { it.name.lowercase() })
                        addDisplayItems(items)
                    }
                    else -> {
                    }
                }
            }
            context?.let {
                // Registration needs a context; without one the observer is not stored, so
                // onDestroyView has nothing to unregister.
                LocalBroadcastManager.getInstance(it).registerReceiver(searchObserver!!.first, searchObserver.second)
                prdSearchObserver = searchObserver
            }
            val connectionObserver = prdConnectionObserver { result ->
                if (isDebug()) {
                    log("PrdPeripheralsFragment -> prdConnectionObserver result=$result")
                }
                if (!isAdded) return@prdConnectionObserver
                val context = context ?: return@prdConnectionObserver
                // The peripheral address doubles as the adapter item id in every lookup below.
                result.prdPeripheral.address.let { address ->
                    when (result.phase) {
                        // Only sets the row's connecting flag; the subtitle is set below for every
                        // phase.
                        PrdConnectionPhase.CONNECTING -> changeToConnectingWith(address = result.prdPeripheral.address)
                        // A failed or ended connection clears the connecting state, lets rows be
                        // tapped again, hides the disconnect button and asks for a fresh scan.
                        PrdConnectionPhase.DISCONNECTED,
                        PrdConnectionPhase.FAILED_TO_CONNECT ->
                            changeToNotConnectingWith(address = result.prdPeripheral.address)
                                .allowUserToConnectWithAnyPeripheral()
                                .hideDisconnectButtonForItemWith(address = address)
                                .startSearching()
                        else -> {
                        }
                    }
                    // The when has no else branch, so it covers every connection phase and each
                    // event also sets the row's subtitle.
                    val subtitle = when (result.phase) {
                        PrdConnectionPhase.CONNECTING -> {
                            context.getString(R.string.connecting)
                        }
                        PrdConnectionPhase.CONNECTED -> {
                            context.getString(R.string.connected)
                        }
                        PrdConnectionPhase.FAILED_TO_CONNECT -> {
                            context.getString(R.string.failed_to_connect) + ". " +
                                    context.getString(R.string.tap_to_connect) + "."
                        }
                        PrdConnectionPhase.DISCONNECTED -> {
                            context.getString(R.string.disconnected) + ". " +
                                    context.getString(R.string.tap_to_connect) + "."
                        }
                    }
                    updateSubtitleTextForItemWith(
                        address = address,
                        text = subtitle
                    )
                }
            }
            context?.let {
                LocalBroadcastManager.getInstance(it).registerReceiver(connectionObserver!!.first, connectionObserver.second)
                prdConnectionObserver = connectionObserver
            }
            val communicationObserver = prdCommunicationObserver { result ->
                if (isDebug()) {
                    log("PrdPeripheralsFragment -> prdCommunicationObserver result=$result")
                }
                if (!isAdded) return@prdCommunicationObserver
                val context = context ?: return@prdCommunicationObserver
                result.prdPeripheral.address.let { address ->
                    when (result.phase) {
                        // Every outcome except COMMUNICATING ends the connecting state, which
                        // hides the row's cancel button.
                        PrdCommunicationPhase.COMMUNICATION_OPENED,
                        PrdCommunicationPhase.COMMUNICATION_CLOSED,
                        PrdCommunicationPhase.FAILED_TO_COMMUNICATE ->
                            changeToNotConnectingWith(address = result.prdPeripheral.address)
                        else -> {
                        }
                    }
                    // This is kept separate from the when above because COMMUNICATION_OPENED needs
                    // the connecting flag cleared while leaving selection off.
                    when (result.phase) {
                        PrdCommunicationPhase.COMMUNICATION_CLOSED,
                        PrdCommunicationPhase.FAILED_TO_COMMUNICATE ->
                            allowUserToConnectWithAnyPeripheral()
                                .hideDisconnectButtonForItemWith(address = address)
                                .startSearching()
                        // Once communication is open, other rows stay untappable and this row
                        // offers disconnect instead.
                        PrdCommunicationPhase.COMMUNICATION_OPENED -> {
                            preventUserToConnectWithAnyPeripheral()
                                .showDisconnectButtonForItemWith(address = address)
                        }
                        else -> {
                        }
                    }
                    // COMMUNICATING only updates the subtitle and leaves the flags and buttons
                    // untouched.
                    val subtitle = when (result.phase) {
                        PrdCommunicationPhase.COMMUNICATION_OPENED -> {
                            context.getString(R.string.communication_opened)
                        }
                        PrdCommunicationPhase.COMMUNICATION_CLOSED -> {
                            context.getString(R.string.communication_closed) + ". " +
                                    context.getString(R.string.tap_to_connect) + "."
                        }
                        PrdCommunicationPhase.FAILED_TO_COMMUNICATE -> {
                            context.getString(R.string.failed_to_communicate) + ". " +
                                    context.getString(R.string.tap_to_connect) + "."
                        }
                        PrdCommunicationPhase.COMMUNICATING -> {
                            context.getString(R.string.communicating)
                        }
                    }
                    updateSubtitleTextForItemWith(
                        address = address,
                        text = subtitle
                    )
                }
            }
            context?.let {
                LocalBroadcastManager.getInstance(it).registerReceiver(communicationObserver!!.first, communicationObserver.second)
                prdCommunicationObserver = communicationObserver
            }
            // Resets a flushed peripheral's row to idle: no cancel or disconnect button, a
            // cancelled subtitle, and rows tappable again.
            val cancelObserver = flushObserver { address ->
                if (isDebug()) {
                    log("PrdPeripheralsFragment -> did flush")
                }
                if (!isAdded) return@flushObserver
                val context = context ?: return@flushObserver
                changeToNotConnectingWith(address = address)
                    .updateSubtitleTextForItemWith(
                        address = address,
                        text = context.getString(R.string.cancelled) + ". " +
                                context.getString(R.string.tap_to_connect) + "."
                    )
                    .hideDisconnectButtonForItemWith(address = address)
                    .allowUserToConnectWithAnyPeripheral()
            }
            context?.let {
                LocalBroadcastManager.getInstance(it).registerReceiver(cancelObserver!!.first, cancelObserver.second)
                flushObserver = cancelObserver
            }
        }
        // Buffered items are applied once and then dropped, so later resumes do not apply them
        // again.
        displayItems?.let { configureFoundPrds(it) }
        displayItems = null
        if (!isPermissionRequested) {
            // The result of the request arrives in onRequestPermissionsResult. When permissions
            // are already granted, nothing is requested and the flag stays false, so the check
            // runs again on the next resume.
            isPermissionRequested = !tryToRequestForPermissions()
        }
        // A scan is requested on every resume, even while a permission request is pending.
        startSearching()
        textTypeface?.let { adapter.textTypeface(it) }
        textTypeface = null
        // A recreated view starts with an empty adapter, so a peripheral whose communication is
        // already open is added back with the opened subtitle, a disconnect button and selection
        // turned off.
        if (isCommunicationOpenedOnPrdPeripheral()) {
            connectedPrdPeripheral()?.let {
                val item = it.toDisplayItem()
                // Without a context the subtitle falls back to an empty string, which bind turns
                // into a hidden subtitle view.
                addDisplayItems(listOf(item))
                    .preventUserToConnectWithAnyPeripheral()
                    .updateSubtitleTextForItemWith(
                        address = item.id,
                        text = context?.getString(R.string.communication_opened) ?: ""
                    ).showDisconnectButtonForItemWith(address = item.id)
            }
        }
    }

    override fun onDestroyView() {
        prdSearchObserver?.let {
            context?.let { context ->
                stopSearching()
                // Unregistering needs the context; without one the receiver is not unregistered
                // here, although the field is still cleared below.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(it.first)
            }
        }
        prdConnectionObserver?.let {
            context?.let { context ->
                LocalBroadcastManager.getInstance(context).unregisterReceiver(it.first)
            }
        }
        prdCommunicationObserver?.let {
            context?.let { context ->
                LocalBroadcastManager.getInstance(context).unregisterReceiver(it.first)
            }
        }
        flushObserver?.let {
            context?.let { context ->
                LocalBroadcastManager.getInstance(context).unregisterReceiver(it.first)
            }
        }
        isNeededForObservers = true
        prdSearchObserver = null
        prdConnectionObserver = null
        prdCommunicationObserver = null
        flushObserver = null
        clearFoundDevices()
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // A scan is requested whatever the grant results are.
                startSearching()
            }
        }
    }

    //
    //        Public
    //

    fun textTypeface(typeface: Typeface) =
        apply {
            // Before the view is created the typeface is kept and applied in onResume.
            if (isAdapterInitialized()) {
                adapter.textTypeface(typeface)
            } else {
                textTypeface = typeface
            }
        }

    //
    //        Private
    //

    private fun startSearching() =
        apply {
            context?.let { notifyOnPrdScanRequested(it) }
        }

    private fun stopSearching() =
        apply {
        }

    private fun tryToRequestForPermissions(): Boolean {
        // Returns true when areAllPermissionsGranted reports true; otherwise it starts the request
        // and returns false.
        when (areAllPermissionsGranted(context)) {
            true -> return true
            false -> {
                (this as Fragment).requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN
                    ),
                    PERMISSION_REQUEST_CODE
                )
                return false
            }
        }
    }

    private fun addDisplayItems(items: List<PrdPeripheralDisplayItem>) =
        apply {
            // With an adapter the items are merged at once; without one they are buffered in
            // displayItems until onResume.
            when (isAdapterInitialized()) {
                true -> {
                    configureFoundPrds(items)
                }
                false -> {
                    // Example: with A(id1) and B(id2) buffered, adding B'(id2) leaves A and B',
                    // sorted by lowercased name.
                    if (displayItems == null) {
                        displayItems = items
                    } else {
                        // Items waiting for the adapter are replaced by newer ones with the same id
                        displayItems = displayItems!!
                            .filter { previousItem -> items.find { it.id == previousItem.id } == null }
                            .plus(items)
                            .sortedWith(compareBy { it.name.lowercase() })
                    }
                }
            }
        }

    private fun isAdapterInitialized() =
        this::adapter.isInitialized

    /**
     * Needs the adapter to be initialized; the other callers check isAdapterInitialized first, and
     * onResume always runs after onViewCreated has set it.
     */
    private fun configureFoundPrds(items: List<PrdPeripheralDisplayItem>) =
        apply {
            adapter.updateItems(list = items)
        }

    private fun changeToConnectingWith(address: String) =
        apply {
            // Each of these helpers returns quietly until the adapter exists, and an address with
            // no row is ignored.
            if (!isAdapterInitialized()) return@apply
            context?.let {
                // The item is changed in place, so updateItemWith only has to redraw its row.
                adapter.itemWith(id = address)?.let { item ->
                    item.isConnecting = true
                    adapter.updateItemWith(id = item.id)
                }
            }
        }

    private fun changeToNotConnectingWith(address: String) =
        apply {
            if (!isAdapterInitialized()) return@apply
            // Clearing the flag hides the row's cancel button on the next bind, and it hides the
            // right button container too unless disconnect is shown.
            adapter.itemWith(id = address)?.let { item ->
                item.isConnecting = false
                adapter.updateItemWith(id = item.id)
            }
        }

    private fun allowUserToConnectWithAnyPeripheral() =
        apply {
            if (!isAdapterInitialized()) return@apply
            adapter.isSelectionEnabled(true)
        }

    private fun preventUserToConnectWithAnyPeripheral() =
        apply {
            if (!isAdapterInitialized()) return@apply
            // Row taps are blocked, but the cancel and disconnect buttons keep working, because
            // the adapter checks this flag only for row taps.
            adapter.isSelectionEnabled(false)
        }

    private fun showDisconnectButtonForItemWith(address: String) =
        toggleVisibilityOfDisconnectButtonForItemWith(address = address, isShown = true)

    private fun hideDisconnectButtonForItemWith(address: String) =
        toggleVisibilityOfDisconnectButtonForItemWith(address = address, isShown = false)

    /**
     * Show and hide both route here; bind reads the flag to toggle the disconnect button and the
     * right button container.
     */
    private fun toggleVisibilityOfDisconnectButtonForItemWith(address: String, isShown: Boolean) =
        apply {
            if (!isAdapterInitialized()) return@apply
            adapter.itemWith(id = address)?.let { item ->
                item.isDisconnectButtonShown = isShown
                adapter.updateItemWith(id = address)
            }
        }

    /**
     * bind shows this subtitle text, and an empty string hides the subtitle view.
     */
    private fun updateSubtitleTextForItemWith(address: String, text: String) =
        apply {
            if (!isAdapterInitialized()) return@apply
            adapter.itemWith(id = address)?.let { item ->
                item.subtitleText = text
                adapter.updateItemWith(id = address)
            }
        }

}
