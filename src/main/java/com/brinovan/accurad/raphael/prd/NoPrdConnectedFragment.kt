/*
 * Fragment with a status line and two buttons: the connect button passes the view's context to
 * notifyOnWillConnect, and the learn button calls a callback the host sets. The status line starts
 * hidden and is shown by showStatus. The request is kept in a flag, so a call made while the
 * fragment is not resumed takes effect in the next onResume.
 */
package com.brinovan.accurad.raphael.prd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.notifyOnWillConnect
import com.brinovan.accurad.raphael.shared.ClickDelay
import kotlin.jvm.JvmStatic

class NoPrdConnectedFragment() : Fragment() {
    private lateinit var statusTextView: TextView
    private lateinit var connectButton: Button
    private lateinit var learnButton: Button
    private var isStatusShown = false

    /**
     * A single ClickDelay, created on first use, wraps both button actions through perform.
     */
    private val clickDelay: ClickDelay by lazy {
        ClickDelay()
    }

    /**
     * Receives this fragment; while it is null, a learn tap does nothing.
     */
    internal var onWillShowTutorialHowToConnect: ((NoPrdConnectedFragment) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_no_prd_connected, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statusTextView = view.findViewById(R.id.noPrdConnectedStatusTextView)
        connectButton = view.findViewById(R.id.prdConnectButton)
        learnButton = view.findViewById(R.id.prdLearnConnectButton)

        // Hidden on every view creation. Because onViewCreated runs before onResume, onResume can
        // show it again once showStatus has been requested.
        statusTextView.visibility = View.GONE

        connectButton.setOnClickListener {
            clickDelay.perform {
                notifyOnWillConnect(view.context)
            }
        }
        learnButton.setOnClickListener {
            clickDelay.perform {
                onWillShowTutorialHowToConnect?.invoke(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (isStatusShown) {
            showStatus()
        }
    }

    fun showStatus(): NoPrdConnectedFragment {
        isStatusShown = true
        // Checking isResumed also keeps this from touching statusTextView before onViewCreated
        // assigns it.
        if (isResumed) {
            statusTextView.visibility = View.VISIBLE
        }
        return this
    }

    fun onWillShowTutorialHowToConnect(callback: (NoPrdConnectedFragment) -> Unit): NoPrdConnectedFragment {
        onWillShowTutorialHowToConnect = callback
        return this
    }

    companion object {
        val tag: String = "NoPrdConnectedFragment"

        @JvmStatic
        fun newInstance(): NoPrdConnectedFragment {
            return NoPrdConnectedFragment()
        }
    }
}
