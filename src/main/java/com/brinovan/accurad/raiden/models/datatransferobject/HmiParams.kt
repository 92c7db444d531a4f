package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo

@Suppress("unused")
@ProtocolInfo(command = PrdCommand.HMI)
data class HmiParams(
    var thresholds: HmiParamsThresholds = HmiParamsThresholds(),
    var dateTime: HmiParamsDateTime = HmiParamsDateTime(),
    var display: HmiParamsDisplay = HmiParamsDisplay(),
    var discreetMask: Int = 0,
    var normalMask: Int = 0,
    var searchMask: Int = 0,
    var audio: HmiParamsAudio = HmiParamsAudio(),
    var screens: HmiParamsScreens = HmiParamsScreens(),
    var security: HmiParamsSecurity = HmiParamsSecurity(),
    var chirpDivider: Byte = 0,
) {
    override fun toString(): String {
        return """
            <HmiParams>
            thresholds = $thresholds
            dateTime = $dateTime
            display = $display
            discreetMask = $discreetMask
            normalMask = $normalMask
            searchMask = $searchMask
            audio = $audio
            screens = $screens
            security = $security
            chirpDivider = ${chirpDivider.toInt()}
        """.trimIndent().trim()
    }

    /**
     * Discreet mode reads bit 0x02 for sound and 0x04 for the LED. Other bits of discreetMask are
     * not checked here.
     */
    fun isSoundEnabledInDiscreetMode(): Boolean {
        // Widening to Long leaves the low bits unchanged, so the result matches a plain Int bit
        // test.
        return (discreetMask.toLong() and 0x02) == 0x02L
    }

    fun isLedEnabledInDiscreetMode(): Boolean {
        return (discreetMask.toLong() and 0x04) == 0x04L
    }

    /**
     * Search mode uses bits 0x08, 0x10 and 0x20. For example, searchMask 0x18 enables chirp
     * vibration and sound but not the LED.
     */
    fun isChirpVibrationEnabledInSearchMode(): Boolean {
        return (searchMask.toLong() and 0x08) == 0x08L
    }

    fun isSoundEnabledInSearchMode(): Boolean {
        return (searchMask.toLong() and 0x10) == 0x10L
    }

    fun isLedEnabledInSearchMode(): Boolean {
        return (searchMask.toLong() and 0x20) == 0x20L
    }

    /**
     * Byte.toInt() keeps the sign, so a raw 0xFF volume returns -1.
     */
    fun headphoneVolume(): Int = audio.volumeHeadphone.toInt()

    // Compares the serialized protocol representation of both parameter sets
    fun isSameWith(other: HmiParams): Boolean {
        val myBytes = toByteArray(this)
        val otherBytes = toByteArray(other)

        return myBytes.contentEquals(otherBytes)
    }
}
