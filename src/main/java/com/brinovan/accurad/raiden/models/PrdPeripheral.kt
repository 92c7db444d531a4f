/*
 * Identifies a peripheral by address and name; both default to empty, which fails isValid().
 */
package com.brinovan.accurad.raiden.models

import java.io.Serializable

data class PrdPeripheral(val address: String = "", val name: String = "") : Serializable
