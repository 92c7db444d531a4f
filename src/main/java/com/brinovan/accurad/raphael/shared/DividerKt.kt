/*
 * Builds RecyclerView item decorations that draw a drawable as a horizontal line under every row
 * except the list's last, inset by start and end. getItemOffsets reserves the gap each line needs
 * and onDrawOver paints into it, so both must agree on the top and bottom spacing.
 * defaultVerticalDivider supplies the app's divider drawable with dpToPx(16) side insets and
 * dpToPx(12) vertical spacing.
 */
package com.brinovan.accurad.raphael.shared

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raphael.R

fun defaultVerticalDivider(context: Context,
                           start: Int = dpToPx(16),
                           end: Int = dpToPx(16),
                           top: Int = dpToPx(12),
                           bottom: Int = dpToPx(12)): RecyclerView.ItemDecoration {
    return verticalDivider(context, R.drawable.default_vertical_divider, start, end, top, bottom)
}

fun verticalDivider(context: Context, @DrawableRes drawableResource: Int, start: Int, end: Int, top: Int, bottom: Int): RecyclerView.ItemDecoration {
    return object : RecyclerView.ItemDecoration() {

        /**
         * Resolved once; if it is null, nothing is drawn and rows other than the last get no
         * offsets.
         */
        val divider: Drawable? = ContextCompat.getDrawable(context, drawableResource)

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            if (divider == null) {
                return
            }

            val left = parent.paddingLeft + start
            val right = parent.width - parent.paddingRight - end

            // A divider is drawn below every visible child except the list's last item
            val childCount = parent.childCount
            // With no adapter this is -1, so no child is skipped.
            val lastPosition = (parent.adapter?.itemCount ?: 0) - 1
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                if (parent.getChildAdapterPosition(child) == lastPosition) continue

                val params = child.layoutParams as RecyclerView.LayoutParams

                // The line starts top pixels under the child's bottom margin: child bottom 100,
                // margin 0, top 12 and a 2-pixel drawable give 112 to 114.
                val dividerTop = child.bottom + params.bottomMargin + top
                val dividerBottom = dividerTop + divider.intrinsicHeight

                divider.setBounds(left, dividerTop, right, dividerBottom)
                divider.draw(c)
            }
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Without an adapter the rect stays as passed in.
            val adapterItemCount = parent.adapter?.itemCount ?: return

            val childAdapterPosition = parent.getChildAdapterPosition(view)
            // A last row gets only top below it; a sole item fails the count check and is spaced
            // like any other row.
            if (childAdapterPosition == adapterItemCount - 1 && adapterItemCount > 1) {
                outRect.set(0, 0, 0, top)
            } else if (divider != null) {
                // The first row gets bottom above it; each other row reserves bottom + drawable
                // height + top below, e.g. 12 + 2 + 12 = 26, which leaves bottom pixels after the
                // drawn line.
                val offsetTop = if (childAdapterPosition == 0) bottom else 0
                val offsetBottom = bottom + divider.intrinsicHeight + top
                outRect.set(0, offsetTop, 0, offsetBottom)
            }
        }

    }
}
