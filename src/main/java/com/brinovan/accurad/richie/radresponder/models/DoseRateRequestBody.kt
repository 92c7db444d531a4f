/*
 * Request payload for dose readings, whose JSON form holds only the readings, as an array under
 * doseReadings.
 */
package com.brinovan.accurad.richie.radresponder.models

import org.json.JSONObject

data class DoseRateRequestBody(
    val equipmentSerialNumber: String,
    val doseReadings: List<RadResponderDoseReading>,
) : RadResponderData() {

    override fun toJsonObject(): JSONObject =
        JSONObject()
            .put("doseReadings", doseReadings.toJsonArray())
}
