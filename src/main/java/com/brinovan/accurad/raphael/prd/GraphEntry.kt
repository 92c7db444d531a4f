/*
 * Chart Entry that carries a DoseHistoryDisplayItem along with its x and y values.
 */
package com.brinovan.accurad.raphael.prd

import com.github.mikephil.charting.data.Entry
import com.brinovan.accurad.raphael.models.DoseHistoryDisplayItem

class GraphEntry(val displayItem: DoseHistoryDisplayItem, x: Float, y: Float): Entry(x, y)
