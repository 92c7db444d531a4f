/*
 * Reserves a gap the height of the divider below each row but the last, then paints the divider
 * into that gap. getItemOffsets makes the space during layout, and onDrawOver draws over the
 * children after they are drawn.
 */
package com.brinovan.accurad.raiden.ui

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the divider below every list item except the last, across the list's padded width.
 */
class ListDividerItemDecorator(private val divider: Drawable) : RecyclerView.ItemDecoration() {

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val lastPosition = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == lastPosition) continue
            // The divider starts after the child's bottom margin, which is where the offset from
            // getItemOffsets begins.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            divider.setBounds(left, top, right, top + divider.intrinsicHeight)
            divider.draw(c)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val lastPosition = (parent.adapter?.itemCount ?: 0) - 1
        if (parent.getChildAdapterPosition(view) != lastPosition) {
            // Only the bottom gets space; rows keep their other edges as laid out.
            outRect.set(0, 0, 0, divider.intrinsicHeight)
        }
    }
}
