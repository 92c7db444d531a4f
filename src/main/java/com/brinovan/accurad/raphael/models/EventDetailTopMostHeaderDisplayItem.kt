/*
 * Groups an event's alarm details, notes and photos under one identifiable header; each default
 * instance gets its own new, empty mutable photo list.
 */
package com.brinovan.accurad.raphael.models

data class EventDetailTopMostHeaderDisplayItem(
    override val id: String = "",
    val alarm: AlarmDetailDisplayItem = AlarmDetailDisplayItem(),
    val notes: ShareableNotesDisplayItem = ShareableNotesDisplayItem(),
    val photos: MutableList<ShareablePhotosDisplayItem> = mutableListOf()
): Identifiable
