package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * hotSpotPerc defaults to eight zero bytes; equality is overridden because ByteArray compares by
 * reference, not content.
 */
data class SedPrdAlgoParamsVbs(
    var hotSpotPerc: ByteArray = ByteArray(8),
    var sigmaWeight: Float = 0f,
    var shapeFactorThreshold: Float = 0f,
    var coefShapeFactorThreshold: Float = 0f,
    var coefShapeFactorVeryHighThreshold: Float = 0f,
    var gaussianSigma: UInt = 0u,
    var gaussianSpan : UInt = 0u
)
{
    // Only hotSpotPerc and sigmaWeight take part in equality and hashing.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SedPrdAlgoParamsVbs) return false

        return hotSpotPerc contentEquals other.hotSpotPerc
                && sigmaWeight == other.sigmaWeight
    }

    override fun hashCode(): Int {
        // Hashes the same two fields equals compares, so equal objects hash alike.
        return hotSpotPerc.contentHashCode() * 31 + sigmaWeight.hashCode()
    }
}
