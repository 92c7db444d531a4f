/*
 * Holds the about-settings reply: device identity, battery and SiPm groups, followed by a 32-bit
 * software version and an 8-bit hardware version.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolField
import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo

@ProtocolInfo(command = PrdCommand.ABOUT_SETTINGS)
data class AboutData(
    var device: AboutDataDeviceInfo = AboutDataDeviceInfo(),
    var battery: Battery = Battery(),
    var siPm: AboutDataSiPmInfo = AboutDataSiPmInfo(),
    @ProtocolField(size = 32)
    var softwareVersion: UInt = 0u,
    @ProtocolField(size = 8)
    var hardwareVersion: Byte = 0,
)
