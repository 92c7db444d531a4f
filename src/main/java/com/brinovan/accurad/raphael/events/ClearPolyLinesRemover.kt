/*
 * Queues removal of a polyline's map shape on uiScope and returns true at once, before the removal
 * has necessarily run.
 */
package com.brinovan.accurad.raphael.events

import kotlinx.coroutines.launch

private object ClearPolyLinesRemover : (PolyLineInfo) -> Boolean {
  override fun invoke(polyLineInfo: PolyLineInfo): Boolean {
    val polyLine = polyLineInfo.polyLine
    uiScope.launch { polyLine.remove() }
    return true
  }
}
