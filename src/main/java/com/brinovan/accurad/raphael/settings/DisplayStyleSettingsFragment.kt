/*
 * Adds a two-choice display style selector (standard or simple) under the subtitle of a
 * sub-settings screen and keeps the chosen value in `selection`. Changing the value through the
 * select and clear methods redraws the image and text views at once if the fragment is resumed.
 * Otherwise the `shouldUpdateSelection` flag stays set and the next onResume redraws them.
 * onResume also shrinks both images to fit narrow screens and then runs the onLoaded callback. A
 * display-style receiver can be stored, and it is unregistered from LocalBroadcastManager when the
 * view is destroyed.
 */
package com.brinovan.accurad.raphael.settings

import android.content.BroadcastReceiver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.DisplayStyleSelection
import com.brinovan.accurad.raphael.models.DisplayStyleSelection.SIMPLE
import com.brinovan.accurad.raphael.models.DisplayStyleSelection.STANDARD
import com.brinovan.accurad.raphael.shared.ClickDelay
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.screenWidth

class DisplayStyleSettingsFragment : SubSettingsFragment() {

    /**
     * Both image click listeners share this one ClickDelay, which is created on the first tap.
     */
    private val clickDelay by lazy { ClickDelay().delay(50) }
    private lateinit var selectorView: ConstraintLayout
    private lateinit var standardImageView: ImageView
    private lateinit var simpleImageView: ImageView
    private lateinit var standardTextView: TextView
    private lateinit var simpleTextView: TextView

    /**
     * True while the views may not yet show `selection`. It is cleared just before
     * configureSelection runs, so a pending redraw happens only once.
     */
    private var shouldUpdateSelection = true
    private var selection: DisplayStyleSelection? = null
    /**
     * Runs on every onResume, not only the first, and always after the selection has been drawn.
     */
    private var onLoaded: ((DisplayStyleSettingsFragment) -> Unit)? = null
    private var displayStyleChangedObserver: BroadcastReceiver? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException if the layout root is not a ConstraintLayout.
        val rootView = view as ConstraintLayout

        // Inflated with attachToRoot false so that addView below adds it and the ConstraintSet can
        // then position it.
        selectorView = LayoutInflater
            .from(rootView.context)
            .inflate(R.layout.display_style_settings_selector_view, rootView, false) as ConstraintLayout

        standardImageView = selectorView.findViewById(R.id.displayStyleSelectorStandardImageView)
        simpleImageView = selectorView.findViewById(R.id.displayStyleSelectorSimpleImageView)
        standardTextView = selectorView.findViewById(R.id.displayStyleSelectorStandardTextView)
        simpleTextView = selectorView.findViewById(R.id.displayStyleSelectorSimpleTextView)
        // A new view means new, unstyled image views, so the stored selection must be drawn again
        // on the next onResume.
        shouldUpdateSelection = true

        // Spaces become line breaks, so each word of the label sits on its own line.
        standardTextView.text = getString(R.string.standard_display).replace(" ", "\n")
        simpleTextView.text = getString(R.string.simple_display).replace(" ", "\n")

        rootView.addView(selectorView)
        // The id used here must be the id of the inflated selector root. The set is applied after
        // addView because applyTo only constrains views already in rootView.
        ConstraintSet().apply {
            connect(R.id.displayStyleSelectorView, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 16.dpToPx())
            connect(R.id.displayStyleSelectorView, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 16.dpToPx())
            connect(R.id.displayStyleSelectorView, ConstraintSet.TOP, R.id.subSettingsSubtitleTextView, ConstraintSet.BOTTOM, 12.dpToPx())
            constrainWidth(R.id.displayStyleSelectorView, ConstraintSet.MATCH_CONSTRAINT)
            constrainHeight(R.id.displayStyleSelectorView, ConstraintSet.WRAP_CONTENT)
            applyTo(rootView)
        }

        title(getString(R.string.display_style))
            .subtitle(getString(R.string.display_style_info))

        ((standardImageView)).setOnClickListener { clickDelay.perform {
            selectStandardDisplay()
        } }

        ((simpleImageView)).setOnClickListener { clickDelay.perform {
            selectSimpleDisplay()
        } }
    }

    override fun onResume() {
        super.onResume()

        // Example in dp: on a 360 dp screen, totalWidth is 328. Since 166·2 + 13 = 345 > 328, both
        // images shrink to width (328 − 13)/2 = 157 and height 253·157/166 = 239, using integer
        // division.
        val totalWidth = screenWidth() - (16.dpToPx() * 2)
        val standardImageViewWidth = 166.dpToPx()
        val standardImageViewHeight = 253.dpToPx()
        val margin = 13.dpToPx()

        // Images are only ever shrunk; wide enough screens keep the sizes from the layout.
        if ((standardImageViewWidth * 2) + margin > totalWidth) {
            ConstraintSet().apply {
                clone(selectorView)
                val resizedWidth = (totalWidth - margin) / 2
                // Multiplying before dividing keeps the 166:253 ratio with less integer rounding
                // loss.
                val resizedHeight = (standardImageViewHeight * resizedWidth) / standardImageViewWidth
                constrainWidth(R.id.displayStyleSelectorSimpleImageView, resizedWidth)
                constrainHeight(R.id.displayStyleSelectorSimpleImageView, resizedHeight)
                constrainWidth(R.id.displayStyleSelectorStandardImageView, resizedWidth)
                constrainHeight(R.id.displayStyleSelectorStandardImageView, resizedHeight)
                applyTo(selectorView)
            }
        }

        // Draws a selection that was set while the fragment was not resumed, or redraws the views
        // made fresh in onViewCreated.
        if (shouldUpdateSelection) {
            shouldUpdateSelection = false
            configureSelection()
        }

        onLoaded?.invoke(this)
    }

    override fun onDestroyView() {
        unregisterObservers()

        super.onDestroyView()
    }

    override fun onBecomeInteractive() {
        // The image views are lateinit and exist only after onViewCreated, so nothing is touched
        // unless the fragment is resumed.
        if (!isResumed) {
            return
        }

        standardImageView.isClickable = true
        simpleImageView.isClickable = true
    }

    override fun onBecomeNonInteractive() {
        if (!isResumed) {
            return
        }

        standardImageView.isClickable = false
        simpleImageView.isClickable = false
    }

    fun selectStandardDisplay(): DisplayStyleSettingsFragment {
        // The flag turns on only if the value changes or a redraw is already pending. Selecting
        // STANDARD twice while resumed redraws once.
        shouldUpdateSelection = shouldUpdateSelection || selection != STANDARD
        selection = STANDARD

        // When not resumed, the flag stays true and onResume does the drawing.
        if (isResumed && shouldUpdateSelection) {
            shouldUpdateSelection = false
            configureSelection()
        }

        return this
    }

    fun selectSimpleDisplay(): DisplayStyleSettingsFragment {
        shouldUpdateSelection = shouldUpdateSelection || selection != SIMPLE
        selection = SIMPLE

        if (isResumed && shouldUpdateSelection) {
            shouldUpdateSelection = false
            configureSelection()
        }

        return this
    }

    /**
     * Only stores the callback and returns this so that calls can be chained.
     */
    fun onLoaded(callback: (DisplayStyleSettingsFragment) -> Unit): DisplayStyleSettingsFragment {
        onLoaded = callback
        return this
    }

    fun clearSelection(): DisplayStyleSettingsFragment {
        // Same rule as the select methods, with null standing for no selection.
        shouldUpdateSelection = shouldUpdateSelection || selection != null
        selection = null

        if (isResumed && shouldUpdateSelection) {
            shouldUpdateSelection = false
            configureSelection()
        }

        return this
    }

    fun selection(): DisplayStyleSelection? = selection

    /**
     * Stores the receiver; unregisterObservers later unregisters it and drops the reference.
     */
    fun displayStyleChanged(observer: BroadcastReceiver): DisplayStyleSettingsFragment {
        displayStyleChangedObserver = observer
        return this
    }

    private fun configureSelection(): DisplayStyleSettingsFragment {
        // The chosen image gets isSelected and sky_blue_1 text while the other gets gray_1. With
        // null, both are unselected and gray.
        when (selection) {
            STANDARD -> {
                standardImageView.isSelected = true
                simpleImageView.isSelected = false
                // With no context, as when detached, isSelected still changes but the text colors
                // are left as they were.
                context?.let {
                    standardTextView.setTextColor(ContextCompat.getColor(it, R.color.sky_blue_1))
                    simpleTextView.setTextColor(ContextCompat.getColor(it, R.color.gray_1))
                }
            }

            SIMPLE -> {
                standardImageView.isSelected = false
                simpleImageView.isSelected = true
                context?.let {
                    standardTextView.setTextColor(ContextCompat.getColor(it, R.color.gray_1))
                    simpleTextView.setTextColor(ContextCompat.getColor(it, R.color.sky_blue_1))
                }
            }

            else -> {
                standardImageView.isSelected = false
                simpleImageView.isSelected = false
                context?.let {
                    standardTextView.setTextColor(ContextCompat.getColor(it, R.color.gray_1))
                    simpleTextView.setTextColor(ContextCompat.getColor(it, R.color.gray_1))
                }
            }
        }

        return this
    }

    private fun unregisterObservers(): DisplayStyleSettingsFragment {
        // If context is null, nothing is unregistered, but the reference below is still cleared.
        context?.let { context ->
            observers().forEach { receiver ->
                LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(receiver)
            }
        }

        displayStyleChangedObserver = null

        return this
    }

    /**
     * Yields an empty list when no receiver has been set, so the loop above does nothing.
     */
    private fun observers() = listOfNotNull(displayStyleChangedObserver)

    companion object {
        // Lets Java callers write DisplayStyleSettingsFragment.newInstance() without going through
        // Companion.
        @JvmStatic
        fun newInstance(): DisplayStyleSettingsFragment = DisplayStyleSettingsFragment()
    }
}
