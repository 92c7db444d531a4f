/*
 * Treats a peripheral as valid only when both its address and name are non-empty.
 */
@file:JvmName("PrdPeripheralKt")

package com.brinovan.accurad.raiden.models

fun PrdPeripheral.isValid() = address.isNotEmpty() && name.isNotEmpty()
