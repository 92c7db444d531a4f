/*
 * Casts the value to DoseMeasureUnit and hands it to the serializer; another type fails with
 * ClassCastException.
 */
package com.brinovan.accurad.raiden.bluetooth

import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit

object SerializeDoseMeasureUnit : Function2<Serializer, Any, Unit> {
    override fun invoke(serializer: Serializer, value: Any) {
        serializer.writeDoseMeasureUnit((value as DoseMeasureUnit))
    }
}
