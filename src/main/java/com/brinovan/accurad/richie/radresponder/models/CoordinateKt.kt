/*
 * Builds a new JSON object from a Coordinate's latitude and longitude.
 */
@file:JvmName("CoordinateKt")

package com.brinovan.accurad.richie.radresponder.models

import org.json.JSONObject

fun Coordinate.toJsonObject(): JSONObject =
    JSONObject()
        .put("latitude", latitude)
        .put("longitude", longitude)
