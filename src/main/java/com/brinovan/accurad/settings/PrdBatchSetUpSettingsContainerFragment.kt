/*
 * Hosts a batch-setup screen that copies settings from the currently selected PRD and deploys them
 * to other PRDs found by Bluetooth search or NFC. The container holds a child
 * PrdBatchSetUpSettingsFragment and wires its callbacks once, on the first resume: load starts
 * cloning, a successful clone disconnects the source and registers observers for search, NFC and
 * batch-setup results, and taps on found devices connect and deploy. Those result observers drive
 * the child's flags (cloning, deploying, searching, interactive) and per-device status text. The
 * child keeps them and unregisters them when its view is destroyed. The container also keeps its
 * own observer, which dismisses the screen when a disconnect arrives mid-clone, registered in
 * onResume and removed in onDestroyView.
 */
package com.brinovan.accurad.settings

import android.content.BroadcastReceiver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.R
import com.brinovan.accurad.models.clearSelectedPrd
import com.brinovan.accurad.models.getSelectedPrdAddress
import com.brinovan.accurad.models.getSelectedPrdName
import com.brinovan.accurad.raiden.bluetooth.clearFoundDevices
import com.brinovan.accurad.raiden.bluetooth.startSearchingForPrds
import com.brinovan.accurad.raiden.bluetooth.stopSearchingForPrds
import com.brinovan.accurad.raiden.bluetooth.batchsetup.BatchSetupPhase
import com.brinovan.accurad.raiden.bluetooth.batchsetup.batchSetupResultObserver
import com.brinovan.accurad.raiden.bluetooth.batchsetup.clearOverwriteInfo
import com.brinovan.accurad.raiden.bluetooth.batchsetup.connectNfcPendingPrd
import com.brinovan.accurad.raiden.bluetooth.batchsetup.connectPrdWith
import com.brinovan.accurad.raiden.bluetooth.batchsetup.sanitizeOverallConnection
import com.brinovan.accurad.raiden.bluetooth.batchsetup.startDeployment
import com.brinovan.accurad.raiden.bluetooth.batchsetup.disconnectPrd as disconnectBatchSetupPrd
import com.brinovan.accurad.raiden.bluetooth.coroutine.cloneDataForBatchSetup
import com.brinovan.accurad.raiden.bluetooth.coroutine.disconnectPrd
import com.brinovan.accurad.raiden.bluetooth.coroutine.triggerBluetoothDisconnection
import com.brinovan.accurad.raiden.models.PrdSearchPhase
import com.brinovan.accurad.raiden.nfc.canUseNfc
import com.brinovan.accurad.raiden.nfc.clearNfcPendingPrd
import com.brinovan.accurad.raiden.nfc.deviceFoundViaNfcObserver
import com.brinovan.accurad.raiden.nfc.setNfcPendingPrdFromPref
import com.brinovan.accurad.raiden.shared.notifyOnClearSelected
import com.brinovan.accurad.raiden.shared.prdSearchObserver
import com.brinovan.accurad.raphael.models.PrdBatchSetupFoundDeviceDisplayItem
import com.brinovan.accurad.raphael.models.PrdBatchSetupProcessedDeviceDisplayItem
import com.brinovan.accurad.raphael.settings.PrdBatchSetUpSettingsFragment
import com.brinovan.accurad.raphael.shared.ClickDelay
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import com.brinovan.accurad.services.stopPrdDataService
import com.brinovan.accurad.shared.notifyOnDoneWithBatchSetup
import com.brinovan.accurad.shared.notifyOnShowCustomToast
import com.brinovan.accurad.shared.startTimer
import com.brinovan.accurad.shared.uiScope

import kotlinx.coroutines.launch

class PrdBatchSetUpSettingsContainerFragment : Fragment() {

    /**
     * Set on the first onResume and never reset, so the child's callbacks are wired at most once
     * for this container instance.
     */
    private var areChildFragmentsConfigured = false
    /**
     * Created on first use by the dismiss button's click listener.
     */
    private val clickDelay by lazy { ClickDelay() }
    private lateinit var dismissButton: ImageButton
    /**
     * Receivers this container registered itself; the observers created for the child are kept by
     * the child instead, via keepObserver.
     */
    private val observers = mutableListOf<BroadcastReceiver>()
    /**
     * Set through onWillDismiss(callback); both the dismiss button and a disconnect during cloning
     * invoke it, and nothing happens if it was never set.
     */
    private var onWillDismiss: ((PrdBatchSetUpSettingsContainerFragment) -> Unit)? = null

    companion object {
        /**
         * Takes no arguments; all behaviour is attached afterwards through onWillDismiss and the
         * child's callbacks.
         */
        @JvmStatic 
        fun newInstance() = PrdBatchSetUpSettingsContainerFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout must contain the child PrdBatchSetUpSettingsFragment under
        // prdBatchSetupSettingsContainerFragment, which prdBatchSetupSettingsFragment() looks up.
        return inflater.inflate(R.layout.fragment_prd_batch_setup_settings_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dismissButton = view.findViewById(R.id.prdBatchSetupSettingsContainerDismissButton)
        // The dismiss request is wrapped in clickDelay.perform, so whatever click spacing
        // ClickDelay enforces also applies here.
        dismissButton.setOnClickListener { clickDelay.perform { onWillDismiss?.invoke(this) } }
    }

    override fun onResume() {
        super.onResume()
        // Configuration waits for onResume rather than onViewCreated, so the child is already in
        // childFragmentManager when it is looked up.
        if (!areChildFragmentsConfigured) {
            areChildFragmentsConfigured = true
            configurePrdBatchSetupSettingsFragment()
        }
        // The empty check keeps repeated resumes from registering the same observer twice.
        // onDestroyView clears the list, so a resume after a new view registers again.
        if (observers.isEmpty()) { registerObservers() }
    }

    override fun onDestroyView() {
        // Unregistering before super still runs while context is available, which
        // unregisterObservers needs in order to reach LocalBroadcastManager.
        unregisterObservers()
        super.onDestroyView()
    }

    /**
     * Returns this so the caller can chain it right after newInstance().
     */
    fun onWillDismiss(callback: (PrdBatchSetUpSettingsContainerFragment) -> Unit): PrdBatchSetUpSettingsContainerFragment {
        onWillDismiss = callback
        return this
    }

    private fun prdBatchSetupSettingsFragment(): PrdBatchSetUpSettingsFragment? {
        // Returns null once this fragment is no longer added, which makes every caller skip its
        // work.
        if (!isAdded) { return null }
        // The safe cast yields null if that container holds no fragment or one of another type.
        return childFragmentManager.findFragmentById(R.id.prdBatchSetupSettingsContainerFragment) as? PrdBatchSetUpSettingsFragment
    }

    private fun configurePrdBatchSetupSettingsFragment(): PrdBatchSetUpSettingsContainerFragment {
        // Each callback setter on the child returns the child, so the whole configuration is a
        // single chain. If the child is not found, nothing is wired and this just returns.
        prdBatchSetupSettingsFragment()?.let { fragment ->
            fragment.canUseNfc { canUseNfc() }.onLoaded { fragment ->
                clearOverwriteInfo()
                // Loading the child starts cloning straight away: leftover overwrite info is
                // cleared, the list switches to cloning rows, and performCloning is called.
                fragment.addCloningDisplayItems().removeRefreshDisplayItems().performCloning()
            }.onWillClone { fragment ->
                if (isDebug()) { logBatchSetupMessage("Will clone settings") }
                // Marks cloning in progress and locks the clone button with a loading label. It
                // falls back to an empty label when the context is already gone.
                fragment.isCloning(true).disableClone().updateCloneButton(
                    text = context?.getString(R.string.cloning) ?: "",
                    isLoading = true
                )
                // The callback reports with isCloned whether copying the selected PRD's settings
                // worked.
                cloneDataForBatchSetup { isCloned ->
                    if (!fragment.isCloning()) { return@cloneDataForBatchSetup }

                    // On failure, an error prompt is shown and the clone button is restored, so
                    // the user can retry without leaving the screen.
                    if (!isCloned) {
                        // UI work from the clone callback is launched on uiScope before any view
                        // is touched.
                        uiScope.launch {
                            fragment.context?.let { context ->
                                showSimplePromptFragment(fragment.childFragmentManager)?.title(
                                    text = context.getString(R.string.error)
                                )?.subtitle(
                                    text = context.getString(R.string.unable_to_clone)
                                )?.positiveButton(
                                    text = context.getString(R.string.ok)
                                )?.subtitleText(
                                    alignment = View.TEXT_ALIGNMENT_CENTER
                                )?.onWillTriggerPositiveAction { dialog ->
                                    dialog.dismiss()
                                }
                                // Clears the cloning flag and re-enables the button with its
                                // normal label. No loading argument is passed, which leaves that
                                // at the setter's default.
                                fragment.isCloning(false).enableClone().updateCloneButton(
                                    text = context.getString(R.string.clone)
                                )
                            }
                        }
                        // Stops here so a failed clone never disconnects the source PRD or starts
                        // the device search.
                        return@cloneDataForBatchSetup
                    }

                    // After a successful clone, the source PRD is disconnected. The boolean tells
                    // whether the disconnect trigger succeeded, and a false leads to the
                    // disconnectPrd fallback below.
                    triggerBluetoothDisconnection { didDisconnectTriggerSuccessfullyForBatchSetup ->
                        fragment.context?.let { context ->
                            getSelectedPrdAddress()?.let { address ->
                                val selectedPrdName = getSelectedPrdName() ?: ""
                                // Stores the source PRD's address and name (empty if it has no
                                // name) in the child. onViewWillDestroy later reads them back to
                                // restore it as the NFC pending PRD.
                                fragment.infoOfClonedPrd(address to selectedPrdName)
                            }
                            // Everything tied to the source PRD is released before searching
                            // starts: the selection, the data service, and the previous
                            // found-device list.
                            notifyOnClearSelected(context.applicationContext)
                            if (!didDisconnectTriggerSuccessfullyForBatchSetup) { disconnectPrd() }
                            stopPrdDataService(context)
                            clearFoundDevices()

                            // This local list shadows the container's observers field. These
                            // receivers belong to the child and are unregistered in
                            // onViewWillDestroy, not in unregisterObservers. listOfNotNull drops
                            // any observer factory that returned null.
                            val observers = listOfNotNull(
                                prdSearchObserver { deviceSearchResult ->
                                    fragment.context?.let { context ->
                                        when (deviceSearchResult.phase) {
                                            // Only FOUND_DEVICES updates the list; all other
                                            // search phases are ignored.
                                            PrdSearchPhase.FOUND_DEVICES -> {
                                                if (isDebug()) {
                                                    logBatchSetupMessage("FOUND_DEVICES")
                                                    deviceSearchResult.foundDevices.also { list ->
                                                        if (list == null) {
                                                            logBatchSetupMessage("list = NULL")
                                                        } else {
                                                            list.forEach { device -> logBatchSetupMessage("found device = ${device}") }
                                                        }
                                                    }
                                                }
                                                // The whole found list is mapped and passed to
                                                // addFoundDevices; a null list adds nothing.
                                                deviceSearchResult.foundDevices?.let { list ->
                                                    list.map { batchSetupDevice ->
                                                        val formattedName = batchSetupDevice.name.split("_").firstOrNull() ?: ""
                                                        val name = formattedName
                                                        val address = batchSetupDevice.address
                                                        // The row id is the device address. Later status,
                                                        // loading and NFC calls find the row by that
                                                        // address.
                                                        PrdBatchSetupFoundDeviceDisplayItem(
                                                            id = address,
                                                            nameText = name.ifEmpty { listOf(
                                                                context.getString(R.string.unnamed),
                                                                batchSetupDevice.address
                                                            ).joinToString(" ") },
                                                            statusText = context.getString(R.string.tap_to_apply_cloned_settings)
                                                        )
                                                    }
                                                }?.run { fragment.addFoundDevices(this) }
                                            }
                                            else -> Unit
                                        }
                                     }
                                },
                                deviceFoundViaNfcObserver { peripheral ->
                                    fragment.context?.let { context ->
                                        if (fragment.isDeploying()) {
                                            // An NFC tap while a deployment runs is refused: the
                                            // pending NFC PRD is dropped and a toast explains why.
                                            clearNfcPendingPrd()
                                            notifyOnShowCustomToast(context, context.getString(R.string.currently_deploying_cloned_settings_to_prd))
                                        } else {
                                            // The row is added only when hasFoundDevice returns
                                            // false. It is then also marked as found via NFC,
                                            // which changes the message shown on a failed deploy.
                                            if (fragment.hasFoundDevice(peripheral.address) == false) {
                                                fragment.addFoundDevices(
                                                    foundDevices = listOf(
                                                        PrdBatchSetupFoundDeviceDisplayItem(
                                                            id = peripheral.address,
                                                            nameText = (peripheral.name.split("_").firstOrNull() ?: "").ifEmpty {
                                                                listOf(
                                                                    context.getString(R.string.unnamed),
                                                                    peripheral.address
                                                                ).joinToString(" ")
                                                            },
                                                            statusText = context.getString(R.string.tap_to_apply_cloned_settings)
                                                        )
                                                    )
                                                ).addDeviceFoundViaNfc(peripheral.address)
                                            }

                                            // Any leftover batch-setup connection is sanitised
                                            // before the new connection is attempted.
                                            sanitizeOverallConnection()

                                            // If the connection attempt is refused, the search
                                            // keeps running and the NFC pending PRD is not
                                            // cleared.
                                            if (!connectNfcPendingPrd(peripheral, context)) { return@deviceFoundViaNfcObserver }

                                            // Search is stopped and the pending NFC PRD is cleared
                                            // only after the connection attempt was accepted.
                                            stopSearchingForPrds(context)
                                            clearNfcPendingPrd()

                                            // Locks the list for the deployment: deploying on,
                                            // interactive and searching off, "processing" and a
                                            // spinner on the tapped row, and refresh disabled with
                                            // its normal label.
                                            fragment.isDeploying(true).isInteractive(false).isSearching(false).updateStatusOn(
                                                peripheral.address,
                                                context.getString(R.string.processing)
                                            ).disableRefresh().updateRefreshButton(
                                                context.getString(R.string.refresh_list)
                                            ).showLoadingOn(
                                                peripheral.address
                                            )
                                        }
                                    }
                                },
                                batchSetupResultObserver { batchSetupResult ->
                                    fragment.context?.let { context ->
                                        (R.string.failed_to_deploy_cloned_settings).let { failedToDeployStringId ->
                                            when (batchSetupResult.phase) {
                                                // Each phase updates only the row whose address
                                                // matches the result's peripheral.
                                                BatchSetupPhase.CONNECTING -> {
                                                    if (isDebug()) {
                                                        logBatchSetupMessage("CONNECTING")
                                                        logBatchSetupMessage("Establishing connection")
                                                    }
                                                    fragment.updateStatusOn(
                                                        device = batchSetupResult.prdPeripheral.address,
                                                        text = context.getString(R.string.connecting))
                                                }
                                                // Both connect and deploy failures release the
                                                // connection, stop search and clear the selection.
                                                // Rows found via NFC ask for another tap; other rows
                                                // show the failure text. The list becomes
                                                // interactive again.
                                                BatchSetupPhase.FAILED_TO_CONNECT, BatchSetupPhase.FAILED_TO_DEPLOY -> {
                                                    if (isDebug()) { logBatchSetupMessage(batchSetupResult.phase.toString()) }
                                                    sanitizeOverallConnection()
                                                    stopSearchingForPrds(context)
                                                    clearSelectedPrd(context)
                                                    fragment.hideLoadingOn(batchSetupResult.prdPeripheral.address).updateStatusOn(
                                                        device = batchSetupResult.prdPeripheral.address,
                                                        text = context.getString(
                                                            if (fragment.isDeviceFoundViaNfc(batchSetupResult.prdPeripheral.address)) R.string.device_found_via_nfc_please_tap
                                                            else failedToDeployStringId
                                                        )
                                                    ).isInteractive(true).isDeploying(false)
                                                    // Refresh is re-enabled only if no search is
                                                    // running, so an active search keeps its locked
                                                    // button.
                                                    if (!fragment.isSearching()) { fragment.enableRefresh() }
                                                }
                                                BatchSetupPhase.CONNECTED -> {
                                                    if (isDebug()) {
                                                        logBatchSetupMessage("CONNECTED")
                                                        logBatchSetupMessage("Established connection")
                                                    }
                                                    // A finished connection starts the deployment; its
                                                    // progress then comes back through this same
                                                    // observer as later phases.
                                                    startDeployment(context)
                                                }
                                                // A disconnect always ends the attempt. Whether it
                                                // counts as success depends on the deploying flag.
                                                BatchSetupPhase.DISCONNECTED -> {
                                                    if (isDebug()) { logBatchSetupMessage("DISCONNECTED") }

                                                    if (!fragment.isSearching()) { fragment.enableRefresh() }
                                                    sanitizeOverallConnection()
                                                    stopSearchingForPrds(context)
                                                    fragment.hideLoadingOn(batchSetupResult.prdPeripheral.address)

                                                    // SUCCESSFULLY_DEPLOYED clears the deploying flag. A
                                                    // disconnect that arrives while the flag is still
                                                    // set is reported as a failed deployment; otherwise
                                                    // it is reported as deployed.
                                                    if (fragment.isDeploying()) {
                                                        if (isDebug()) {
                                                            logBatchSetupMessage("Disconnected while deploying")
                                                            logBatchSetupMessage("failed to deploy in DISCONNECTED")
                                                        }
                                                        fragment.updateStatusOn(
                                                            device = batchSetupResult.prdPeripheral.address,
                                                            text = context.getString(R.string.failed_to_deploy_cloned_settings)
                                                        )
                                                    } else {
                                                        if (isDebug()) { logBatchSetupMessage("Disconnected properly") }
                                                        fragment.updateStatusOn(
                                                            device = batchSetupResult.prdPeripheral.address,
                                                            text = context.getString(R.string.deployed_cloned_settings)
                                                        )
                                                    }
                                                    // Unlocks the list and clears the selection whatever
                                                    // the outcome.
                                                    fragment.isDeploying(false).isInteractive(true)
                                                    clearSelectedPrd(context)
                                                }
                                                BatchSetupPhase.READING -> {
                                                    if (isDebug()) { logBatchSetupMessage("Communicating and reading current settings") }
                                                    fragment.updateStatusOn(
                                                        device = batchSetupResult.prdPeripheral.address,
                                                        text = context.getString(R.string.reading_current_settings)
                                                    )
                                                }
                                                BatchSetupPhase.DEPLOYING -> {
                                                    if (isDebug()) {
                                                        logBatchSetupMessage("Communication opened")
                                                        logBatchSetupMessage("Will deploy batch setup cloned data")
                                                    }
                                                    fragment.updateStatusOn(
                                                        device = batchSetupResult.prdPeripheral.address,
                                                        text = context.getString(R.string.deploying_cloned_settings)
                                                    )
                                                }
                                                // On success, the device is recorded as processed
                                                // and then disconnected.
                                                BatchSetupPhase.SUCCESSFULLY_DEPLOYED -> {
                                                    if (isDebug()) {
                                                        logBatchSetupMessage("Successfully deployed")
                                                    }
                                                    clearSelectedPrd(context)

                                                    // Reuses the name already shown on the found row, or
                                                    // "unnamed <address>" if that is empty.
                                                    val name = fragment.foundDeviceNameTextFor(batchSetupResult.prdPeripheral.address)
                                                    .ifEmpty { listOf(
                                                        context.getString(R.string.unnamed),
                                                        batchSetupResult.prdPeripheral.address
                                                    ).joinToString(" ") }

                                                    // The ".processed.device.id" suffix keeps the
                                                    // processed row's id distinct from the found row's
                                                    // id, which is the bare address.
                                                    val displayItems = listOf(
                                                        PrdBatchSetupProcessedDeviceDisplayItem(
                                                            id = "${batchSetupResult.prdPeripheral.address}.processed.device.id",
                                                            nameText = name
                                                        )
                                                    )

                                                    // The row update runs on uiScope. The context is
                                                    // read again there, so nothing runs if the child has
                                                    // lost it in the meantime.
                                                    uiScope.launch {
                                                        fragment.context?.let { capturedContext ->
                                                            fragment.updateStatusOn(
                                                                device = batchSetupResult.prdPeripheral.address,
                                                                text = capturedContext.getString(R.string.deployed_cloned_settings_and_disconnecting)
                                                            ).isInteractive(false).isDeploying(false)

                                                            // The processed row is added while the found row
                                                            // stays in the list, now showing the disconnecting
                                                            // status.
                                                            fragment.addProcessedDevices(displayItems)

                                                            triggerBluetoothDisconnection {
                                                                // If the disconnect trigger reports false, the
                                                                // batch-setup PRD is disconnected directly.
                                                                if (!it) { disconnectBatchSetupPrd() }
                                                            }
                                                        }
                                                    }
                                                }
                                                else -> Unit
                                            }
                                        }
                                    }
                                }
                            )

                            // Each receiver is registered with its filter and handed to the child,
                            // which unregisters it when its view is destroyed.
                            observers.forEach { (broadcastReceiver, intentFilter) ->
                                LocalBroadcastManager.getInstance(context)
                                    .registerReceiver(broadcastReceiver, intentFilter)
                                fragment.keepObserver(broadcastReceiver)
                            }

                            // Swaps the cloning rows for the refresh rows, shows the button as
                            // searching, and starts a device-list refresh.
                            uiScope.launch {
                                fragment.context?.let {
                                    fragment.isCloning(false).addRefreshDisplayItems().removeCloningDisplayItems().disableRefresh().updateRefreshButton(
                                        text = fragment.context?.getString(R.string.searching) ?: "",
                                        isLoading = true
                                    ).performDeviceListRefresh()
                                }
                            }
                        }
                    }
                }
            }.onViewWillDestroy { fragment ->
                if (isDebug()) { logBatchSetupMessage("On view will destroy") }
                // Clearing the cloning flag makes a still-running clone callback drop its result.
                // The deploying and searching flags and the NFC marks are cleared as well.
                fragment.removeAllDevicesFoundViaNfc().isCloning(false).isDeploying(false).isSearching(false).context?.let { context ->
                    stopSearchingForPrds(context)
                    // Clearing found devices is not guarded by the clone state.
                    clearFoundDevices()
                    // Clone rows are removed only at the step above, once a clone has succeeded.
                    // So if they are still present, cloning never finished and the connection is
                    // left as it is; didClone below uses the same test.
                    if (!fragment.hasCloneDisplayItems()) { sanitizeOverallConnection() }
                    // Returns the address and name stored at the clone step. When set, they become
                    // the NFC pending PRD.
                    fragment.infoOfClonedPrd()?.let { address ->
                        setNfcPendingPrdFromPref(context.applicationContext, address.first, address.second)
                    }
                    notifyOnDoneWithBatchSetup(
                        context = context,
                        didClone = !fragment.hasCloneDisplayItems()
                    )
                    // Unregisters the receivers registered after the clone, using the same
                    // context-based LocalBroadcastManager instance.
                    fragment.keptObservers().forEach { broadcastReceiver ->
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver)
                    }
                }
            }.onWillRefreshBluetoothDevicesList { fragment ->
                if (isDebug()) {
                    logBatchSetupMessage("Will refresh bluetooth device list")
                }
                // A refresh clears both the found rows and the NFC marks, then starts a new search
                // with the refresh button locked.
                fragment.context?.let { context ->
                    fragment.updateRefreshButton(
                        text = fragment.getString(R.string.searching),
                        isLoading = true
                    ).removeAllFoundBluetoothDevices().removeAllDevicesFoundViaNfc()
                        .disableRefresh().isSearching(true)
                    clearFoundDevices()
                    startSearchingForPrds(context)
                    // After the 10000L timer the search stops and the refresh button is restored.
                    // isCancelled stops the timer early once searching has been cleared, for
                    // example by starting a deployment.
                    startTimer(
                        10000L,
                        isCancelled = { !fragment.isSearching() }
                    ) {
                        // The timer callback checks that the child is still attached before it
                        // touches the search or the button.
                        fragment.context?.let { context ->
                            if (fragment.isAdded && !fragment.isRemoving && !fragment.isDetached) {
                                stopSearchingForPrds(context)
                                fragment.updateRefreshButton(
                                    text = context.getString(R.string.refresh_list)
                                ).enableRefresh()
                            }
                        }
                    }
                }
            }.onWillDeployClonedSettingsToPrd { input ->
                if (isDebug()) { logBatchSetupMessage("Will deploy cloned settings") }
                // The input pairs the child fragment with the tapped device's address.
                input.first.context?.let { context ->
                    input.second.let {  address ->
                        sanitizeOverallConnection()
                        // A refused connection leaves the list unchanged and the search running.
                        if (!connectPrdWith(address, context)) { return@onWillDeployClonedSettingsToPrd }
                        stopSearchingForPrds(context)
                        // Applies the same locked deploying state as the NFC path, on the tapped
                        // row.
                        input.first.isDeploying(true).isSearching(false).isInteractive(false).updateStatusOn(
                            address,
                            text = context.getString(R.string.processing)
                        ).disableRefresh().updateRefreshButton(
                            text = context.getString(R.string.refresh_list)
                        ).showLoadingOn(
                            address
                        )
                    }
                }
            }
        }
        return this
    }

    private fun registerObservers(): PrdBatchSetUpSettingsContainerFragment {
        // The early return covers the context!! below.
        if (context == null) { return this }
        listOfNotNull(
            batchSetupResultObserver { batchSetupResult ->
                when (batchSetupResult.phase) {
                    // The container watches batch-setup disconnects on its own. One that arrives
                    // while the child is cloning dismisses the whole screen.
                    BatchSetupPhase.DISCONNECTED -> {
                        prdBatchSetupSettingsFragment()?.let { fragment ->
                            if (fragment.isCloning()) { onWillDismiss?.invoke(this) }
                        }
                    }
                    else -> Unit
                }
            }
        ).forEach { (broadcastReceiver, intentFilter) ->
            LocalBroadcastManager.getInstance(context!!).registerReceiver(broadcastReceiver, intentFilter)
            // Stored so unregisterObservers can remove them, and so a non-empty list prevents
            // registering again in onResume.
            observers.add(broadcastReceiver)
        }

        return this
    }

    private fun unregisterObservers(): PrdBatchSetUpSettingsContainerFragment {
        // Without a context nothing is unregistered, but the list is still cleared below.
        context?.let { context ->
            observers.forEach { broadcastReceiver ->
                LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver)
            }
        }
        // Emptying the list lets the next onResume register a fresh receiver.
        observers.clear()
        return this
    }
}
