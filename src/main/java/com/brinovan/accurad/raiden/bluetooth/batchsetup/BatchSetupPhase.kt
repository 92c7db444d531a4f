/*
 * Names each stage of batch setup that a broadcast reports to observers.
 */
package com.brinovan.accurad.raiden.bluetooth.batchsetup

enum class BatchSetupPhase {
    CONNECTING,
    FAILED_TO_CONNECT,
    CONNECTED,
    DISCONNECTED,
    READING,
    DEPLOYING,
    FAILED_TO_DEPLOY,
    SUCCESSFULLY_DEPLOYED
}
