/*
 * Map pin data for one alarm: category and coordinates, plus a mutable selection flag visible only
 * inside its module.
 */
package com.brinovan.accurad.raphael.models

data class AlarmsMapDisplayItem(
        override val id: String = "",

        val category: AlarmCategory = AlarmCategory.LOW,

        val latitude: Double = 0.0,

        val longitude: Double = 0.0,

        // internal - not public
        internal var isSelected: Boolean = false) : Identifiable
