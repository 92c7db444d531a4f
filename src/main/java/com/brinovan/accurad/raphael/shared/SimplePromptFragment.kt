/*
 * Shows a prompt with a title, a subtitle and up to two buttons, all set through chained setters
 * that return the fragment. Until the first onResume, setters only store their values in nullable
 * fields. That first onResume copies the stored values into the views and clears the fields, and
 * from then on setters write straight to the views. Views are looked up in onViewCreated, which
 * runs before onResume, so setters only touch views once isResumedOnce is true. Each button click
 * goes through the shared clickDelay and then calls the matching callback with this fragment.
 */
package com.brinovan.accurad.raphael.shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.brinovan.accurad.raphael.R

class SimplePromptFragment : PromptFragment() {
    /**
     * Callbacks are optional. A click with no callback registered still goes through clickDelay
     * but does nothing else.
     */
    private var onWillTriggerPositiveAction: ((SimplePromptFragment) -> Unit)? = null
    private var onWillTriggerNegativeAction: ((SimplePromptFragment) -> Unit)? = null
    /**
     * One instance serves both buttons, so both clicks go through the same perform.
     */
    private val clickDelay = ClickDelay()
    private lateinit var negativeButton: Button
    private lateinit var positiveButton: Button
    private lateinit var titleTextView: TextView
    private lateinit var subtitleTextView: TextView

    /**
     * Values waiting for the first onResume. Null means the setter was never called, while an
     * empty button text means the button is hidden.
     */
    private var negativeButtonText: String? = null
    private var positiveButtonText: String? = null
    private var titleText: String? = null
    private var subtitleText: String? = null
    private var subtitleTextAlignment: Int? = null

    /**
     * Set on the first onResume and never reset. It decides whether setters write to the views or
     * to the fields above.
     */
    private var isResumedOnce = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_simple_prompt, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        negativeButton = view.findViewById(R.id.simplePromptNegativeButton)
        positiveButton = view.findViewById(R.id.simplePromptPositiveButton)
        titleTextView = view.findViewById(R.id.simplePromptTitleTextView)
        subtitleTextView = view.findViewById(R.id.simplePromptSubtitleTextView)

        // Inside these lambdas `this` is the fragment, so callbacks receive the
        // SimplePromptFragment and not the button.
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

    override fun onSaveInstanceState(outState: Bundle) {
        // Intentionally skips super so no instance state is saved
    }

    override fun onResume() {
        super.onResume()

        // Later resumes would find every field already null, so the early return just skips that
        // work.
        if (isResumedOnce) {
            return
        }

        isResumedOnce = true

        // The property is a var, so it is copied to a local to allow the smart cast to String
        // below.
        val negativeButtonText = negativeButtonText

        // The button shows only for non-empty text. For example, null or "" gives GONE, and "OK"
        // gives VISIBLE with that label.
        if (negativeButtonText != null) {
            negativeButton.text = negativeButtonText
            negativeButton.visibility =
                if (negativeButtonText.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        } else {
            negativeButton.visibility = View.GONE
        }

        val positiveButtonText = positiveButtonText

        if (positiveButtonText != null) {
            positiveButton.text = positiveButtonText
            positiveButton.visibility =
                if (positiveButtonText.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        } else {
            positiveButton.visibility = View.GONE
        }

        // A null title or subtitle leaves whatever text the layout already holds.
        titleText?.let { titleTextView.text = it }
        subtitleText?.let { subtitleTextView.text = it }

        subtitleTextAlignment?.let { subtitleTextView.textAlignment = it }

        // Cleared once applied. Later setter calls go straight to the views instead.
        this.negativeButtonText = null
        this.positiveButtonText = null
        this.titleText = null
        this.subtitleText = null
        this.subtitleTextAlignment = null
    }

    fun negativeButton(text: String): SimplePromptFragment {
        // Views are written once the fragment has resumed at least once. Before that the value is
        // held for the first onResume.
        if (isResumedOnce) {
            negativeButton.text = text
            negativeButton.visibility = if (text.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        } else {
            negativeButtonText = text
        }

        return this
    }

    /**
     * Same rules as negativeButton: an empty string hides the button.
     */
    fun positiveButton(text: String): SimplePromptFragment {
        if (isResumedOnce) {
            positiveButton.text = text
            positiveButton.visibility = if (text.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        } else {
            positiveButtonText = text
        }

        return this
    }

    fun title(text: String): SimplePromptFragment {
        if (isResumedOnce) {
            titleTextView.text = text
        } else {
            titleText = text
        }

        return this
    }

    fun subtitle(text: String): SimplePromptFragment {
        if (isResumedOnce) {
            subtitleTextView.text = text
        } else {
            subtitleText = text
        }

        return this
    }

    /**
     * Despite its name, this sets the subtitle's textAlignment, using the Int value
     * TextView.textAlignment takes.
     */
    fun subtitleText(alignment: Int): SimplePromptFragment {
        if (isResumedOnce) {
            subtitleTextView.textAlignment = alignment
        } else {
            subtitleTextAlignment = alignment
        }

        return this
    }

    /**
     * Replaces any earlier callback. It can be called at any time, because clicks read the field
     * only when they happen.
     */
    fun onWillTriggerPositiveAction(callback: (SimplePromptFragment) -> Unit): SimplePromptFragment {
        onWillTriggerPositiveAction = callback
        return this
    }

    fun onWillTriggerNegativeAction(callback: (SimplePromptFragment) -> Unit): SimplePromptFragment {
        onWillTriggerNegativeAction = callback
        return this
    }
}
