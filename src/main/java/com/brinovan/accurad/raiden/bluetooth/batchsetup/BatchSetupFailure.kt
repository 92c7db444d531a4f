/*
 * Lists the kinds of failure a batch setup run can report.
 */
package com.brinovan.accurad.raiden.bluetooth.batchsetup

enum class BatchSetupFailure {
    NO_CONNECTED_PERIPHERAL,

    SOMETHING_WENT_WRONG_WHILE_DEPLOYING
}
