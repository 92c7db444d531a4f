package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo

@ProtocolInfo(command = PrdCommand.FACTORY)
data class Factory(
    var deviceInfo: DeviceInfo = DeviceInfo(),

    /**
     * @see Factory.NFC
     * @see Factory.USB
     * @see Factory.BT
     * @see Factory.UART
     * @see Factory.FrontScreen
     * @see Factory.SideScreen
     * @see Factory.Sed15keV
     * @see Factory.Earphone
     * @see Factory.Reserved_08
     * @see Factory.Reserved_09
     * @see Factory.Reserved_10
     * @see Factory.Reserved_11
     * @see Factory.Reserved_12
     * @see Factory.Reserved_13
     * @see Factory.Reserved_14
     * @see Factory.Reserved_15
     */
    var connectedHardware: Short = 0

) {
    /**
     * Bit flags for connectedHardware, tested as connectedHardware.toInt() and FLAG != 0. They are
     * not declared in bit order: NFC is bit 3, Earphone is bit 6 and Sed15keV is bit 7. Bit 15 is
     * the Short's sign bit, so a value with Reserved_15 set reads as negative.
     */
    companion object {
        const val NFC: Int = 1 shl 3
        const val USB: Int = 1 shl 0
        const val BT: Int = 1 shl 1
        const val UART: Int = 1 shl 2
        const val FrontScreen: Int = 1 shl 4
        const val SideScreen: Int = 1 shl 5
        const val Sed15keV: Int = 1 shl 7
        const val Earphone: Int = 1 shl 6
        const val Reserved_08: Int = 1 shl 8
        const val Reserved_09: Int = 1 shl 9
        const val Reserved_10: Int = 1 shl 10
        const val Reserved_11: Int = 1 shl 11
        const val Reserved_12: Int = 1 shl 12
        const val Reserved_13: Int = 1 shl 13
        const val Reserved_14: Int = 1 shl 14
        const val Reserved_15: Int = 1 shl 15
    }
}
