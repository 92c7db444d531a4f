/*
 * Holds four dose-rate alarm thresholds: low, high, danger and high background. Each is a Float
 * paired with a Byte, defaulting to 1, 2, 3 and 1.5, each paired with 2. Equality compares every
 * part field by field.
 */
package com.brinovan.accurad.raphael.models

data class AlarmsSettingsDoseRate(
    var low: Pair<Float, Byte> = Pair(1f, 2),
    var high: Pair<Float, Byte> = Pair(2f, 2),
    var danger: Pair<Float, Byte> = Pair(3f, 2),
    var highBackground: Pair<Float, Byte> = Pair(1.5f, 2)
) {
    // Float parts are compared by value (IEEE), not via boxed equality.
    override fun equals(other: Any?): Boolean {
        if (other !is AlarmsSettingsDoseRate) return false
        return low.first == other.low.first &&
            low.second == other.low.second &&
            highBackground.first == other.highBackground.first &&
            highBackground.second == other.highBackground.second &&
            high.first == other.high.first &&
            high.second == other.high.second &&
            danger.first == other.danger.first &&
            danger.second == other.danger.second
    }

    /**
     * Folds the four pair hashes in constructor order, multiplying by 31 before each next one.
     */
    override fun hashCode(): Int =
        ((low.hashCode() * 31 + high.hashCode()) * 31 + danger.hashCode()) * 31 + highBackground.hashCode()
}
