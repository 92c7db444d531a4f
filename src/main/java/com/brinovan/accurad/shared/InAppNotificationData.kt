/*
 * Content shown by the In-App Notification view, stored through setInAppNotificationData.
 */
package com.brinovan.accurad.shared

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * The link defaults to null when the notification has none.
 */
data class InAppNotificationData(
    val title: String,
    val content: String,
    @DrawableRes val iconResource: Int,
    @ColorRes val textColorResource: Int,
    @ColorRes val bgColorResource: Int,
    val link: InAppNotificationLink? = null
)
