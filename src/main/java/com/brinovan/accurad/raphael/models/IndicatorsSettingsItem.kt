/*
 * Groups discreet, search and headphone indicator settings; each default builds a fresh all-off or
 * zero-volume instance per construction.
 */
package com.brinovan.accurad.raphael.models

data class IndicatorsSettingsItem(
	val discreetMode: IndicatorDiscreetMode = IndicatorDiscreetMode(
		false,
		false
	),
	val searchMode: IndicatorSearchMode = IndicatorSearchMode(
		false,
		false,
		false,
	),
	val headphone: IndicatorHeadphone = IndicatorHeadphone(0)
)
