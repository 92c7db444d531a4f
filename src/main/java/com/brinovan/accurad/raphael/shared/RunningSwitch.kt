/*
 * Builds a segmented switch: a row of equal-width title text views with a selector view behind
 * them that slides to the chosen item. items() only stores the list, and the next onMeasure builds
 * the views, lays them out from the measured width and selects the default item without animation.
 * After that, select animates the title colors and the selector's x, then reports the new id to
 * the onSelectItem callback. The chainable setters return the switch so calls can be joined.
 */
package com.brinovan.accurad.raphael.shared

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.brinovan.accurad.raphael.R
import java.util.UUID
import kotlin.math.abs

class RunningSwitch
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Every item click goes through this ClickDelay, which is built with 250 on first use.
    private val clickDelay: ClickDelay by lazy { ClickDelay().delay(250) }

    data class Item(val id: String = "", val title: String = "")

    /// private vars

    private var items: List<Item>? = null
    // Empty means nothing is selected yet; select reports a change only when this was non-empty
    // before it.
    private var selectedId = ""
    // Id to select once the pending items are built; onMeasure uses it and then clears it.
    private var defaultSelectedId: String? = null
    private var onSelectItem: ((String) -> Unit)? = null

    private var selectorView: View? = null

    // Pairs each item id with its text view, in display order; a pair's index times itemWidth
    // gives the selector's x.
    private var textViewsInfo: List<Pair<String, TextView>> = listOf()

    // Color resource ids; select animates an unselected title to the normal color and the selected
    // one to the selected color.
    private var normalColorResource = android.R.color.white
    private var selectedColorResource = R.color.black_1
    private var selectorBgResource = R.drawable.running_switch_default_selector_bg

    /// override funcs

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val containerWidth =
            MeasureSpec.getSize(widthMeasureSpec)

        // items is non-null only after items() and is cleared below, so the views are rebuilt once
        // per call, using this pass's width.
        items?.apply {

            this
                .addSubviewsWith()
                .layoutSubviewsWith(containerWidth)
                .select(defaultSelectedId ?: selectedId, animated = false)

            defaultSelectedId = null
            items = null
        }

        // Runs after the constraints are applied, so the new children are measured in this same
        // pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    // When the switch is not clickable, touches are taken here before they reach the title views,
    // so their click listeners do not fire.
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean =
        !isClickable

    /// public funcs

    fun items(list: List<Item>, idOfSelectedItem: String = list.firstOrNull()?.id ?: "") : RunningSwitch {

        // Resetting this means the default selection made after the rebuild always runs, but is
        // never reported to onSelectItem.
        selectedId = ""
        defaultSelectedId = idOfSelectedItem
        items = list

        // The views are built later in onMeasure, once the width is known.
        requestLayout()

        return this
    }

    fun select(id: String, animated: Boolean = true): RunningSwitch {

        if (id == selectedId) {
            return this
        }

        // A zero duration makes the color change and the slide finish at once, as in the first
        // layout.
        val duration = if (animated) 251L else 0L

        val previousSelectedTextViewInfo = textViewsInfo.firstOrNull { it.first == selectedId }
        val newSelectedTextViewInfo = textViewsInfo.firstOrNull { it.first == id }

        val setTitleTextColor = { info: Triple<TextView, Int, Int> ->

            val textView = info.first
            val fromColor = ContextCompat.getColor(context, info.second)
            val toColor = ContextCompat.getColor(context, info.third)

            ObjectAnimator
                .ofObject(
                    textView,
                    "textColor",
                    ArgbEvaluator(),
                    fromColor,
                    toColor
                )
                .setDuration(duration)
                .let { animator ->
                    AnimatorSet()
                        .apply { play(animator) }
                        .start()
                }
        }

        // The old title fades from the selected color to the normal one; an id with no matching
        // view is skipped.
        previousSelectedTextViewInfo?.apply {
            setTitleTextColor(Triple(second, selectedColorResource, normalColorResource))
        }

        newSelectedTextViewInfo?.apply {
            setTitleTextColor(Triple(second, normalColorResource, selectedColorResource))
        }

        // With items a, b and c and itemWidth 333, selecting c gives index 2, so the selector
        // moves to x 666; an unknown id leaves the selector where it is.
        val selectedIndex = textViewsInfo.indexOfFirst { it.first == id }

        if (selectedIndex >= 0) {

            selectorView?.apply {

                ObjectAnimator
                    .ofFloat(
                        this,
                        "x",
                        itemWidth.toFloat() * selectedIndex
                    )
                    .setDuration(duration)
                    .let { animator ->
                        AnimatorSet()
                            .apply { play(animator) }
                            .start()
                    }
            }
        }

        // Read before selectedId is overwritten, so that the first selection after items() stays
        // silent.
        val shouldReport = selectedId.isNotEmpty()

        selectedId = id

        if (!shouldReport) {
            return this
        }

        // Posting runs the callback after the current click or layout work has finished.
        post {

            onSelectItem?.invoke(id)
        }

        return this
    }

    fun onSelectItem(callback: (String) -> Unit): RunningSwitch {

        onSelectItem = callback

        return this
    }

    fun selectorBackground(resource: Int): RunningSwitch {

        // Stored so that later rebuilds use it, and applied now if the selector already exists.
        selectorBgResource = resource

        selectorView?.setBackgroundResource(selectorBgResource)

        return this
    }

    /// private funcs

    private var itemWidth: Int = 0

    private fun layoutSubviewsWith(totalWidth: Int): RunningSwitch {

        // The width is split evenly by integer division, for example 1000 px over 3 items gives
        // 333 px each at starts 0, 333 and 666; no items gives 0, which avoids dividing by zero.
        itemWidth = if (textViewsInfo.isEmpty()) 0 else totalWidth / textViewsInfo.size

        textViewsInfo.forEachIndexed { index, textViewInfo ->

            val textView = textViewInfo.second

            val id = textView.id

            val constrainSet = ConstraintSet()

            constrainSet.constrainWidth(
                id,
                itemWidth
            )

            constrainSet.constrainHeight(
                id,
                ConstraintSet.MATCH_CONSTRAINT
            )

            constrainSet.connect(
                id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )

            constrainSet.connect(
                id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )

            constrainSet.connect(
                id,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
                itemWidth * index
            )

            // Each view gets its own ConstraintSet, holding only its size, its top and bottom
            // edges and a start offset of itemWidth times its index.
            constrainSet.applyTo(this)
        }

        selectorView?.apply {

            val id = id

            val constrainSet = ConstraintSet()

            constrainSet.constrainWidth(
                id,
                itemWidth
            )

            constrainSet.constrainHeight(
                id,
                ConstraintSet.MATCH_CONSTRAINT
            )

            constrainSet.connect(
                id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )

            constrainSet.connect(
                id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )

            // The selector's start has no margin; select then places it by animating its x.
            constrainSet.connect(
                id,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START
            )

            constrainSet.applyTo(this@RunningSwitch)
        }

        return this
    }

    private fun List<Item>.addSubviewsWith(): RunningSwitch {

        // Clears the old titles and the old selector before the new ones are added.
        removeAllViews()

        textViewsInfo = map { item ->

            val textView = TextView(context)
                .apply {

                    textAlignment = View.TEXT_ALIGNMENT_CENTER

                    gravity = Gravity.CENTER_VERTICAL

                    // ConstraintSet finds views by id, so each new view is given a random
                    // positive-looking id.
                    id = abs(UUID.randomUUID().toString().hashCode())

                    setTextColor(ContextCompat.getColor(context, normalColorResource))

                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)

                    text = spannableString(context, item.title, R.font.regular)

                    setOnClickListener {
                        clickDelay
                            .perform {
                                select(item.id)
                            }
                    }
                }

            addView(textView)

            item.id to textView
        }

        val selectorView1 = View(context).apply {

            id = abs(UUID.randomUUID().hashCode())

            setBackgroundResource(selectorBgResource)
        }

        // Index 0 draws the selector beneath the title views.
        addView(selectorView1, 0)

        selectorView = selectorView1

        return this@RunningSwitch
    }
}
