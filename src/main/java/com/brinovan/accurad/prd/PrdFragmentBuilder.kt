/*
 * Builds the PRD screen by creating a PrdFragment and registering its event handlers before
 * returning it. On load, a background coroutine reads the connected device's serial number and
 * discreet-mode availability, and the UI updates are posted back through a Handler. Toggling
 * discreet mode opens a confirmation prompt, and the prompt's outcome either applies the change or
 * flips the switch back. Disconnecting waits for any connecting or communicating phase to end,
 * then disconnects and unpairs. The top-level isUnpairing flag is shared by every fragment built
 * here so that disconnect requests do not overlap.
 */
package com.brinovan.accurad.prd

import android.os.Handler
import com.brinovan.accurad.R
import com.brinovan.accurad.home.gradientMapPrematureDataGatherer
import com.brinovan.accurad.home.shouldStopGradientMapPrematureDataGather
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.raiden.bluetooth.coroutine.connectionPhase
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchDiscreetModeUsability
import com.brinovan.accurad.raiden.bluetooth.coroutine.isCommunicationOpenedOnPrdPeripheral
import com.brinovan.accurad.raiden.bluetooth.coroutine.prdCommunicationPhase
import com.brinovan.accurad.raiden.bluetooth.coroutine.triggerBluetoothDisconnection
import com.brinovan.accurad.raiden.bluetooth.coroutine.unpairPrd
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateDiscreetModeUsability
import com.brinovan.accurad.raiden.models.PrdCommunicationPhase
import com.brinovan.accurad.raiden.models.PrdConnectionPhase
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raphael.shared.SimplePromptFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import com.brinovan.accurad.settings.showErrorOnSaveFrom
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Set before the disconnect coroutine starts and cleared on each path it ends, so a repeated
 * disconnect request in the meantime returns early.
 */
var isUnpairing = false

/**
 * The deprecation suppression covers the no-argument Handler constructor, which binds to the
 * looper of the thread running onLoaded; posted blocks run on that thread.
 */
@Suppress("DEPRECATION")
fun createPrdFragment(): PrdFragment {
    val screenBuilder = PrdFragment.newInstance().apply {
        onLoaded { screen ->
            val screenRef = WeakReference(screen)
            screenRef.let { ref ->
                // Used to post UI updates back from the IO coroutine
                val handler = Handler()
                CoroutineScope(Dispatchers.IO).launch {
                    ref.get()?.also {
                        it.context?.also { context ->
                            val prdInfo = connectedPrdInfo
                            val prdDisplay = getConnectedPrdDisplayItem(context)
                            val serialNumber = prdInfo.about.device.serialNumberText()
                            // With no connected device, only the serial number is shown and
                            // discreet mode is disabled. The early return skips
                            // fetchDiscreetModeUsability, so the device is never queried.
                            if (!prdDisplay.isConnected) {
                                handler.post {
                                    if (serialNumber.isNotEmpty()) {
                                        val serialNumberText = it.getString(R.string.format_prd_serial_number, serialNumber)
                                        it.updateSerialNumber(serialNumberText)
                                    }
                                    screen.updateDiscreetModeUsability(prdDisplay.isConnected)
                                }
                                return@launch
                            }
                            // The callback's state can be null, in which case only usability is
                            // updated and the toggle keeps its current position.
                            fetchDiscreetModeUsability { state ->
                                handler.post {
                                    if (serialNumber.isNotEmpty()) {
                                        val serialNumberText = it.getString(R.string.format_prd_serial_number, serialNumber)
                                        it.updateSerialNumber(serialNumberText)
                                    }
                                    screen.updateDiscreetModeUsability(prdDisplay.isConnected)
                                    state?.also(it::updateDiscreetModeState)
                                }
                            }
                        }
                    }
                    // The reference is cleared once the lookup block has run; the posted lambdas
                    // hold the fragment directly, so they do not depend on ref.
                    ref.clear()
                }
            }
        }
        onPrdConnectionChanged { screen ->
            screen.context?.also {
                screen.updateDiscreetModeUsability(getConnectedPrdDisplayItem(it).isConnected)
            }
        }
        onDiscreetModeToggled { (screen, isOn) ->
            var canContinue = false
            screen
                .childFragmentManager
                .showSimplePromptFragment(DISCREET_MODE_SWITCH_PROMPT_MESSAGE_TAG)
                ?.apply {
                    title(screen.getString(R.string.confirmation))
                    subtitle(
                        screen.getString(
                            if (isOn) {
                                R.string.switching_to_discreet_mode_confirmation_message
                            } else {
                                R.string.exiting_from_discreet_mode_confirmation_message
                            }
                        )
                    )
                    positiveButton(screen.getString(R.string.yes))
                    negativeButton(screen.getString(R.string.no))
                    subtitleText(4)
                    onWillTriggerNegativeAction {
                        canContinue = true
                        // Choosing No undoes the switch the user just flipped, since the toggle
                        // already shows the new value.
                        screen.updateDiscreetModeState(!isOn)
                        it.dismiss()
                    }
                    onWillTriggerPositiveAction {
                        canContinue = true
                        // The prompt is dismissed right away at the following step, without
                        // waiting for this result. If the device reports no update, the switch is
                        // flipped back to !isOn and a save error is shown.
                        updateDiscreetModeUsability(isOn) { hasBeenUpdated ->
                            if (!hasBeenUpdated) {
                                screen.updateDiscreetModeState(!isOn)
                                showErrorOnSaveFrom(
                                    fragmentManager = screen.childFragmentManager,
                                    context = screen.context
                                )
                            }
                        }
                        it.dismiss()
                    }
                    onWillDismiss {
                        if (!canContinue) {
                            screen.updateDiscreetModeState(!isOn)
                        }
                    }
                }
        }
        // Any open discreet-mode prompt, found by its tag, is dismissed when the screen pauses.
        onWillPause { screen ->
            screen.childFragmentManager.findFragmentByTag(DISCREET_MODE_SWITCH_PROMPT_MESSAGE_TAG)?.also {
                (it as? SimplePromptFragment)?.dismiss()
            }
        }
        // Both history views open only while communication with the peripheral is open; otherwise
        // the request is ignored with no message.
        onWillViewAlarmHistoryFromPrdMemory { screen ->
            if (!isCommunicationOpenedOnPrdPeripheral()) return@onWillViewAlarmHistoryFromPrdMemory
            showAlarmHistoryFrom(screen)
        }
        onWillViewDoseHistoryFromPrdMemory { screen ->
            if (!isCommunicationOpenedOnPrdPeripheral()) return@onWillViewDoseHistoryFromPrdMemory
            showDoseHistoryFrom(screen)
        }
        // Fills the snapshot display once, from the connected item available at creation time.
        onFragmentCreated { screen ->
            screen.prdSnapshotDisplay(getConnectedPrdDisplayItem(screen.context))
        }
        onWillDisconnect { screen ->
            if (isUnpairing) return@onWillDisconnect
            isUnpairing = true
            CoroutineScope(Dispatchers.IO).launch {
                // Stops the gradient map's early data gathering and drops what it has already
                // collected before the device is released.
                shouldStopGradientMapPrematureDataGather = true
                gradientMapPrematureDataGatherer?.data?.clear()
                // Wait until any ongoing connection or communication has finished
                while (connectionPhase == PrdConnectionPhase.CONNECTING ||
                    prdCommunicationPhase == PrdCommunicationPhase.COMMUNICATING
                ) {
                    // Polls every 100 ms with no timeout, so the loop lasts as long as either
                    // phase persists.
                    delay(100)
                }
                screen.context?.apply {
                    // When connected, the device is disconnected first and unpaired only if the
                    // disconnection succeeds. When not connected, it is unpaired directly.
                    val shouldNavigate = getConnectedPrdDisplayItem(this).isConnected
                    if (shouldNavigate) {
                        triggerBluetoothDisconnection { isDisconnected ->
                            if (isDisconnected) {
                                unpairPrd(this)
                            }
                        }
                        // The guard is cleared once disconnection has been requested, without
                        // waiting for its callback or for unpairPrd.
                        isUnpairing = false
                    } else {
                        unpairPrd(this)
                        isUnpairing = false
                    }
                } ?: run { isUnpairing = false }
            }
        }
    }
    return screenBuilder
}

/**
 * The same tag is used to show the prompt and to find it again in onWillPause.
 */
private const val DISCREET_MODE_SWITCH_PROMPT_MESSAGE_TAG = "discreet.mode.switch.prompt.message.tag"
