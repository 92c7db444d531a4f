/*
 * Holds tunable values for a VBS step as a data class with one ByteArray field, hotSpotPerc, which
 * defaults to eight zero bytes. Data-class equality would compare that array by reference, so
 * equals and hashCode are overridden to work on its contents. All fields are var, so changing one
 * after an instance is placed in a hashed collection changes its hash.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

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
    // All fields take part in equality and hashing.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SedPrdAlgoParamsVbs) return false

        // contentEquals compares the arrays byte by byte, so two instances holding separately
        // allocated but identical arrays are equal.
        return hotSpotPerc contentEquals other.hotSpotPerc
                && sigmaWeight == other.sigmaWeight
                && shapeFactorThreshold == other.shapeFactorThreshold
                && coefShapeFactorThreshold == other.coefShapeFactorThreshold
                && coefShapeFactorVeryHighThreshold == other.coefShapeFactorVeryHighThreshold
                && gaussianSigma == other.gaussianSigma
                && gaussianSpan == other.gaussianSpan
    }

    override fun hashCode(): Int {
        // Hashes the same fields equals compares, so equal objects hash alike.
        var result = hotSpotPerc.contentHashCode() * 31 + sigmaWeight.hashCode()
        result = 31 * result + shapeFactorThreshold.hashCode()
        result = 31 * result + coefShapeFactorThreshold.hashCode()
        result = 31 * result + coefShapeFactorVeryHighThreshold.hashCode()
        result = 31 * result + gaussianSigma.hashCode()
        result = 31 * result + gaussianSpan.hashCode()
        return result
    }
}
