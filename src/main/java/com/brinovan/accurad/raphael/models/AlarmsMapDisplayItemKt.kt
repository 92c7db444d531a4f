/*
 * Picks the pin drawable from the alarm category, using the category's selected variant while
 * isSelected is true.
 */
package com.brinovan.accurad.raphael.models

fun AlarmsMapDisplayItem.mapPinResource(): Int = if (isSelected) category.mapPinSelectedResource() else category.mapPinResource()
