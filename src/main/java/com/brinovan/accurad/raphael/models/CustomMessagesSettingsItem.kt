/*
 * Groups custom message items with a count limit that defaults to 40.
 */
package com.brinovan.accurad.raphael.models

data class CustomMessagesSettingsItem(val messageCountLimit: Int = 40,
                                      val items: List<CustomMessageItem> = emptyList())
