/*
 * Splits a status word into its set flags; for example, 0x41 gives COUNTING_FAILURE and
 * ACKNOWLEDGED.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

fun existingSystemStates(flags: Int): Set<SystemState> =
   SystemState.values()
      .filter { (it.value and flags) != 0 }
      .toSet()
