package com.brinovan.accurad.settings

import com.brinovan.accurad.models.getPrdSettings

/**
 * Stores the trend-curve choice by its text, not by index.
 */
object TrendCurveDisplayObserver : (String) -> Unit {
    override fun invoke(trendCurve: String) {
        getPrdSettings().displaySettingsItem.behavior.showTrendCurveOn.selectedText = trendCurve
    }
}
