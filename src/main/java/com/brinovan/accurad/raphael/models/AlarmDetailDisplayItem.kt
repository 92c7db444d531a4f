/*
 * Holds one alarm's detail row as preformatted display strings plus raw and DMS coordinates, and
 * meets Identifiable through its id.
 */
package com.brinovan.accurad.raphael.models

/**
 * Every field has a default, so an empty instance has a blank id, LOW category and coordinates of
 * 0.0.
 */
data class AlarmDetailDisplayItem(
        override val id: String = "",
        val timeText: String = "",
        val isSent: Boolean = false,
        val isFlagged: Boolean = false,
        val category: AlarmCategory = AlarmCategory.LOW,
        val doseValueText: String = "",
        val unitText: String = "",
        val latitude: Double = 0.0,
        val longitude: Double = 0.0,
        val latitudeDms: String = "",
        val longitudeDms: String = "",
        val prdNameText: String = "") : Identifiable
