/*
 * Gives each button its own bit, from 0x1 to 0x8000; fromInt matches a whole value only, so a
 * combined mask such as 0x3 returns null.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

enum class ButtonState (val value: Int) {
    OnOff(0x1),
    Validate(0x2),
    Cancel(0x4),
    Up(0x8),
    Down(0x10),
    AudioKeyUp(0x20),
    AudioKeyDown(0x40),
    NotUsed_07(0x80),
    NotUsed_08(0x100),
    NotUsed_09(0x200),
    NotUsed_10(0x400),
    NotUsed_11(0x800),
    NotUsed_12(0x1000),
    NotUsed_13(0x2000),
    NotUsed_14(0x4000),
    NotUsed_15(0x8000);

    companion object {
        fun fromInt(value: Int) = ButtonState.values().find { it.value == value }
    }
}
