/*
 * Wraps a single Int bitmask whose bits the UserCommand extensions read and set.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class UserCommand(val mask: Int)
