package com.brinovan.accurad.raiden.bluetooth.batchsetup

/**
 * Parts of the user area that a batch setup deployment may overwrite.
 */
enum class AllowedDataOverwrite {
    REACHBACK_PARTITION,

    SUPERVISION_PARTITION
}
