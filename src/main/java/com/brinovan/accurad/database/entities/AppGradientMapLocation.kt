/*
 * Room table of map coordinates, each tagged with a color index, drawing session, serial number,
 * add time and add index.
 */
package com.brinovan.accurad.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    indices = [
        Index(
            value = ["addedOn", "drawingSessionId", "colorResourceIndex", "addedIndex"],
            unique = true
        ),
        Index(value = ["addedIndex"])
    ]
)
data class AppGradientMapLocation(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,
    var colorResourceIndex: Int = 0,
    var addedOn: Long = 0,
    var drawingSessionId: String = "",
    var prdSerialNumber: String = "",
    var addedIndex: Int = 0,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
)
