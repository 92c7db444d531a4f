package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Each group defaults to its own no-argument instance.
 */
data class Sed15keVAndAsicParams(
    val sed15keV: Sed15keVParams = Sed15keVParams(),
    val asic: AsicParams = AsicParams()
)
