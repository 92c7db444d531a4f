/*
 * Maps a list of RadResponderData to a JSON array of each element's toJsonObject result, keeping
 * list order.
 */
@file:JvmName("RadResponderDoseRateKt")

package com.brinovan.accurad.richie.radresponder.models

import org.json.JSONArray

fun List<RadResponderData>.toJsonArray(): JSONArray {
    val jsonArray = JSONArray()
    for (radResponderData in this) {
        jsonArray.put(radResponderData.toJsonObject())
    }
    return jsonArray
}
