/*
 * Models one dose reading and turns it into a JSONObject: six required fields are always written,
 * nullable ones only when set, and nested parts serialize themselves.
 */
package com.brinovan.accurad.richie.radresponder.models

import org.json.JSONObject

data class RadResponderDoseReading(
    val index: Int? = null,
    val eventId: Int? = null,
    val collectionDate: String,
    val coordinate: RadResponderCoordinate,
    val isIndoor: Boolean? = null,
    val radiationType: String,
    val doseRateRadiationUnit: String,
    val doseRateValue: Double,
    val totalDoseValue: Double? = null,
    val radiationUnit: String? = null,
    val elapsedTimeInSeconds: Long,
    val comment: String? = null,
    val equipment: RadResponderEquipment? = null,
    val attachments: List<RadResponderAttachment>? = null
) : RadResponderData() {

    /**
     * Each call builds a new JSONObject, so a reading with every optional field null yields
     * exactly six keys.
     */
    override fun toJsonObject(): JSONObject {
        return JSONObject().apply {
            put("collectionDate", collectionDate)
            // The coordinate is nested as its own object, not flattened into this one.
            put("coordinate", coordinate.toJsonObject())
            put("radiationType", radiationType)
            put("doseRateRadiationUnit", doseRateRadiationUnit)
            put("doseRateValue", doseRateValue)
            put("elapsedTimeInSeconds", elapsedTimeInSeconds)

            // Optional fields are only written when present
            eventId?.let { put("eventId", it) }
            // A false isIndoor is still written; only null leaves the key out.
            isIndoor?.let { put("isIndoor", it) }
            totalDoseValue?.let { put("totalDoseValue", it) }
            radiationUnit?.let { put("radiationUnit", it) }
            comment?.let { put("comment", it) }
            equipment?.let { put("equipment", it.toJsonObject()) }
            // An empty list is not null, so it still produces an attachments key.
            attachments?.let { put("attachments", it.toJsonArray()) }
        }
    }
}
