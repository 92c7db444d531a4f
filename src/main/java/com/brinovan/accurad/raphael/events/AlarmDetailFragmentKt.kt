/*
 * Builds in code the container that holds the alarm detail fragment: a FrameLayout that fills its
 * parent's width, wraps its height, and carries a fixed view id so it can be found by that id.
 */
@file:JvmName("AlarmDetailFragmentKt")

package com.brinovan.accurad.raphael.events

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import com.brinovan.accurad.raphael.R

/**
 * Container layout that hosts the alarm detail fragment.
 */
fun alarmDetailFrameLayout(context: Context): FrameLayout {

    val layout = FrameLayout(context)
    layout.id = R.id.alarmDetailFragmentContainer
    layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    return layout
}
