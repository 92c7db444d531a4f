/*
 * Hosts a child PinRequesterFragment and a dismiss button, and wires the child to PIN
 * verification. The request id and onWillDismiss are set through chained builders, and the child
 * is configured on the first onResume only, so the id must be set before then. When the user
 * submits a PIN, the child is locked and shows loading while verifyPinCode runs. The result is
 * posted back through a Handler: on success the child's request id is reported and the container
 * asks to be dismissed, and on failure an error is shown.
 */
package com.brinovan.accurad.settings

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.brinovan.accurad.R
import com.brinovan.accurad.raiden.bluetooth.coroutine.verifyPinCode
import com.brinovan.accurad.raphael.settings.PinRequesterFragment
import com.brinovan.accurad.raphael.shared.ClickDelay
import com.brinovan.accurad.shared.notifyOnPinRequestSuccessful
import java.lang.ref.WeakReference

class PinRequesterContainerFragment : Fragment() {

    /**
     * Kept only until the child is configured, then handed to it and cleared, so a value set after
     * the first onResume is never passed on.
     */
    private var requestId: Int? = null

    /**
     * Not saved in the instance state, so a recreated instance configures its child again.
     */
    private var areChildFragmentsConfigured = false

    private lateinit var dismissButton: ImageButton

    private val clickDelay: ClickDelay by lazy {
        ClickDelay()
    }

    /**
     * Fired both by the dismiss button and after a PIN is verified as correct.
     */
    var onWillDismiss: ((PinRequesterContainerFragment) -> Unit)? = null

    /**
     * Returns this, so it can be chained with requestId().
     */
    fun onWillDismiss(callback: (PinRequesterContainerFragment) -> Unit) = apply {
        onWillDismiss = callback
    }

    fun requestId(value: Int) = apply {
        this.requestId = value
    }

    /**
     * Returns null before the fragment is added, because childFragmentManager cannot be used then,
     * and also if the container holds a fragment of another type.
     */
    fun pinRequesterFragment(): PinRequesterFragment? {
        return if (isAdded) {
            childFragmentManager.findFragmentById(R.id.pinRequesterContainerFragment) as? PinRequesterFragment
        } else {
            null
        }
    }

    /**
     * If the child is not found, nothing is set: the request id stays stored and no verify handler
     * is installed, and onResume will not try again.
     */
    private fun configurePinRequesterFragment() = apply {
        pinRequesterFragment()?.apply {
            requestId?.let { requestId ->
                requestId(requestId)
                this@PinRequesterContainerFragment.requestId = null
            }

            onWillVerify { fragment ->

                val pin = fragment.pinCode() ?: return@onWillVerify

                // A Handler built with no Looper binds to the current thread's looper, so the
                // result below is posted back to this thread, where the views are updated.
                val handler = Handler()

                fragment.isInteractive(false).showLoadingView()

                // A weak reference, so a child destroyed during verification is not kept alive;
                // get() then returns null and the result is dropped.
                val fragmentRef = WeakReference(fragment)

                // isCorrect has three states: true means accepted, false means rejected, and null
                // means the PIN could not be verified.
                verifyPinCode(pin) { isCorrect ->
                    handler.post {
                        if (isCorrect == true) {
                            fragmentRef.get()?.apply {
                                // requestId() here reads the child's own id; if it is null, no
                                // success notice is sent and shouldAskForPin is left unchanged,
                                // but onWillDismiss still fires.
                                hideLoadingView().reset().isInteractive(true).requestId()
                                    ?.also { requestId ->
                                        fragment.context.notifyOnPinRequestSuccessful(requestId = requestId)
                                        shouldAskForPin(false)
                                    }

                                this@PinRequesterContainerFragment.onWillDismiss?.invoke(this@PinRequesterContainerFragment)
                            }
                            fragmentRef.clear()
                            // Leaves early, so the error branch below runs only for false or null.
                            return@post
                        }

                        // false shows the wrong-PIN message and null shows the unable-to-verify
                        // message; in both cases the entry is reset and input is enabled again.
                        fragmentRef.get()?.apply {
                            hideLoadingView()
                                .reset()
                                .isInteractive(true)
                                .updateError(
                                    getString(
                                        if (isCorrect == null) R.string.unable_to_verify_pin_code
                                        else R.string.pin_code_not_corrct,
                                    ),
                                )
                        }
                        fragmentRef.clear()
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_pin_requester_container, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dismissButton = view.findViewById(R.id.pinRequesterContainerDismissButton)

        dismissButton.setOnClickListener {
            clickDelay.perform {
                // Inside the listener lambda, this still refers to the container fragment.
                onWillDismiss?.invoke(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Only the first resume configures the child; later resumes leave its handler and id as
        // they are.
        if (areChildFragmentsConfigured.not()) {
            areChildFragmentsConfigured = true

            configurePinRequesterFragment()
        }
    }

    companion object {
        /**
         * Takes no arguments; the request id and dismiss callback are set afterwards through the
         * builders.
         */
        @JvmStatic
        fun newInstance() = PinRequesterContainerFragment()
    }
}
