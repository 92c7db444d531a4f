package com.brinovan.accurad.raphael.prd

/**
 * Keys for the interval choices; each value must be distinct so that a key names exactly one
 * interval.
 */
private const val INTERVAL_SELECTION_DAILY = "interval.selection.daily"
private const val INTERVAL_SELECTION_EVERY_30_MINUTES = "interval.selection.every.30.minutes"
private const val INTERVAL_SELECTION_EVERY_3_HOURS = "interval.selection.every.3.hours"
private const val INTERVAL_SELECTION_EVERY_5_MINUTES = "interval.selection.every.5.minutes"
private const val INTERVAL_SELECTION_HOURLY = "interval.selection.hourly"
private const val INTERVAL_SELECTION_MONTHLY = "interval.selection.monthly"
private const val INTERVAL_SELECTION_QUARTERLY = "interval.selection.quarterly"
private const val INTERVAL_SELECTION_WEEKLY = "interval.selection.weekly"
private const val INTERVAL_SELECTION_YEARLY = "interval.selection.yearly"
