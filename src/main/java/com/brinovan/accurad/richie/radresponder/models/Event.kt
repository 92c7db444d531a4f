package com.brinovan.accurad.richie.radresponder.models

/**
 * Event record in which every field has a default, so Event() gives an empty event with id -1.
 */
data class Event(
    val id: Int = -1,
    val name: String = "",
    val sponsorNme: String = "",
    val startDateString: String = "",
    val endDateString: String = "",
    val isActive: Boolean = false
)
