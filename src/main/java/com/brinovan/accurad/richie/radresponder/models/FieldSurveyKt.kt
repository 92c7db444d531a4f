/*
 * Serializes field surveys to JSON: each survey becomes one object with its coordinate nested
 * inside, and a list becomes an array in the same order.
 */
@file:JvmName("FieldSurveyKt")

package com.brinovan.accurad.richie.radresponder.models

import org.json.JSONArray
import org.json.JSONObject

fun FieldSurvey.toJsonObject(): JSONObject =
    JSONObject()
        .put("eventId", eventId)
        .put("collectionDate", collectionDateString)
        .put("coordinate", coordinate.toJsonObject())
        .put("radiationType", radiationType)
        .put("radiationUnit", radiationUnit)
        .put("value", value)
        .put("comment", comment)

/**
 * An empty list gives an empty array.
 */
fun List<FieldSurvey>.toJsonArray(): JSONArray {
    val jsonArray = JSONArray()
    for (fieldSurvey in this) {
        jsonArray.put(fieldSurvey.toJsonObject())
    }
    return jsonArray
}
