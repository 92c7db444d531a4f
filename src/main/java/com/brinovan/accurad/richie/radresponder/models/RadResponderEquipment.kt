/*
 * Holds a serial number and a property number and writes both as required string keys, the object
 * nested under a dose reading's equipment key.
 */
package com.brinovan.accurad.richie.radresponder.models

import org.json.JSONObject

data class RadResponderEquipment(
    val serialNumber: String,
    val propertyNumber: String
) : RadResponderData() {

    override fun toJsonObject(): JSONObject {
        return JSONObject().apply {
            put("serialNumber", serialNumber)
            put("propertyNumber", propertyNumber)
        }
    }
}
