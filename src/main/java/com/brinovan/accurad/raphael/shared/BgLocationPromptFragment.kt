/*
 * A full-screen prompt with a title, a subtitle and two buttons, set through chainable setters
 * that may be called before or after the fragment is shown. While the fragment is resumed, the
 * setters write straight to the views found in onViewCreated. Otherwise the values wait in pending
 * fields, which the next onResume applies and then clears. Button taps go through one shared
 * ClickDelay and then call the positive or negative callback with this fragment. Instance state is
 * not saved, so values set earlier are not restored after recreation.
 */
package com.brinovan.accurad.raphael.shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.brinovan.accurad.raphael.R

class BgLocationPromptFragment : FullScreenPromptFragment() {

    /**
     * Pending values are applied on resume; later resumes apply only values set since, leaving the
     * rest of the views as they are.
     */
    private var isResumedOnce = false
    /**
     * These views are lateinit and bound in onViewCreated, so touching them before that throws.
     */
    private lateinit var negativeButton : Button
    /**
     * Pending values like this stay null when nothing is waiting for the next onResume.
     */
    private var negativeButtonText: String? = null
    private lateinit var positiveButton : Button
    private var positiveButtonText: String? = null
    private lateinit var titleTextView: TextView
    private var titleText: String? = null

    private var subtitleText: String? = null
    private var subtitleTextAlignment: Int? = null
    private lateinit var subtitleTextView: TextView

    /**
     * Shared by both buttons, so a tap on one also blocks the other until the delay passes.
     */
    private val clickDelay = ClickDelay()

    internal var onWillTriggerPositiveAction: ((BgLocationPromptFragment) -> Unit)? = null
    internal var onWillTriggerNegativeAction: ((BgLocationPromptFragment) -> Unit)? = null

    /**
     * super is not called, so nothing at all is written to outState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Prompt state is not saved
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_bg_location_prompt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        negativeButton = view.findViewById(R.id.simplePromptNegativeButton)
        positiveButton = view.findViewById(R.id.simplePromptPositiveButton)
        titleTextView = view.findViewById(R.id.simplePromptTitleTextView)
        subtitleTextView = view.findViewById(R.id.simplePromptSubtitleTextView)

        negativeButton.setOnClickListener {
            clickDelay.perform {
                onWillTriggerNegativeAction?.invoke(this)
            }
        }

        positiveButton.setOnClickListener {
            clickDelay.perform {
                onWillTriggerPositiveAction?.invoke(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Read before the flag is set, so only the very first onResume sees true.
        val firstResume = !isResumedOnce
        isResumedOnce = true

        // Buttons without a pending text stay hidden on the first resume and keep their state later
        var negativeVisibility = if (firstResume) View.GONE else negativeButton.visibility
        var positiveVisibility = if (firstResume) View.GONE else positiveButton.visibility

        // A null text leaves the button as it is, and an empty text hides it.
        negativeButtonText?.let {
            negativeButton.text = it
            negativeVisibility = if (it.isEmpty()) View.GONE else View.VISIBLE
        }
        positiveButtonText?.let {
            positiveButton.text = it
            positiveVisibility = if (it.isEmpty()) View.GONE else View.VISIBLE
        }

        negativeButton.visibility = negativeVisibility
        positiveButton.visibility = positiveVisibility

        titleText?.let {
            titleTextView.text = it
        }

        subtitleText?.let {
            subtitleTextView.text = it
        }

        subtitleTextAlignment?.let {
            subtitleTextView.textAlignment = it
        }

        // Clearing stops a later resume from reapplying old values: a title set before the first
        // resume is not written again after a pause.
        negativeButtonText = null
        positiveButtonText = null
        titleText = null
        subtitleText = null
        subtitleTextAlignment = null
    }

    fun negativeButton(text: String): BgLocationPromptFragment {
        // The check is on isResumed, not on whether the views exist, so a call while paused is
        // held until the next onResume even though the views are bound.
        if (isResumed) {
            negativeButton.text = text
            // Same rule as onResume: an empty text gives GONE and a text such as "Allow" gives
            // VISIBLE.
            negativeButton.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        } else {
            negativeButtonText = text
        }
        return this
    }

    fun positiveButton(text: String): BgLocationPromptFragment {
        if (isResumed) {
            positiveButton.text = text
            positiveButton.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        } else {
            positiveButtonText = text
        }
        return this
    }

    fun title(text: String): BgLocationPromptFragment {
        if (isResumed) {
            titleTextView.text = text
        } else {
            titleText = text
        }
        return this
    }

    fun subtitle(text: String): BgLocationPromptFragment {
        if (isResumed) {
            subtitleTextView.text = text
        } else {
            subtitleText = text
        }
        return this
    }

    /**
     * Takes a View text-alignment constant and applies it now or on the next resume, like the text
     * setters.
     */
    fun subtitleText(alignment:Int): BgLocationPromptFragment {
        if (isResumed) {
            subtitleTextView.textAlignment = alignment
        } else {
            subtitleTextAlignment = alignment
        }
        return this
    }


    /**
     * The callback runs only for a positive tap that gets past the click delay.
     */
    fun onWillTriggerPositiveAction(callback: (BgLocationPromptFragment) -> Unit): BgLocationPromptFragment {
        onWillTriggerPositiveAction = callback
        return this
    }

    fun onWillTriggerNegativeAction(callback: (BgLocationPromptFragment) -> Unit): BgLocationPromptFragment {
        onWillTriggerNegativeAction = callback
        return this
    }


}
