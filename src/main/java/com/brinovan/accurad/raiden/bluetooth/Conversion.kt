/*
 * Lists the value encodings that DeserializeInfo can name for a property; UNKNOWN is the
 * annotation's default when none is given.
 */
package com.brinovan.accurad.raiden.bluetooth

enum class Conversion {
    BYTE,
    BYTE_TO_INT,
    SHORT,
    INT,
    INT16_TO_INT,
    U_INT,
    LONG,
    SINGLE_TO_LONG,
    DOUBLE,
    BYTE_ARRAY,
    DOSE_MEASURE_UNIT,
    SYSTEM_STATE,
    BUTTON_STATE,
    OBJ_ARRAY,
    U_INT_ARRAY,
    SHORT_ARRAY,
    INT_ARRAY,
    FLOAT,
    U_SHORT,
    FLOAT_ARRAY,
    UNKNOWN,
}
