/*
 * Converts UserCommand masks to and from bytes and edits single bits. Each edit helper splits the
 * mask into the set of known single-bit masks present, adds or removes one, then ORs the set back
 * into a new copy. The constants cover all 32 bits, so the split and rejoin keep every bit that
 * was already set.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

private const val USER_COMMAND_MASK_ACCUMULATION = 1 shl 0
private const val USER_COMMAND_MASK_ACKNOWLEDGE_ALARM = 1 shl 1
private const val USER_COMMAND_MASK_DISCREET = 1 shl 2
private const val USER_COMMAND_MASK_SEARCH_MODE = 1 shl 3
private const val USER_COMMAND_MASK_RESET_ACCUMULATION = 1 shl 4
private const val USER_COMMAND_MASK_ACQUIRE_BKG_LEVEL = 1 shl 5
private const val USER_COMMAND_MASK_LOCK_BKG_LEVEL = 1 shl 6
private const val USER_COMMAND_MASK_INC_AUTO_STOP_ACC_CRITERIA = 1 shl 7
private const val USER_COMMAND_MASK_CANCEL_AUTO_ACC_FOR_CURRENT_ALARM = 1 shl 8
private const val USER_COMMAND_MASK_LOCK_CUMULATED_SPECTRUM = 1 shl 9
private const val USER_COMMAND_MASK_UNLOCK_BKG_LEVEL = 1 shl 10
private const val USER_COMMAND_MASK_RESET_DOSE = 1 shl 11
private const val USER_COMMAND_MASK_CLEAR_HISTORY_ALARM = 1 shl 12
private const val USER_COMMAND_MASK_CLEAR_HISTORY_FAILURE = 1 shl 13
private const val USER_COMMAND_MASK_CLEAR_HISTORY_INFO = 1 shl 14
private const val USER_COMMAND_MASK_CLEAR_HISTORY_DOSE = 1 shl 15
private const val USER_COMMAND_MASK_RESERVED_16 = 1 shl 16
private const val USER_COMMAND_MASK_RESERVED_17 = 1 shl 17
private const val USER_COMMAND_MASK_RESERVED_18 = 1 shl 18
private const val USER_COMMAND_MASK_RESERVED_19 = 1 shl 19
private const val USER_COMMAND_MASK_RESERVED_20 = 1 shl 20
private const val USER_COMMAND_MASK_RESERVED_21 = 1 shl 21
private const val USER_COMMAND_MASK_RESERVED_22 = 1 shl 22
private const val USER_COMMAND_MASK_RESERVED_23 = 1 shl 23
private const val USER_COMMAND_MASK_RESERVED_24 = 1 shl 24
private const val USER_COMMAND_MASK_RESERVED_25 = 1 shl 25
private const val USER_COMMAND_MASK_RESERVED_26 = 1 shl 26
private const val USER_COMMAND_MASK_RESERVED_27 = 1 shl 27
private const val USER_COMMAND_MASK_RESERVED_28 = 1 shl 28
private const val USER_COMMAND_MASK_RESERVED_29 = 1 shl 29
private const val USER_COMMAND_MASK_DISCONNECT_BLUETOOTH = 1 shl 30
/**
 * 1 shl 31 lands on the sign bit, so this value is Int.MIN_VALUE. The and(it) != 0 test still
 * detects it.
 */
private const val USER_COMMAND_MASK_SHUTDOWN_DEVICE = 1 shl 31

/**
 * Writes the mask into 4 bytes in little-endian order. For example, mask 4 (discreet) becomes 04
 * 00 00 00.
 */
@Suppress("MagicNumber")
fun UserCommand.toByteArray(): ByteArray {
    return ByteBuffer
        .allocate(4)
        .order(ByteOrder.LITTLE_ENDIAN)
        .putInt(mask)
        .array()
}

/**
 * Reads one Int32 through Deserializer and wraps it. This function does not read any bytes after
 * those.
 */
fun ByteArray.toUserCommand(): UserCommand {
    val deserializer = Deserializer(ByteArrayInputStream(this))
    return UserCommand(deserializer.readInt32())
}

/**
 * True when bit 2 is set. Filtering to known masks makes this the same as checking (mask and 4) !=
 * 0.
 */
val UserCommand.isDiscreetModeEnabled
    get() = mask.existingUserCommandMasks().toMutableSet().contains(USER_COMMAND_MASK_DISCREET)

/**
 * ORs bit 2 into the existing bits. For example, mask 1 becomes 1 or 4 = 5, and a mask that
 * already has bit 2 keeps the same value.
 */
fun UserCommand.enableDiscreetMode(): UserCommand {
    val set = mask.existingUserCommandMasks()
        .toMutableSet()
        .apply { add(USER_COMMAND_MASK_DISCREET) }
    return copy(
        mask = if (set.isNotEmpty()) set.reduce { a, b -> a or b } else 0
    )
}

fun UserCommand.disableDiscreetMode(): UserCommand {
    val set = mask.existingUserCommandMasks()
        .toMutableSet()
        .apply { remove(USER_COMMAND_MASK_DISCREET) }
    // Clearing the only set bit leaves an empty set, and reduce throws on an empty collection, so
    // that case falls back to 0. For example, mask 4 becomes 0 and mask 5 becomes 1.
    return copy(
        mask = if (set.isNotEmpty()) set.reduce { a, b -> a or b } else 0
    )
}

/**
 * Sets bit 30 alongside the existing bits. For example, mask 0 becomes 1073741824.
 */
fun UserCommand.triggerBluetoothDisconnection(): UserCommand {
    val set = mask.existingUserCommandMasks()
        .toMutableSet()
        .apply { add(USER_COMMAND_MASK_DISCONNECT_BLUETOOTH) }
    return copy(
        mask = if (set.isNotEmpty()) set.reduce { a, b -> a or b } else 0
    )
}

/**
 * ANDs the Int with each entry of userCommandMasks to find which bits it holds. For example, 5
 * gives {1, 4}.
 */
private fun Int.existingUserCommandMasks() = userCommandMasks().filter { and(it) != 0 }.toSet()
/**
 * Entries run from bit 0 to bit 31, one per bit. Because every bit has an entry, the rejoined mask
 * equals the original.
 */
private fun userCommandMasks() = listOf(
    USER_COMMAND_MASK_ACCUMULATION,
    USER_COMMAND_MASK_ACKNOWLEDGE_ALARM,
    USER_COMMAND_MASK_DISCREET,
    USER_COMMAND_MASK_SEARCH_MODE,
    USER_COMMAND_MASK_RESET_ACCUMULATION,
    USER_COMMAND_MASK_ACQUIRE_BKG_LEVEL,
    USER_COMMAND_MASK_LOCK_BKG_LEVEL,
    USER_COMMAND_MASK_INC_AUTO_STOP_ACC_CRITERIA,
    USER_COMMAND_MASK_CANCEL_AUTO_ACC_FOR_CURRENT_ALARM,
    USER_COMMAND_MASK_LOCK_CUMULATED_SPECTRUM,
    USER_COMMAND_MASK_UNLOCK_BKG_LEVEL,
    USER_COMMAND_MASK_RESET_DOSE,
    USER_COMMAND_MASK_CLEAR_HISTORY_ALARM,
    USER_COMMAND_MASK_CLEAR_HISTORY_FAILURE,
    USER_COMMAND_MASK_CLEAR_HISTORY_INFO,
    USER_COMMAND_MASK_CLEAR_HISTORY_DOSE,
    USER_COMMAND_MASK_RESERVED_16,
    USER_COMMAND_MASK_RESERVED_17,
    USER_COMMAND_MASK_RESERVED_18,
    USER_COMMAND_MASK_RESERVED_19,
    USER_COMMAND_MASK_RESERVED_20,
    USER_COMMAND_MASK_RESERVED_21,
    USER_COMMAND_MASK_RESERVED_22,
    USER_COMMAND_MASK_RESERVED_23,
    USER_COMMAND_MASK_RESERVED_24,
    USER_COMMAND_MASK_RESERVED_25,
    USER_COMMAND_MASK_RESERVED_26,
    USER_COMMAND_MASK_RESERVED_27,
    USER_COMMAND_MASK_RESERVED_28,
    USER_COMMAND_MASK_RESERVED_29,
    USER_COMMAND_MASK_DISCONNECT_BLUETOOTH,
    USER_COMMAND_MASK_SHUTDOWN_DEVICE
)
