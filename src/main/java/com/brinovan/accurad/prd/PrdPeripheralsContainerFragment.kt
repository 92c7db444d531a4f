/*
 * Hosts a PrdPeripheralsFragment as a child together with a dismiss button whose tap runs the
 * onWillDismiss callback through clickDelay. Two local broadcast observers track the address of
 * the PRD peripheral being connected. When communication opens, the observer triggers the dismiss
 * button itself. The observers are registered on the first resume of each view and unregistered in
 * onDestroyView. If an address is still pending at that point and communication is not opened, the
 * peripheral is flushed.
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
import com.brinovan.accurad.raiden.bluetooth.coroutine.flushPrdPeripheral
import com.brinovan.accurad.raiden.bluetooth.coroutine.isCommunicationOpenedOnPrdPeripheral
import com.brinovan.accurad.raiden.models.PrdCommunicationPhase
import com.brinovan.accurad.raiden.models.PrdConnectionPhase
import com.brinovan.accurad.raiden.shared.prdCommunicationObserver
import com.brinovan.accurad.raiden.shared.prdConnectionObserver
import com.brinovan.accurad.raiden.ui.PrdPeripheralsFragment
import com.brinovan.accurad.raphael.shared.ClickDelay

/**
 * @see PrdPeripheralsFragment
 */
class PrdPeripheralsContainerFragment: Fragment() {
    /**
     * newInstance takes no arguments; the dismiss behaviour is attached afterwards through
     * onWillDismiss(callback).
     */
    companion object {

        @JvmStatic
        fun newInstance(): PrdPeripheralsContainerFragment =
            PrdPeripheralsContainerFragment()

    }

    //
    // Privates
    //

    // close button for this container
    private lateinit var dismissButton: ImageButton

    // click delay instance
    private val clickDelay by lazy { ClickDelay() }

    // current fragment state
    private var areChildFragmentsConfigured: Boolean = false

    // related prd address
    private var addressBeingProcessed: String? = null

    // observer for communications
    private var prdCommunicationObserver: Pair<BroadcastReceiver, IntentFilter>? = null

    // observer for connection
    private var prdConnectionObserver: Pair<BroadcastReceiver, IntentFilter>? = null

    //
    // Internals
    //

    // On will dismiss callback
    internal var onWillDismiss: ((PrdPeripheralsContainerFragment) -> Unit)? = null

    //
    // Fragment life cycle
    //

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_prd_peripherals_container, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // find components
        dismissButton = view.findViewById<ImageButton>(R.id.prdPeripheralsContainerDismissButton).also { btn ->
            btn.setOnClickListener {
                // Both user taps and the programmatic click after COMMUNICATION_OPENED go through
                // clickDelay.perform; with no callback set, the click does nothing.
                clickDelay.perform {
                    onWillDismiss?.invoke(this)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // configure fragment
        if (!areChildFragmentsConfigured) {
            // Set before registering so the observers are registered once per view, even
            // though onResume runs again after every pause.
            areChildFragmentsConfigured = true
            // Both calls return this for chaining. If the context is null, no receivers are
            // registered, yet the flag stays true until onDestroyView resets it.
            registerObservers()
                .configurePrdPeripheralsFragment()
        }
    }

    /**
     * The flush runs before the observers are cleared and before super.onDestroyView.
     */
    override fun onDestroyView() {
        // connect status flush
        context?.run {
            val address = addressBeingProcessed ?: return@run
            // When isCommunicationOpenedOnPrdPeripheral reports true, the pending address is not
            // flushed.
            if (isCommunicationOpenedOnPrdPeripheral()) return@run
            // For example, CONNECTING for address X sets addressBeingProcessed to X; if no
            // DISCONNECTED, FAILED_TO_CONNECT or final communication phase arrives before the view
            // is destroyed, X is flushed here.
            flushPrdPeripheral(address, this)
        }
        // cleanup
        unregisterObservers()
        // Resetting the flag lets a later view of this fragment, such as one recreated from the
        // back stack, register its observers and configure its child again.
        areChildFragmentsConfigured = false
        super.onDestroyView()
    }

    //
    // Callbacks
    //

    /**
     * Triggers when the container will be dismissed
     */
    fun onWillDismiss(callback: (PrdPeripheralsContainerFragment) -> Unit): PrdPeripheralsContainerFragment =
        apply {
            // Returns this, so it can be chained as newInstance().onWillDismiss { ... }.
            onWillDismiss = callback
        }

    //
    // Helpers
    //

    // child fragment
    private fun prdPeripheralsFragment(): PrdPeripheralsFragment? =
        when (isAdded) {
            // The result is null before the fragment is added or when the child at that id is not
            // a PrdPeripheralsFragment; configurePrdPeripheralsFragment then skips setting the
            // typeface.
            true -> (childFragmentManager.findFragmentById(R.id.prdPeripheralsContainerFragment) as? PrdPeripheralsFragment)
            else -> null
        }
    // configure fragment behaviours
    private fun configurePrdPeripheralsFragment(): PrdPeripheralsContainerFragment =
        apply {
            // find components
            val prdPeripheralsFragment = prdPeripheralsFragment() ?: return@apply
            // configure
            context?.let { ResourcesCompat.getFont(it, R.font.regular) }?.let { font ->
                prdPeripheralsFragment.textTypeface(font)
            }
        }

    // registers observers
    private fun registerObservers(): PrdPeripheralsContainerFragment =
        apply {
            // find receivers
            val context = context ?: return@apply

            // update receivers
            prdCommunicationObserver = prdCommunicationObserver { data ->
                if (isAdded && isResumed) {
                    // clear the related address when we get the "final" states
                    when (data.phase) {
                        // These three phases end the attempt, so the address is cleared and
                        // onDestroyView has nothing to flush. Events that arrive while the
                        // fragment is not both added and resumed are ignored entirely.
                        PrdCommunicationPhase.COMMUNICATION_OPENED,
                        PrdCommunicationPhase.COMMUNICATION_CLOSED,
                        PrdCommunicationPhase.FAILED_TO_COMMUNICATE -> {
                            addressBeingProcessed = null
                        }
                        else -> { /* nothing */ }
                    }
                    // dismiss when the communication opens
                    when (data.phase) {
                        PrdCommunicationPhase.COMMUNICATION_OPENED -> {
                            // Posting defers the click until after the receiver callback returns,
                            // and the state is checked again because the fragment may have paused
                            // or been removed in between.
                            view?.post {
                                if (isAdded && isResumed) {
                                    dismissButton.performClick()
                                }
                            }
                        }
                        else -> { /* nothing */ }
                    }
                }
            }
            // CONNECTING records the peripheral's address, and DISCONNECTED or FAILED_TO_CONNECT
            // clears it; any other phase leaves the current value unchanged.
            prdConnectionObserver = prdConnectionObserver { data ->
                if (isAdded && isResumed) {
                    // set nullable address to be flushed when destroyed
                    when (data.phase) {
                        PrdConnectionPhase.CONNECTING -> {
                            addressBeingProcessed = data.prdPeripheral.address
                        }
                        PrdConnectionPhase.DISCONNECTED,
                        PrdConnectionPhase.FAILED_TO_CONNECT -> {
                            addressBeingProcessed = null
                        }
                        else -> { /* nothing */ }
                    }
                }
            }

            // register receiver
            listOf(prdCommunicationObserver, prdConnectionObserver)
                .filterNotNull()
                .forEach { pair ->
                    LocalBroadcastManager
                        .getInstance(context)
                        .registerReceiver(pair.first, pair.second)
                }
        }

    // unregisters observers
    private fun unregisterObservers(): PrdPeripheralsContainerFragment =
        apply {
            // find receivers
            val context = context
            // unregister
            if (context != null) {
                // Receivers are unregistered only when a context is available, but the fields
                // below are nulled in every case.
                listOf(prdCommunicationObserver, prdConnectionObserver)
                    .filterNotNull()
                    .forEach { pair ->
                        LocalBroadcastManager
                            .getInstance(context)
                            .unregisterReceiver(pair.first)
                    }
            }
            // invalidate
            prdCommunicationObserver = null
            // With both fields null, a later registerObservers call creates fresh receivers, and a
            // repeated unregister finds nothing to remove.
            prdConnectionObserver = null
        }

}
