/*
 * Builds a display item using the address as id; subtitle and flags take their defaults.
 */
@file:JvmName("PrdPeripheralDisplayItemKt")

package com.brinovan.accurad.raiden.models

fun PrdPeripheral.toDisplayItem() = PrdPeripheralDisplayItem(id = address, name = name)
