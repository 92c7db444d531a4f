package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.PrdCommand

/**
 * Annotation used to define protocol-related info ([PrdCommand]) for classes handling communication.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ProtocolInfo(
    val command: PrdCommand
)
