/*
 * Mutable chart coordinate with an optional color resource, a line group tag and a labelled x/y
 * triple.
 */
package com.brinovan.accurad.raphael.models

data class ChartPoint(var x: Double,
                      var y: Double,
                      var colorResource: Int? = null,
                      var lineGroupId: String = "",
                      var xyValues: Triple<String, Double, Double>? = null)
