package com.brinovan.accurad.raphael.prd

import java.util.Date

/**
 * Start and end of one dose record, as the dose history chart places it on its time axis.
 */
data class DoseDate(val startDate: Date, val endDate: Date)
