/*
 * Describes one alarm pin on the events gradient map: its coordinates, preformatted dose rate and
 * start date text, a title and a drawable resource that defaults to R.drawable.tref_pin_low.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.R

data class EventsGradientMapAlarmItem(
    val id: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val doseRateValueText: String = "",
    val beginDateText: String = "",
    val title: String = "",
    val iconResource: Int = R.drawable.tref_pin_low
)
