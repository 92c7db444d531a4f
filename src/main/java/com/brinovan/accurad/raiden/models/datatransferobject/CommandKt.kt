@file:JvmName("CommandKt")

package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Operation code of a write command.
 */
internal const val WRITE_OPERATION = 0

/**
 * Operation code of a read command.
 */
internal const val READ_OPERATION = 1
