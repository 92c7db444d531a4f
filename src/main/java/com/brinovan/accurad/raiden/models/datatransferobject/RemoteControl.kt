package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo

/**
 * The mask is a bit set: combine flags with bitwise or, test them with and.
 */
@ProtocolInfo(command = PrdCommand.REMOTE_CONTROL)
data class RemoteControl(
    var mask: Int = 0
) {
    companion object {
        /**
         * Bit 0; the other flags below act only together with remote control.
         */
        const val EnableRmtCtrl: Int = 0x00000001          //Operating the instrument from the remote program
        const val Vibrator: Int = 0x00000002                //Vibrate with all available alarms
        const val Sound: Int = 0x00000004                   //Sound with all available alarms
        const val LED_Red: Int = 0x00000008                 //Red light with all available alarms and flicker
        const val LED_Green: Int = 0x00000010               //Green light with all available alarms and flicker
        const val LED_Blue: Int = 0x00000020                //Blue light with all available alarms and flicker
        const val Blink_Screens: Int = 0x00000040           //Blink of screens with all available alarms
        const val Backlight: Int = 0x00000080               //Backlight on with all available alarms and flicker

        const val OpticalTest_15keV: Int = 0x00000100       //Starts optical test for 15 keV sensor
        const val Activate_LowAlarmMessage: Int = 0x00000200
        const val Activate_HighAlarmMessage: Int = 0x00000400
        const val Activate_DangerMessage: Int = 0x00000800
        const val Activate_DoseHighMessage: Int = 0x00001000
        const val Activate_DoseDangerMessage: Int = 0x00002000

        /**
         * Bits 14 to 29 are reserved and should stay clear in the mask.
         */
        const val Reserved_14: Int = 0x00004000             //Reserved
        const val Reserved_15: Int = 0x00008000             //Reserved
        const val Reserved_16: Int = 0x00010000             //Reserved
        const val Reserved_17: Int = 0x00020000             //Reserved
        const val Reserved_18: Int = 0x00040000             //Reserved
        const val Reserved_19: Int = 0x00080000             //Reserved
        const val Reserved_20: Int = 0x00100000             //Reserved
        const val Reserved_21: Int = 0x00200000             //Reserved
        const val Reserved_22: Int = 0x00400000             //Reserved
        const val Reserved_23: Int = 0x00800000             //Reserved
        const val Reserved_24: Int = 0x01000000             //Reserved
        const val Reserved_25: Int = 0x02000000             //Reserved
        const val Reserved_26: Int = 0x04000000             //Reserved
        const val Reserved_27: Int = 0x08000000             //Reserved
        const val Reserved_28: Int = 0x10000000             //Reserved
        const val Reserved_29: Int = 0x20000000             //Reserved

        /**
         * Bit 30; the blocking stays in effect until this bit is cleared.
         */
        const val DisableStabilization: Int = 0x40000000    //Permanent blocking stabilization procedure in the detector
        /**
         * 0x80000000 is larger than Int.MAX_VALUE, so it is a Long literal. toInt() wraps it to
         * Int.MIN_VALUE, which is bit 31, the sign bit. As a result, a mask with this flag set is
         * negative.
         */
        const val DisablePolarizationServo: Int = 0x80000000.toInt()    //Permanent blocking polarizing iron in the detector
    }
}
