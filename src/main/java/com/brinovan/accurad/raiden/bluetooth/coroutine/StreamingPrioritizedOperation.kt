package com.brinovan.accurad.raiden.bluetooth.coroutine

/**
 * Operation with an identifier and an optional suspending action.
 *
 * @param id Identifier of the operation. Defaults to an empty string.
 * @param action Suspending action of the operation. Defaults to null.
 */
class StreamingPrioritizedOperation(
    val id: String = "",
    val action: (suspend () -> Unit)? = null
)
