/*
 * Builds a filter that is true for pending polylines added strictly before time; equal times don't
 * match.
 */
package com.brinovan.accurad.raphael.events

fun polyLineOlderThan(time: Long): (PendingPolyLineData) -> Boolean = { it.addedOn < time}
