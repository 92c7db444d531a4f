/*
 * Casts the value to SystemState and writes it through the serializer; other types throw
 * ClassCastException.
 */
package com.brinovan.accurad.raiden.bluetooth

import com.brinovan.accurad.raiden.models.datatransferobject.SystemState

object SerializeSystemState : Function2<Serializer, Any, Unit> {
    override fun invoke(serializer: Serializer, value: Any) {
        serializer.writeSystemState((value as SystemState))
    }
}
