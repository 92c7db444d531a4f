/*
 * Defines the two dose units with their integer codes and display names, plus a lookup from a code
 * back to a unit. The annotations tie the enum to the HMI command and the dose-unit conversion.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Conversion
import com.brinovan.accurad.raiden.bluetooth.DeserializeInfo
import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo

@DeserializeInfo(`conversion` = Conversion.DOSE_MEASURE_UNIT, `index` = 0)
@ProtocolInfo(command = PrdCommand.HMI)
enum class DoseMeasureUnit (val value: Int)
{
    SIEVERT             (0),
    ROENTGEN             (1);
    override fun toString() = when (this) {
        DoseMeasureUnit.SIEVERT-> "Sievert(sv)"
        DoseMeasureUnit.ROENTGEN-> "Roentgen(rem)"
    }
    companion object {
        /**
         * Returns null for any code other than 0 or 1.
         */
        fun fromInt(value: Int) = DoseMeasureUnit.values().firstOrNull { it.value == value }
    }
}
