/*
 * Predicate over gradient map points that returns true for every point.
 */
package com.brinovan.accurad.raphael.events

private object ClearPolyLinesPredicate4 : (EventsGradientMapPointInfo) -> Boolean {
  override fun invoke(point: EventsGradientMapPointInfo): Boolean {
    return true
  }
}
