/*
 * Builds framed request buffers and maps annotated model classes to and from their byte layout. A
 * request is a two-byte header word (command id and operation bit) plus optional parameter bytes,
 * which encode wraps in start and stop markers with a length and CRC, doubling marker bytes;
 * decode and cleanUpFrameStopAndFrameStart undo the doubling on received bytes. Models are read by
 * flushInto and written by flushObjectInto, which walk members carrying DeserializeInfo in index
 * order, dispatch each on its Conversion through deserializeActions or serializeActions, and
 * recurse into nested objects. convertBits and flushIntoUInt do the same for BitConfig bit fields
 * packed into one Int or UInt.
 */
package com.brinovan.accurad.raiden.bluetooth

import com.brinovan.accurad.raiden.shared.log
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import kotlin.reflect.KMutableProperty
import kotlin.reflect.full.findAnnotation

const val FRAME_START = 0x7e
const val FRAME_STOP = 0xe7
private const val POLYNOME16 = 0x5db7

/**
 * Reader per Conversion. A conversion with no entry here, such as UNKNOWN or SHORT_ARRAY, makes
 * flushInto treat the member as a nested object and recurse into it.
 */
val deserializeActions = mapOf<Conversion, (deserializer: Deserializer, info : DeserializeInfo) -> Any?>(
        Conversion.BYTE to DeserializeByte,
        Conversion.SHORT to DeserializeInt16,
        Conversion.INT to DeserializeInt32,
        Conversion.U_INT to DeserializeUInt32,
        Conversion.LONG to DeserializeLong,
        Conversion.SINGLE_TO_LONG to DeserializeSingleToLong,
        Conversion.DOUBLE to DeserializeDouble,
        Conversion.INT16_TO_INT to DeserializeInt16ToInt,
        Conversion.BYTE_TO_INT to DeserializeByteToInt,
        Conversion.BYTE_ARRAY to DeserializeByteArray,
        Conversion.DOSE_MEASURE_UNIT to DeserializeDoseMeasureUnit,
        Conversion.SYSTEM_STATE to DeserializeSystemState,
        Conversion.BUTTON_STATE to DeserializeButtonState,
        Conversion.OBJ_ARRAY to DeserializeAction14,
        Conversion.U_INT_ARRAY to DeserializeAction15,
        Conversion.FLOAT to DeserializeFloat,
        Conversion.INT_ARRAY to DeserializeAction17,
        Conversion.FLOAT_ARRAY to DeserializeAction18,
        Conversion.U_SHORT to DeserializeUShort
)
/**
 * Writer per Conversion. OBJ_ARRAY and FLOAT_ARRAY have no entry, so flushObjectInto writes them
 * in its fallback branch, element by element.
 */
val serializeActions = mapOf<Conversion, (serializer: Serializer, value: Any) -> Any?>(
    Conversion.BYTE to SerializeByte,
    Conversion.SHORT to SerializeInt16,
    Conversion.INT to SerializeInt32,
    Conversion.U_INT to SerializeUInt32,
    Conversion.LONG to SerializeLong,
    Conversion.SINGLE_TO_LONG to SerializeSingleToLong,
    Conversion.DOUBLE to SerializeDouble,
    Conversion.INT16_TO_INT to SerializeInt16ToInt,
    Conversion.BYTE_TO_INT to SerializeByteToInt,
    Conversion.BYTE_ARRAY to SerializeByteArray,
    Conversion.DOSE_MEASURE_UNIT to SerializeDoseMeasureUnit,
    Conversion.SYSTEM_STATE to SerializeSystemState,
    Conversion.BUTTON_STATE to SerializeButtonState,
    Conversion.U_INT_ARRAY to SerializeNullValue14,
    Conversion.SHORT_ARRAY to SerializeNullValue15,
    Conversion.INT_ARRAY to SerializeNullValue16,
    Conversion.FLOAT to SerializeFloat,
    Conversion.U_SHORT to SerializeUShort
)

/**
 * The header word holds commandId in bits 0 to 14 (the bit count 0b1111 is 15) and operation in
 * bit 15, sent low byte first: commandId 5 with operation 1 gives 0x8005, bytes 0x05, 0x80. With
 * isCmdForParameter set, two zero bytes go between the header and the parameters; with null
 * parameters the flag has no effect.
 */
fun getBufferForRequest(commandId: Int, operation: Int, parameters: ByteArray? = null, isCmdForParameter : Boolean = false): ByteArray {
    // packs each (offset, bit count, value) triple into the request header word
    val conversion = { fields: List<Triple<Int, Int, Int>> ->
        fields.fold(0) { acc, (offset, bitCount, value) -> acc or ((value and ((1 shl bitCount) - 1)) shl offset) }
    }
    return conversion(listOf(
                Triple(0, 0b1111, commandId),
                Triple(0b1111, 0b1, operation))).toInt().let {
            var data = byteArrayOf(
                    ((it shr (0 * Byte.SIZE_BITS) and 0xFF).toByte()),
                    ((it shr (1 * Byte.SIZE_BITS) and 0xFF).toByte()))
            if (parameters != null) {
                if(isCmdForParameter){
                    data = data + byteArrayOf(0x00, 0x00)
                }
                data += parameters
            }
            encode(data)
        }
}

/**
 * Same header as getBufferForRequest, but two zero bytes always precede non-null parameters, even
 * an empty array.
 */
fun getBufferNeededForRequest(commandId: Int, operation: Int, parameters: ByteArray? = null): ByteArray {
    // packs each (offset, bit count, value) triple into the request header word
    val conversion = { fields: List<Triple<Int, Int, Int>> ->
        fields.fold(0) { acc, (offset, bitCount, value) -> acc or ((value and ((1 shl bitCount) - 1)) shl offset) }
    }
    return conversion(listOf(
        Triple(0, 0b1111, commandId),
        Triple(0b1111, 0b1, operation))).toInt().let {
        var data = byteArrayOf(
            ((it shr (0 * Byte.SIZE_BITS) and 0xFF).toByte()),
            ((it shr (1 * Byte.SIZE_BITS) and 0xFF).toByte()))
        if (parameters != null) {
            data = data + byteArrayOf(0x00, 0x00)
            data += parameters
        }
        encode(data)
    }
}

/**
 * Writes each Int as two bytes, low byte first, dropping bits above 16: 0x12345 becomes 0x45,
 * 0x23.
 */
fun serialize(array : IntArray): ByteArray {
    val out = ByteArrayOutputStream()
    val writer = DataOutputStream(out)
    array.forEach {
        writer.writeByte(it and 0xFF)
        writer.writeByte((it shr 8) and 0xFF)
    }
    return (out.toByteArray() ?: byteArrayOf()).also {
        out.flush()
        writer.flush()
    }
}

// Frames the buffer as FRAME_START, length, payload, CRC, FRAME_STOP; every
// FRAME_START/FRAME_STOP byte inside the frame is doubled
fun encode(buffer : ByteArray) : ByteArray {
    // The CRC starts at 0xFFFF and covers only the payload as sent, so a doubled marker is fed in
    // twice; the length bytes are not covered.
    var crc = 0xFFFF
    var length = buffer.size

    buffer.forEach {
        val uunsigned = it.toComparableInt()
        crc = updateCrc(uunsigned, crc)

        if (uunsigned == FRAME_START || uunsigned == FRAME_STOP) {
            crc = updateCrc(uunsigned, crc)
            length++
        }
    }
    var realSizeOfCrc = 2
    if (crc.and(0xFF) == FRAME_START || crc.and(0xFF) == FRAME_STOP) {
        realSizeOfCrc++
    }
    if (crc.shr(8).and(0xFF) == FRAME_START || crc.shr(8).and(0xFF) == FRAME_STOP) {
        realSizeOfCrc++
    }
    // lengthValue counts escaped payload plus escaped CRC bytes, not the markers or length bytes.
    // Payload 0x05, 0x80 with no marker in the CRC gives lengthValue 4 and an 8-byte frame: 0x7e,
    // 0x04, 0x00, 0x05, 0x80, CRC low, CRC high, 0xe7.
    val lengthValue = length + realSizeOfCrc
    // Adds the two length bytes and their doubling; the two extra slots in result hold the start
    // and stop markers.
    var realSizeOfLength = lengthValue + 2
    if (lengthValue.and(0xFF) == FRAME_START || lengthValue.and(0xFF) == FRAME_STOP) {
        realSizeOfLength++
    }
    if (lengthValue.shr(8).and(0xFF) == FRAME_START || lengthValue.shr(8).and(0xFF) == FRAME_STOP) {
        realSizeOfLength++
    }
    val result = ByteArray(realSizeOfLength + 1 + 1)

    var index = 0
    result[index++] = FRAME_START.toByte()

    // Length and CRC go out low byte first, each doubled when it equals a marker, matching the
    // sizes counted above.
    for (i in 0 until 2) {

        val value: Int = lengthValue.shr(i * 8).and(0xFF)
        result[index++] = value.toByte()

        if (value == FRAME_START || value == FRAME_STOP) {
            result[index++] = value.toByte()
        }
    }

    buffer.forEach {
        val byte = it.toComparableInt()

        result[index++] = byte.toByte()

        if (byte == FRAME_START || byte == FRAME_STOP) {
            result[index++] = byte.toByte()
        }
    }

    for (i in 0 until 2) {
        val value: Int = crc.shr(i * Byte.SIZE_BITS).and(0xFF)
        result[index++] = value.toByte()

        if (value == FRAME_START || value == FRAME_STOP) {
            result[index++] = value.toByte()
        }
    }

    result[index] = FRAME_STOP.toByte()

    return result
}

// Collapses doubled FRAME_START/FRAME_STOP bytes and moves the content after the
// frame start and the two length bytes to the beginning of the buffer
fun decode(buffer: ByteArray): ByteArray {
    // An array that does not start with FRAME_START and end with FRAME_STOP is returned as given.
    if (buffer.isEmpty() || buffer.size < 2 || buffer[0] != FRAME_START.toByte() || buffer[buffer.size - 1] != FRAME_STOP.toByte()) {
        return buffer
    }

    // Works on a copy, so the caller's array stays as it was; the result keeps the input's size.
    val bufferCopy = buffer.copyOf()

    var index = 1
    val length = bufferCopy.size - 1
    var size = bufferCopy.size

    // On a doubled marker, size drops by one and the tail shifts left with a zero filling the end,
    // so the kept byte stays at index and the next check looks at the byte after the pair. Four
    // equal markers in a row collapse to two.
    while (index < length) {
        when (bufferCopy[index]) {
            FRAME_START.toByte() -> {
                if (bufferCopy[index] == bufferCopy[index+1]) {
                    size--

                    var bucket = index
                    while (bucket < length) {
                        bufferCopy[bucket] = bufferCopy[bucket+1]
                        bufferCopy[bucket+1] = 0
                        bucket++
                    }
                }
            }
            FRAME_STOP.toByte() -> {
                if (bufferCopy[index] == bufferCopy[index+1]) {
                    size--

                    var bucket = index
                    while (bucket < length) {
                        bufferCopy[bucket] = bufferCopy[bucket+1]
                        bufferCopy[bucket+1] = 0
                        bucket++
                    }
                }
            }
            else -> {}
        }
        index++
    }

    // Drops the start marker and the two length bytes by shifting the rest to the front; the CRC
    // and stop marker follow the payload, unchecked, and the remainder is zero: 0x7e, 0x04, 0x00,
    // 0x05, 0x80, c1, c2, 0xe7 becomes 0x05, 0x80, c1, c2, 0xe7, 0, 0, 0.
    index = 3

    while (index < size) {
        bufferCopy[index - 3] = bufferCopy[index]
        bufferCopy[index] = 0
        index++
    }

    return bufferCopy
}

// Keeps only one byte of every doubled FRAME_START/FRAME_STOP pair
fun cleanUpFrameStopAndFrameStart(buffer: ByteArray): ByteArray {
    // previous resets after any other byte and after a dropped duplicate, so 0x7e, 0x7e, 0x7e
    // becomes 0x7e, 0x7e, while 0x7e, 0xe7 stays whole. Unlike decode, frame and length bytes are
    // kept and the result is shorter than the input.
    var previous: Byte? = null
    return buffer.toList().mapNotNull { byte ->
        if (byte != FRAME_STOP.toByte() && byte != FRAME_START.toByte()) {
            previous = null
            byte
        } else if (previous == null || byte != previous) {
            previous = byte
            byte
        } else {
            previous = null
            null
        }
    }.toByteArray()
}

/**
 * XORs the byte into the register (a zero result becomes 1), then runs eight rounds that shift
 * right and XOR POLYNOME16 whenever the bit shifted out was 1, consuming the byte low bit first.
 * The register stays within 16 bits.
 */
private fun updateCrc(value: Int, oldCrc: Int) = oldCrc.xor(value).let { if (it == 0) 1 else it }.let {
    (0 until 8).fold(it) { acc, _ ->
        if (acc.and(1) != 0)
            acc.shr(1).xor(POLYNOME16)
        else
            acc.shr(1)
    }
}

/**
 * Maps a signed byte to 0..255 so it compares with the Int markers: -1 gives 255, and the byte
 * 0xe7, read as -25, gives 231.
 */
fun Byte.toComparableInt() = this.toInt().let { it.plus(256).rem(256) }
/**
 * Fills the given, already built model through flushInto and returns that same instance; bytes
 * beyond what its members need are left unread.
 */
fun <T: Any> ByteArray.copyInto(model : T) : T {
    val byteArrayInputStream = ByteArrayInputStream(this)
    val deserializer = Deserializer(byteArrayInputStream)

    flushInto(deserializer, model)

    deserializer.close()
    byteArrayInputStream.close()
    return model
}

/**
 * The conversion comes from a DeserializeInfo annotation on T itself, not on its members. Returns
 * null when T has no such annotation or its conversion has no reader.
 */
inline fun <reified T: Any> ByteArray.convertInto() : T? {
    val byteArrayInputStream = ByteArrayInputStream(this)
    val deserializer = Deserializer(byteArrayInputStream)

    val clazz = T::class
    val model = clazz.annotations.firstOrNull { it is DeserializeInfo }?.let {
        it as DeserializeInfo
        deserializeActions[it.conversion]?.let { action -> action(deserializer, it) as T }
    }

    deserializer.close()
    byteArrayInputStream.close()
    return model
}

/**
 * With the default UNKNOWN, which has no reader, each existing element is filled in place by
 * flushInto, so the array must already hold objects and its size sets how many are read.
 */
fun <T : Any> deserializeArray(deserializer: Deserializer, info: DeserializeInfo, array : Array<T>, conversion : Conversion = Conversion.UNKNOWN) {
    array.indices.forEach { i ->
        deserializeActions[conversion]?.invoke(deserializer, info)?.let { array[i] = it as T } ?: flushInto(deserializer, array[i])
    }
}

/**
 * Members without DeserializeInfo read nothing.
 */
fun <T : Any> flushInto(deserializer: Deserializer, model: T) {
    // The index only sets the reading order. The stream is read sequentially, so gaps between
    // indexes are never skipped.
    model::class.members.sortedWith(compareBy(FlushIntoDeserializeIndex)).forEach { callable ->
        callable.findAnnotation<DeserializeInfo>()?.run {
            deserializeActions[this.conversion]?.let { action ->
                when (this.conversion) {
                    // OBJ_ARRAY only needs a reader entry to get here; that reader is not called,
                    // and a null array property reads nothing.
                    Conversion.OBJ_ARRAY -> {
                        val array = callable.call(model)
                        array?.let { obj ->
                            deserializeArray(deserializer, this, obj as Array<Any>)
                            Unit
                        }
                    }
                    // Reads as many floats as the array property already holds, storing them in
                    // place.
                    Conversion.FLOAT_ARRAY -> {
                        val array = callable.call(model)
                        array?.let { fl ->
                            deserializeArray(deserializer, this, fl as Array<Float>, Conversion.FLOAT)
                            Unit
                        }
                    }
                    else -> {
                        // The value is read even for a read-only property, keeping the stream
                        // aligned for the next member, and is then dropped.
                        val value = action(deserializer, this)
                        if (callable is KMutableProperty<*>) {
                            try {
                                callable.setter.call(model, value)
                            } catch (e: Exception) {
                                // values that don't fit the property are skipped
                            }
                        }
                        Unit
                    }
                }
            } ?: callable.call(model)?.let {
                // No reader for the conversion: the member's value is filled recursively from the
                // same stream as a nested object; a null value reads nothing.
                flushInto(deserializer, it)
            }
        }
    }
}

/**
 * Writes every DeserializeInfo member in FlushObjectIntoDeserializeIndex order, unframed.
 */
fun <T : Any> convertToBytes(model: T) : ByteArray {
    val out = ByteArrayOutputStream()
    val serializer = Serializer(out)

    flushObjectInto(serializer, model)

    return (out.toByteArray() ?: byteArrayOf()).also {
        out.flush()
        serializer.flush()
    }
}

/**
 * Only members flagged isRequestParam are written; a nested object is entered only when the member
 * holding it is flagged, and its own members are filtered the same way.
 */
fun <T : Any> convertRequestParamsToBytes(model: T) : ByteArray {
    val out = ByteArrayOutputStream()
    val serializer = Serializer(out)

    flushObjectInto(serializer, model, true)

    return (out.toByteArray() ?: byteArrayOf()).also {
        out.flush()
        serializer.flush()
    }
}

/**
 * A conversion with no writer writes nothing.
 */
fun <T: Any> serializeArray(serializer: Serializer, array : Array<T>, conversion : Conversion) {
    serializeActions[conversion]?.let {
        array.forEach {item ->  it(serializer, item) }
    }
}

fun <T : Any> flushObjectInto(serializer: Serializer, model: T, paramsOnly : Boolean = false) {
    model::class.members.sortedWith(compareBy(FlushObjectIntoDeserializeIndex)).forEach {
        it.findAnnotation<DeserializeInfo>()?.run {
            if(!paramsOnly || this.isRequestParam) {
                // A null value writes nothing. U_INT_ARRAY, SHORT_ARRAY and INT_ARRAY are written
                // element by element with the element type's writer; their own entry only routes
                // them here.
                serializeActions[this.conversion]?.let { action ->
                    it.call(model)?.let { value ->
                        when (this.conversion) {
                            Conversion.FLOAT_ARRAY -> serializeArray(serializer, value as Array<Float>, Conversion.FLOAT)
                            Conversion.U_INT_ARRAY -> serializeArray(serializer, value as Array<UInt>, Conversion.U_INT)
                            Conversion.SHORT_ARRAY -> serializeArray(serializer, value as Array<Short>, Conversion.SHORT)
                            Conversion.INT_ARRAY -> serializeArray(serializer, value as Array<Int>, Conversion.INT)
                            else -> action(serializer, value)
                        }
                    }
                } ?: it.call(model)?.let { value ->
                    when (this.conversion) {
                        // Fallback for conversions with no writer: FLOAT_ARRAY writes each float,
                        // OBJ_ARRAY writes each non-null element as a nested object, and anything
                        // else is written as a nested object.
                        Conversion.FLOAT_ARRAY -> serializeArray(serializer, value as Array<Float>, Conversion.FLOAT)
                        Conversion.OBJ_ARRAY -> (value as Array<*>).forEach { item -> item?.let { o -> flushObjectInto(serializer, o, paramsOnly) } }
                        else -> flushObjectInto(serializer, value, paramsOnly)
                    }
                }
            }
        }
    }
}

/**
 * Bytes -1 and 5 give "[ 255, 5 ]"; an empty array gives "[  ]".
 */
fun ByteArray.usignedContentToString() : String {
    val sb = StringBuilder("")
    this.forEach {
        if (sb.isNotEmpty()) sb.append(", ")
        sb.append(it.toUByte().toString())
    }
    return "[ $sb ]"
}

/**
 * Fills each BitConfig property from a bit range of inputClass, in offset then length order.
 * inputClass must be a UInt when convertFrom is U_INT and an Int otherwise, as the cast happens
 * before the try below.
 */
fun <M: Any, T: Any> convertBits(inputClass : M, dataClass : T) : T {
    dataClass::class.members
            .sortedWith(compareBy({ it.findAnnotation<BitConfig>()?.offset },
                    { it.findAnnotation<BitConfig>()?.length }))
            .forEach { void ->
                void.findAnnotation<BitConfig>()?.run {
                    val inputClassIntRepresentation = when (this.convertFrom) {
                        Conversion.U_INT -> (inputClass as UInt).toInt()
                        else -> inputClass as Int
                    }
                    // Takes length bits from offset upward and shifts them down: input 0xB0 with
                    // offset 4 and length 3 gives bits 1, 1, 0, so value 3.
                    val value = List<Int>(this.length, { it }).fold(0) { acc, index ->
                        acc.or(((1 shl (index + this.offset)) and inputClassIntRepresentation) ushr this.offset)
                    }
                    // Read-only properties are skipped without error.
                    try {
                        // The value takes the property's type: Byte, Short, or Int for any other.
                        when (void.returnType.classifier) {
                            Byte::class -> (void as? KMutableProperty<*>)?.setter?.call(dataClass, value.toByte()) != null
                            Short::class -> (void as? KMutableProperty<*>)?.setter?.call(dataClass, value.toShort()) != null
                            else -> (void as? KMutableProperty<*>)?.setter?.call(dataClass, value) != null
                        }
                    } catch (e: Exception) {
                        // values that don't fit the property are skipped
                    }
                }
            }
    return dataClass
}

infix fun <T: Any> Int.copyInto(dataClass : T) : T =
        convertBits(this, dataClass)
infix fun <T: Any> UInt.copyInto(dataClass : T) : T =
        convertBits(this, dataClass)

/**
 * ORs each BitConfig property's value, shifted left by offset, into one word: offset 0 holding 3
 * and offset 4 holding 2 give 0x23. Values are not masked to length, so a wider value reaches into
 * higher fields. A value that is not an Int, a Byte or Short included, fails the cast, goes to log
 * and is left out.
 */
fun <M: Any> flushIntoUInt(inputClass: M) : UInt {
    var result = 0
    inputClass::class.members
        .sortedWith(compareBy({ it.findAnnotation<BitConfig>()?.offset },
            { it.findAnnotation<BitConfig>()?.length }))
        .forEach {
            it.findAnnotation<BitConfig>()?.run {
                try {
                    result = result.or((it.call(inputClass) as Int).shl(this.offset))
                } catch (e: Exception) {
                    log("")
                }
            }
        }
    return result.toUInt()
}

fun <T: Any> T.copyIntoUInt() : UInt {
    return flushIntoUInt(this)
}

private fun extractCrcSize() = 0

private fun extractLengthSize() = 0
