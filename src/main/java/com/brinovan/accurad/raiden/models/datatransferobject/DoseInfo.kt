/*
 * Holds a dose value together with its duration; both fields are mutable.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class DoseInfo(var value: Double = 0.0, var duration: Long = 0)
