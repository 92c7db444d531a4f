/*
 * Runtime annotation on properties or classes carrying a conversion, length, offset and optional
 * sort order.
 */
package com.brinovan.accurad.raiden.bluetooth

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class BitConfig(val convertFrom: Conversion, val length: Int, val offset: Int, val sortOrder: Int = 0)
