package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * One user-area dump (USER_AREA_DUMP): size bytes from start, and the bytes read or to write.
 */
data class UserStorageDump(
    val size: UShort,
    val start: UShort,
    val data: ByteArray = ByteArray(0)
)
