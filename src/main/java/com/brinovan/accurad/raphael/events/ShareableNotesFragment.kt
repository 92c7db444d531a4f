/*
 * Shows a note's text in a fragment with an optional edit control and a switchable content
 * background. Callers configure it through chainable setters that store state and return the
 * fragment. update() pushes that state into the views only while the fragment is resumed, and
 * onResume calls update() again, so settings made before the view exists take effect on resume.
 * Taps on the edit control go through clickDelay to the onWillEdit callback.
 */
package com.brinovan.accurad.raphael.events

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ShareableNotesDisplayItem
import com.brinovan.accurad.raphael.shared.ClickDelay
import com.brinovan.accurad.raphael.shared.dpToPx

class ShareableNotesFragment : Fragment() {

    private val clickDelay = ClickDelay()

    private lateinit var editControlContainer: ViewGroup
    private lateinit var contentTextView: TextView

    /**
     * When set, onCreateAnimation returns it for every transition, entering and exiting alike,
     * ignoring transit and nextAnim.
     */
    private var customTransitAnimation: Animation? = null
    private var isEditControlShown: Boolean = true
    private var hasContentBackground: Boolean = true
    private var onWillEdit: ((ShareableNotesFragment) -> Unit)? = null

    /**
     * Starts as a default-constructed item until displayItem() replaces it; update() reads its
     * contentText.
     */
    private var displayItem = ShareableNotesDisplayItem()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_shareable_notes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.editControlContainer = view.findViewById(R.id.shareableNotesEditControlContainer)
        this.contentTextView = view.findViewById(R.id.shareableNotesContentTextView)
    }

    override fun onResume() {
        super.onResume()

        editControlContainer.setOnClickListener(null)
        // The listener is reattached on each resume and hands this fragment to the callback.
        editControlContainer.setOnClickListener {
            clickDelay.perform { onWillEdit?.invoke(this@ShareableNotesFragment) }
        }

        // Applies anything set while the fragment was not resumed, because update() left the views
        // untouched then.
        this.update()
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return this.customTransitAnimation ?: super.onCreateAnimation(
            transit, enter, nextAnim
        )
    }

    fun displayItem(item: ShareableNotesDisplayItem): ShareableNotesFragment {
        this.displayItem = item
        return this.update()
    }

    fun onWillEdit(callback: (ShareableNotesFragment) -> Unit): ShareableNotesFragment {
        this.onWillEdit = callback
        return this
    }

    fun customTransit(animation: Animation): ShareableNotesFragment {
        this.customTransitAnimation = animation
        return this
    }

    fun hideEditControl(): ShareableNotesFragment {
        this.isEditControlShown = false
        return this.update()
    }

    fun removeContentBackground(): ShareableNotesFragment {
        this.hasContentBackground = false
        return this.update()
    }

    private fun update(): ShareableNotesFragment {
        // The views are lateinit and bound only in onViewCreated; this check keeps them from being
        // read too early, and onResume repeats the call later.
        if (!isResumed) return this

        contentTextView.text = displayItem.contentText
        editControlContainer.visibility = if (isEditControlShown) View.VISIBLE else View.GONE

        // With a background the text gets the cornered drawable and padding of 16 dp left and
        // right, 14 dp top and 13 dp bottom; without one it gets no drawable and zero padding.
        if (hasContentBackground) {
            contentTextView.setBackgroundResource(R.drawable.cornered_background_1)
            contentTextView.setPadding(
                dpToPx(16),
                dpToPx(14),
                dpToPx(16),
                dpToPx(13),
            )
        } else {
            contentTextView.background = null
            contentTextView.setPadding(0, 0, 0, 0)
        }

        return this
    }
}

/**
 * Builds a FrameLayout carrying the fixed shareableNotesFragmentContainer id, matching its
 * parent's width and wrapping its height.
 */
fun shareableNotesFrameLayout(context: Context): FrameLayout {
    return FrameLayout(context).apply {
        this.id = R.id.shareableNotesFragmentContainer
        this.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }
}
