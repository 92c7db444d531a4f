/*
 * Runtime-retained annotation for properties and classes that carries a position index, a
 * Conversion (UNKNOWN by default), a size (0 by default) and a request-parameter flag.
 */
package com.brinovan.accurad.raiden.bluetooth

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class DeserializeInfo(
    val index: Int,
    val conversion: Conversion = Conversion.UNKNOWN,
    val size: Int = 0,
    val isRequestParam: Boolean = false,
)
