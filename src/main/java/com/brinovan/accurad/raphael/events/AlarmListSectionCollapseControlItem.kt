/*
 * Data item for a collapse-control row, compared only by its id.
 */
package com.brinovan.accurad.raphael.events

import com.brinovan.accurad.raphael.shared.CollectionItem

data class AlarmListSectionCollapseControlItem(override val id: String = ""): CollectionItem(id)
