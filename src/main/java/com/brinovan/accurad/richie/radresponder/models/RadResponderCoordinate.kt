/*
 * Coordinate held as latitude and longitude strings, which are written into the JSON unchanged as
 * string values.
 */
package com.brinovan.accurad.richie.radresponder.models

import org.json.JSONObject

data class RadResponderCoordinate(val latitude: String, val longitude: String) : RadResponderData() {

    override fun toJsonObject(): JSONObject =
        JSONObject()
            .put("latitude", latitude)
            .put("longitude", longitude)
}
