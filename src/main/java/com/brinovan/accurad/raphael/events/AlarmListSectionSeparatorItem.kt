/*
 * Data item for a section separator row; data-class equality compares only the id.
 */
package com.brinovan.accurad.raphael.events

import com.brinovan.accurad.raphael.shared.CollectionItem

data class AlarmListSectionSeparatorItem(override val id: String = ""): CollectionItem(id)
