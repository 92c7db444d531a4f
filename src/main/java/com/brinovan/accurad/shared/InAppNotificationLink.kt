/*
 * Optional link of an InAppNotificationData, with its own text color resource.
 */
package com.brinovan.accurad.shared

import androidx.annotation.ColorRes

data class InAppNotificationLink(
    val title: String,
    val data: String,
    @ColorRes val textColorResource: Int
)
