/*
 * Holds a string key with a mutable count, geohash, location and last-update time.
 */
package com.brinovan.accurad.models

import android.location.Location
import com.fonfon.kgeohash.GeoHash

data class GeoHashCount(
    val key: String,
    var count: Int,
    var geoHash: GeoHash,
    var location: Location,
    var lastUpdate: Long
)
