/*
 * Builds an Event from a JSON object and accepts ids and flags that arrive as strings;
 * JSONObject.get throws JSONException when a key is missing.
 */
@file:JvmName("EventKt")

package com.brinovan.accurad.richie.radresponder.models

import org.json.JSONObject

fun JSONObject.toEvent(): Event {
    // For example, 42 or "42" gives 42, while "abc" gives -8080.
    val id = get("id") as? Int ?: (get("id") as? String)?.toIntOrNull() ?: -8080
    val name = get("name") as? String ?: ""
    val sponsorName = get("sponsorName") as? String ?: ""
    val startDate = get("startDate") as? String ?: ""
    val endDate = get("endDate") as? String ?: ""
    // String.toBoolean is true only for "true", in any case.
    val isActive = get("isActive") as? Boolean ?: (get("isActive") as? String)?.toBoolean() ?: false

    return Event(id, name, sponsorName, startDate, endDate, isActive)
}
