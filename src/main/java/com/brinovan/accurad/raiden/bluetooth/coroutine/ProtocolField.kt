package com.brinovan.accurad.raiden.bluetooth.coroutine

/**
 * Size in bits of a field in the device's byte layout.
 */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class ProtocolField(val size: Int)
