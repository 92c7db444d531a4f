/*
 * Casts the value to ButtonState and writes it with the serializer; another type throws
 * ClassCastException.
 */
package com.brinovan.accurad.raiden.bluetooth

import com.brinovan.accurad.raiden.models.datatransferobject.ButtonState

object SerializeButtonState : Function2<Serializer, Any, Unit> {
    override fun invoke(serializer: Serializer, value: Any) {
        serializer.writeButtonState((value as ButtonState))
    }
}
