/*
 * Base screen for a settings page: it inflates a shared layout with a title, subtitle, loading
 * indicator and lock button, and offers chained setters that owners and subclasses may call at any
 * time. A setter called before the views exist stores its value, and onResume applies that value
 * and clears it. Interactivity and lock changes go to the subclass hooks; an interactivity change
 * is also replayed on resume while one is pending.
 */
package com.brinovan.accurad.raphael.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.ClickDelay

abstract class SubSettingsFragment : Fragment() {

    private lateinit var titleTextView: TextView
    private lateinit var subtitleTextView: TextView
    private lateinit var loadingView: ProgressBar
    private lateinit var lockButton: ImageButton

    private var onWillUnlock: ((SubSettingsFragment) -> Unit)? = null

    /**
     * Values set before onViewCreated; null means nothing is waiting.
     */
    private var titleText: String? = null
    private var subtitleText: String? = null
    private var isLoadingViewShown: Boolean? = null

    private var isInteractive: Boolean = true
    /**
     * Starts true so that the first onResume reports the initial state to the subclass.
     */
    private var shouldUpdateForInteractivity: Boolean = true

    private var isLocked: Boolean = false

    protected abstract fun onBecomeInteractive()

    protected abstract fun onBecomeNonInteractive()

    protected open fun onBecomeLocked() {}

    protected open fun onBecomeUnlocked() {}

    private val clickDelay: ClickDelay by lazy { ClickDelay() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_sub_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleTextView = view.findViewById(R.id.subSettingsTitleTextView)
        subtitleTextView = view.findViewById(R.id.subSettingsSubtitleTextView)
        loadingView = view.findViewById(R.id.subSettingsLoadingView)
        lockButton = view.findViewById(R.id.subSettingsLockButton)
        // A tap on the lock only asks the owner through onWillUnlock; it does not change isLocked
        // itself.
        lockButton.setOnClickListener {
            clickDelay.perform {
                onWillUnlock?.invoke(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        titleText?.let { titleTextView.text = it }
        subtitleText?.let { subtitleTextView.text = it }
        isLoadingViewShown?.let { loadingView.visibility = if (it) View.VISIBLE else View.GONE }
        // Cleared after use so that a later resume does not overwrite text set directly in the
        // meantime.
        titleText = null
        subtitleText = null
        isLoadingViewShown = null
        // Replays the hook once while a change is pending. For example, starting from true,
        // isInteractive(false) before the view exists calls onBecomeNonInteractive at once and
        // leaves the flag true, so the first resume calls it again and then clears the flag.
        if (shouldUpdateForInteractivity) {
            shouldUpdateForInteractivity = false
            if (isInteractive) {
                onBecomeInteractive()
            } else {
                onBecomeNonInteractive()
            }
        }
    }

    fun title(text: String): SubSettingsFragment {
        if (isTitleTextViewInitialized()) {
            titleTextView.text = text
        } else {
            titleText = text
        }
        return this
    }

    fun subtitle(text: String): SubSettingsFragment {
        if (isSubtitleTextViewInitialized()) {
            subtitleTextView.text = text
        } else {
            subtitleText = text
        }
        return this
    }

    fun showLoadingView(): SubSettingsFragment {
        if (isLoadingViewInitialized()) {
            loadingView.visibility = View.VISIBLE
        } else {
            isLoadingViewShown = true
        }
        return this
    }

    fun hideLoadingView(): SubSettingsFragment {
        if (isLoadingViewInitialized()) {
            loadingView.visibility = View.GONE
        } else {
            isLoadingViewShown = false
        }
        return this
    }

    fun isInteractive(value: Boolean): SubSettingsFragment {
        // The flag is recomputed on every call, so repeating the current value clears a pending
        // replay. For example, on a new instance isInteractive(true) sets the flag to false, and
        // the first resume calls no hook.
        shouldUpdateForInteractivity = value != isInteractive
        isInteractive = value
        if (shouldUpdateForInteractivity) {
            if (isInteractive) {
                onBecomeInteractive()
            } else {
                onBecomeNonInteractive()
            }
        }
        return this
    }

    /**
     * Always calls a hook, even when the value is unchanged, and does not wait for the view.
     */
    fun isLocked(value: Boolean) : SubSettingsFragment {
        isLocked = value
        if (isLocked) {
            onBecomeLocked()
        } else {
            onBecomeUnlocked()
        }
        return this
    }

    fun isLocked() : Boolean {
        return isLocked
    }

    fun showLockButton(): SubSettingsFragment {
        // With no view yet this does nothing and stores nothing, unlike title or the loading view.
        if (::lockButton.isInitialized) {
            lockButton.visibility = View.VISIBLE
        }
        return this
    }

    fun hideLockButton(): SubSettingsFragment {
        if (::lockButton.isInitialized) {
            lockButton.visibility = View.GONE
        }
        return this
    }

    fun onWillUnlock(callback: (SubSettingsFragment) -> Unit) : SubSettingsFragment {
        onWillUnlock = callback
        return this
    }

    private fun isTitleTextViewInitialized(): Boolean = ::titleTextView.isInitialized

    private fun isSubtitleTextViewInitialized(): Boolean = ::subtitleTextView.isInitialized

    private fun isLoadingViewInitialized(): Boolean = ::loadingView.isInitialized
}
