package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Device behavior flags
 */
data class DeviceBehaviorInfo(

    var saturationType: Byte = 0,

    var enableTimeoutAutoDisplayOff:Byte=0,
    val menuSettingsAvailable:Byte=0,

    var autoDisplayBackLight:Byte=0,

    val showSplashScreenOnChange:Byte=0,
    val disableAutoExitSearchMode:Byte=0,

    var reverseVideoFront:Byte=0,

    var reverseVideoSide:Byte=0,
    var bluetoothAlwaysCanBeConnected:Byte=0,

    var lockKeyboard:Byte=0,
    val reserved10:Byte=0,

    val reserved11:Byte=0,
    val reserved12:Byte=0,
    var batteryType:Byte=0
)
