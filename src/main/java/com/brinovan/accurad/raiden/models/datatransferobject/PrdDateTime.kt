/*
 * Pairs a PrdDate with a PrdTime, each defaulting to its no-argument value.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class PrdDateTime(
    var date: PrdDate = PrdDate(),
    var time: PrdTime = PrdTime()
)
