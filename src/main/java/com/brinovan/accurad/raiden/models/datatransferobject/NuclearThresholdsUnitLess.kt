package com.brinovan.accurad.raiden.models.datatransferobject

data class NuclearThresholdsUnitLess(
    var levels: Array<Float> = Array(10) { 0f },
    var highAlarmIndex: Byte = 0,
    var dangerIndex: Byte = 0
) {
    // The generated equals would compare the array by reference, so its contents are compared
    // here.
    override fun equals(other: Any?): Boolean {


        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NuclearThresholdsUnitLess

        if (!levels.contentEquals(other.levels)) return false
        if (highAlarmIndex != other.highAlarmIndex) return false
        if (dangerIndex != other.dangerIndex) return false

        return true
    }

    // Hashes the same array content that equals compares, so equal instances get equal hash codes.
    override fun hashCode(): Int {
        return levels.contentHashCode()
    }
}
