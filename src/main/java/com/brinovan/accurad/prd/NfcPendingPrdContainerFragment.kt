/*
 * Hosts a pending-PRD child fragment with a dismiss button, and uses local broadcasts of
 * connection and communication phases to track which peripheral is being connected. On the first
 * resume after the view is created, it registers both receivers and applies a font to the child.
 * On view destruction, it unregisters them and resets the flag, so a recreated view repeats the
 * setup. A connecting phase records the peripheral address; a disconnect, a connection failure or
 * any terminal communication phase clears it. If an address is still recorded and communication is
 * not open when the view goes away, that peripheral is flushed, and opening communication
 * dismisses the fragment automatically after a short delay.
 */
package com.brinovan.accurad.prd

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.R
import com.brinovan.accurad.raiden.bluetooth.coroutine.isCommunicationOpenedOnPrdPeripheral
import com.brinovan.accurad.raiden.bluetooth.coroutine.flushPrdPeripheral
import com.brinovan.accurad.raiden.models.PrdCommunicationPhase
import com.brinovan.accurad.raiden.models.PrdConnectionPhase
import com.brinovan.accurad.raiden.shared.prdCommunicationObserver
import com.brinovan.accurad.raiden.shared.prdConnectionObserver
import com.brinovan.accurad.raiden.ui.NfcPendingPrdFragment
import com.brinovan.accurad.raphael.shared.ClickDelay

class NfcPendingPrdContainerFragment : Fragment() {

    /**
     * Guards the one-time setup for each view; onDestroyView resets it so a recreated view
     * registers again.
     */
    private var areChildFragmentsConfigured: Boolean = false

    private val clickDelay by lazy { ClickDelay() }

    private lateinit var dismissButton: ImageButton

    /**
     * Set on CONNECTING and cleared on disconnect, connection failure or a terminal communication
     * phase. If it is still non-null at teardown while communication is not open, a flush follows.
     */
    private var addressBeingProcessed: String? = null

    /**
     * The receiver and filter pairs are kept so the same receiver instances can be unregistered
     * later; they are null while not registered.
     */
    private var prdConnectionObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var prdCommunicationObserver: Pair<BroadcastReceiver, IntentFilter>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_nfc_pending_prd_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dismissButton = view.findViewById(R.id.nfcPendingPrdContainerDismissButton)
        dismissButton.setOnClickListener {
            // The automatic dismiss after communication opens also arrives here, through
            // performClick.
            clickDelay.perform {
                onWillDismiss?.invoke(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs only on the first resume after the view is created. Registering again would add
        // duplicate receivers, and the old pairs would be lost before they are unregistered.
        if (!areChildFragmentsConfigured) {
            this
                .areChildFragmentsConfigured = true

            this
                .registerObservers()
                .configureNfcPendingPrdFragment()
        }
    }

    override fun onDestroyView() {
        val context = this.context

        when {
            // A flush happens only when a connection attempt is still recorded and communication
            // is not open.
            context != null && addressBeingProcessed != null && !isCommunicationOpenedOnPrdPeripheral() -> {
                flushPrdPeripheral(addressBeingProcessed!!, context)
            }
        }

        // Removing the receivers and clearing the flag lets the next onResume of a recreated view
        // register fresh receivers and reconfigure the child.
        unregisterObservers()
        areChildFragmentsConfigured = false

        super.onDestroyView()
    }

    //region Delegates
    private var onWillDismiss: ((NfcPendingPrdContainerFragment) -> Unit)? = null

    /**
     * Returns this so the setter can be chained after newInstance(). While no callback is set,
     * tapping dismiss does nothing.
     */
    fun onWillDismiss(
        value: (NfcPendingPrdContainerFragment) -> Unit,
    ): NfcPendingPrdContainerFragment {
        this.onWillDismiss = value

        return this
    }
    //endregion

    fun nfcPendingPrdFragment(): NfcPendingPrdFragment? {
        when {
            // Returns null while detached, because childFragmentManager throws if it is used
            // before the fragment is added.
            !this.isAdded -> {
                return null
            }
            else -> {}
        }

        // Yields null if the container holds no fragment or a fragment of another type.
        return childFragmentManager
            .findFragmentById(R.id.nfcPendingPrdContainerFragment) as? NfcPendingPrdFragment
    }

    //region Child Fragments
    private fun configureNfcPendingPrdFragment(): NfcPendingPrdContainerFragment {
        // A missing child, context or font leaves the child unchanged, and the method still
        // returns this for chaining.
        this
            .nfcPendingPrdFragment()
            ?.let { fragment ->
                val context = this.context ?: return this
                val typeface = ResourcesCompat.getFont(context, R.font.regular)

                if (typeface == null) {
                    return this
                }

                fragment.textTypeface(typeface)
            }

        return this
    }
    //endregion

    //region Observers
    private fun registerObservers(): NfcPendingPrdContainerFragment {
        // Without a context nothing is registered, and because onResume has already set the flag,
        // no retry happens until the view is recreated.
        val context = this.context ?: return this

        prdCommunicationObserver =
            prdCommunicationObserver {
                when {
                    // Broadcasts that arrive while the fragment is not resumed are ignored
                    // entirely, so a phase change at that time is never recorded.
                    !this.isAdded || !this.isResumed -> {
                        return@prdCommunicationObserver
                    }

                    // Clearing the address on any terminal communication phase means teardown will
                    // not flush a peripheral whose communication opened, closed or failed.
                    it.phase == PrdCommunicationPhase.COMMUNICATION_OPENED
                            || it.phase == PrdCommunicationPhase.COMMUNICATION_CLOSED
                            || it.phase == PrdCommunicationPhase.FAILED_TO_COMMUNICATE -> {
                        addressBeingProcessed = null
                    }
                }

                when (it.phase) {
                    PrdCommunicationPhase.COMMUNICATION_OPENED -> {
                        // Dismisses 750 ms after communication opens, and re-checks state because
                        // the fragment may have paused or detached during the wait. Nothing is
                        // posted when there is no view.
                        this.view?.postDelayed({
                            when {
                                !this.isAdded || !this.isResumed -> {
                                    return@postDelayed
                                }
                            }

                            // Goes through the same ClickDelay and dismiss callback as a user tap.
                            dismissButton.performClick()
                        }, 750L)
                    }
                    else -> {}
                }
            }

        prdConnectionObserver =
            prdConnectionObserver {
                when {
                    !this.isAdded || !this.isResumed -> {
                        return@prdConnectionObserver
                    }
                }

                when (it.phase) {
                    PrdConnectionPhase.CONNECTING -> {
                        // For example, if a CONNECTING broadcast arrives and the view closes
                        // before communication opens, onDestroyView flushes this address.
                        addressBeingProcessed = it.prdPeripheral.address
                    }

                    PrdConnectionPhase.DISCONNECTED, PrdConnectionPhase.FAILED_TO_CONNECT -> {
                        addressBeingProcessed = null
                    }
                    else -> {}
                }
            }

        val observers = listOf(
            prdCommunicationObserver,
            prdConnectionObserver,
        )

        // Both pairs are registered with the app-local LocalBroadcastManager, so only broadcasts
        // sent through it reach these receivers.
        observers
            .filterNotNull()
            .forEach { (broadcastReceiver, intentFilter) ->
                LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter)
            }

        return this
    }

    private fun unregisterObservers(): NfcPendingPrdContainerFragment {
        // Without a context the receivers cannot be unregistered, but the pairs are still cleared
        // below.
        val context = this.context

        when {
            context != null -> {
                val observers = listOf(
                    prdCommunicationObserver,
                    prdConnectionObserver,
                )

                observers
                    .filterNotNull()
                    .forEach { (broadcastReceiver, _) ->
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver)
                    }
            }
        }

        prdCommunicationObserver = null
        prdConnectionObserver = null

        return this
    }
    //endregion

    companion object {
        @JvmStatic
        fun newInstance() = NfcPendingPrdContainerFragment()
    }
}
