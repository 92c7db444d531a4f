/*
 * Keeps the most recently stored byte payload for each device data kind, plus payloads keyed by an
 * integer option, in file-level state that is shared across the process. Callers store values
 * through the setters and read them back through the matching getters. clearBluetoothData empties
 * all of it.
 */
package com.brinovan.accurad.raiden.bluetooth.coroutine

private var hmiBytes: ByteArray? = null
private var sedPrdAlgoBytes: ByteArray? = null
private var deviceBehaviorBytes: ByteArray? = null
private var operatingThresholdsBytes: ByteArray? = null
private var sed15keVBytes: ByteArray? = null
private var aboutBytes: ByteArray? = null
private var internalRamParamsBytes: ByteArray? = null
private var dateTimeBytes: ByteArray? = null
/**
 * Holds only non-null payloads, because setCustomMessageBytes deletes the key instead of storing
 * null.
 */
private val customMessagesMap: MutableMap<Int, ByteArray?> = mutableMapOf()

fun hmiBytes(): ByteArray? = hmiBytes
fun sedPrdAlgoBytes(): ByteArray? = sedPrdAlgoBytes
fun deviceBehaviorBytes(): ByteArray? = deviceBehaviorBytes
fun operatingThresholdsBytes(): ByteArray? = operatingThresholdsBytes
fun sed15keVBytes(): ByteArray? = sed15keVBytes
fun aboutBytes(): ByteArray? = aboutBytes
fun internalRamParamsBytes(): ByteArray? = internalRamParamsBytes
fun dateTimeBytes(): ByteArray? = dateTimeBytes
fun customMessageBytes(option: Int): ByteArray? = customMessagesMap[option]

/**
 * Every setter returns true regardless of the value, so its result says nothing about success.
 */
fun setHmiBytes(value: ByteArray?) = true.also { hmiBytes = value }
fun setSedPrdAlgoBytes(value: ByteArray?) = true.also { sedPrdAlgoBytes = value }
fun setDeviceBehaviorBytes(value: ByteArray?) = true.also { deviceBehaviorBytes = value }
fun setOperatingThresholdsBytes(value: ByteArray?) = true.also { operatingThresholdsBytes = value }
fun setSed15keVBytes(value: ByteArray?) = true.also { sed15keVBytes = value }
fun setAboutBytes(value: ByteArray?) = true.also { aboutBytes = value }
fun setInternalRamParamsBytes(value: ByteArray?) = true.also { internalRamParamsBytes = value }
fun setDateTimeBytes(value: ByteArray?) = true.also { dateTimeBytes = value }
fun setCustomMessageBytes(option: Int, value: ByteArray?) = true.also {
    // Passing null removes the option, so customMessageBytes(option) then returns null, the same
    // as for an option that was never set.
    if (value == null) {
        if (customMessagesMap.containsKey(option)) {
            customMessagesMap.remove(option)
        }
    } else {
        customMessagesMap[option] = value
    }
}


/**
 * Sets each single payload to null through its setter and empties the option map; it always
 * returns true.
 */
fun clearBluetoothData(): Boolean {
    setHmiBytes(null)
    setSedPrdAlgoBytes(null)
    setDeviceBehaviorBytes(null)
    setOperatingThresholdsBytes(null)
    setSed15keVBytes(null)
    setAboutBytes(null)
    setInternalRamParamsBytes(null)
    setDateTimeBytes(null)
    customMessagesMap.clear()
    return true
}
