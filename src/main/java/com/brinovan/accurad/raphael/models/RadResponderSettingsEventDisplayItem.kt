package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

/**
 * Represents a RadResponderEvent in settings screen.
 *
 * @param id RadResponderEvent's id.
 * @param name RadResponderEvent's name.
 */
data class RadResponderSettingsEventDisplayItem(override val id: String = "",
                                                val name: String = "") : CollectionItem(id)
