package com.brinovan.accurad.raiden.bluetooth.batchsetup

/**
 * Private to this file, so no other file can reference these values.
 */
private enum class AllowedDataOverwrite {
    REACHBACK_PARTITION,

    SUPERVISION_PARTITION
}
