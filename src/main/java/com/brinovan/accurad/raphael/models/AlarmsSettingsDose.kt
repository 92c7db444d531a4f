/*
 * Holds the high and danger dose alarm thresholds, each a Float paired with a Byte; equality
 * compares those four parts one by one.
 */
package com.brinovan.accurad.raphael.models

data class AlarmsSettingsDose(
    var high: Pair<Float, Byte> = Pair(2f, 2),
    var danger: Pair<Float, Byte> = Pair(2f, 2)
) {
    // Float parts are compared by value (IEEE), not via boxed equality.
    override fun equals(other: Any?): Boolean {
        if (other !is AlarmsSettingsDose) return false
        return high.first == other.high.first &&
            high.second == other.high.second &&
            danger.first == other.danger.first &&
            danger.second == other.danger.second
    }

    /**
     * Combines the two pair hashes, high first, with multiplier 31.
     */
    override fun hashCode(): Int = high.hashCode() * 31 + danger.hashCode()
}
