package com.brinovan.accurad.richie.radresponder.models

/**
 * Field survey record of one radiation reading at a coordinate for an event, with a default for
 * every field.
 */
data class FieldSurvey(
    val eventId: Int = 0,
    val collectionDateString: String = "",
    val coordinate: Coordinate = Coordinate(),
    val radiationType: String = "",
    val radiationUnit: String = "",
    val value: Float = 0f,
    val comment: String = ""
)
