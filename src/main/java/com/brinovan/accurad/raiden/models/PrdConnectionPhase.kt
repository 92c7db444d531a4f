/*
 * Lists the four connection states that PrdConnectionResult carries in its phase field.
 */
package com.brinovan.accurad.raiden.models

enum class PrdConnectionPhase {
    CONNECTING,
    FAILED_TO_CONNECT,
    CONNECTED,
    DISCONNECTED,
}
