package com.brinovan.accurad.raiden.bluetooth

/**
 * Same encoding as action 5: only the low four bytes of the Long are sent.
 */
object BluetoothSecuritySerializeActions6 : (Serializer, Any) -> Unit {
    override fun invoke(serializer: Serializer, value: Any) = serializer.writeFromLong(value as Long)
}
