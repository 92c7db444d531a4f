package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo

import java.util.Arrays

/**
 * Sent under the SED_PRD command. In the defaults, flags starts at 1 while every other scalar
 * starts at zero.
 */
@ProtocolInfo(command = PrdCommand.SED_PRD)
data class SedPrdAlgoParams(
    var filteringSpectrumPolynom: SedPrdAlgoParamsFilteringSpectrumPolynom = SedPrdAlgoParamsFilteringSpectrumPolynom(),
    var decrease: SedPrdAlgoParamsDecrease =  SedPrdAlgoParamsDecrease(),
    var lowAlarmThresholds: SedPrdAlgoParamsLowAlarmThresholds = SedPrdAlgoParamsLowAlarmThresholds(),
    var vbs: SedPrdAlgoParamsVbs = SedPrdAlgoParamsVbs(),
    var alpha: SedPrdAlgoParamsFilteringValues = SedPrdAlgoParamsFilteringValues(),
    var roiEnergyThresholds: ThresholdRangeUShort = ThresholdRangeUShort(),
    var backgroundDoseRateTooHighThreshold: Float = 0.0f,
    var backgroundDoseRateMaxThreshold: Float = 0.0f,
    var unitarySpectrumMinimumCountInRoi: UInt = 0u,
    var flags: Int = 1
) {
    /**
     * Compares the serialized byte forms, not data-class equality, so two params match only when
     * toByteArray yields identical byte sequences.
     */
    fun isSameWith(other: SedPrdAlgoParams): Boolean {
        return Arrays.equals(this.toByteArray(), other.toByteArray())
    }
}
