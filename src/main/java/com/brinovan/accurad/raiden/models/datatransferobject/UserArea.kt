package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * mappingData is a signed Byte (-128..127), defaulting to 0.
 */
data class UserArea(
        var mappingData: Byte = 0
)
