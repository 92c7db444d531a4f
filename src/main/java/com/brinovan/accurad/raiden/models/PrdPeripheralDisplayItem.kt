/*
 * Display state for one peripheral; id is fixed, while name, subtitle and both flags are mutable.
 */
package com.brinovan.accurad.raiden.models

data class PrdPeripheralDisplayItem(
    val id: String = "",
    var name: String = "",
    var subtitleText: String = "",
    var isConnecting: Boolean = false,
    var isDisconnectButtonShown: Boolean = false,
)
