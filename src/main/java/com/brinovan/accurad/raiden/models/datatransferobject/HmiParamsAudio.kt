/*
 * Holds speaker and headphone volume bytes. HmiParams serializes them as two consecutive bytes,
 * speaker first.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class HmiParamsAudio(
    var volumeSpeaker: Byte = 0,
    var volumeHeadphone: Byte = 0,
) {
    override fun toString(): String {
        return """
            <HmiParamsAudio>
            volumeSpeaker = $volumeSpeaker
            volumeHeadphone = $volumeHeadphone
        """.trimIndent().trim()
    }
}
