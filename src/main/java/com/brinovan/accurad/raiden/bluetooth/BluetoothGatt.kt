/*
 * Holds the UUID strings of a UART service, its characteristic and that characteristic's
 * descriptor. It exposes each one as a UUID that is parsed anew on every call.
 */
package com.brinovan.accurad.raiden.bluetooth

import java.util.UUID

private const val UART_SERVICE_UUID_STRING                      = "49535343-FE7D-4AE5-8FA9-9FAFD205E455"
private const val UART_CHARACTERISTIC_UUID_STRING               = "49535343-1E4D-4BD9-BA61-23C647249616"
private const val UART_CHARACTERISTIC_DESCRIPTOR_UUID_STRING    = "00002902-0000-1000-8000-00805f9b34fb"

fun uartServiceUuid():                          UUID = UUID.fromString(UART_SERVICE_UUID_STRING)
fun uartCharacteristicUuid():                   UUID = UUID.fromString(UART_CHARACTERISTIC_UUID_STRING)
fun uartCharacteristicDescriptorUuid():         UUID = UUID.fromString(UART_CHARACTERISTIC_DESCRIPTOR_UUID_STRING)
