/*
 * Stand-in for the PRD (the personal radiation detector), the device the app pairs with over BLE.
 * It sits behind Robolectric's Bluetooth shadows: advertise() hands a scan result (name and UART
 * service data) to the app's running scans, and every GATT connection to its address reaches a
 * UART service whose writes it decodes as protocol frames (7E, length, payload, CRC, E7, with
 * doubled markers) and answers by notifications built from the state it holds: settings blocks
 * (written ones read back), the clock, a dose rate and battery, alarm events and a dose log, the
 * user area, custom messages and user commands.
 */
package standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.SystemClock
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt

class PrdStandIn(val address: String = "00:1A:2B:3C:4D:5E", val name: String = "1A2B3C_PRD") {

    class Event(val type: Int, val id: Int, val begin: LocalDateTime, val end: LocalDateTime,
                val minDoseRate: Float, val maxDoseRate: Float, val meanDoseRate: Float, val dose: Float)

    class DoseRecord(val id: Int, val begin: LocalDateTime, val end: LocalDateTime, val meanDoseRate: Float,
                     val maxDoseRate: Float, val dose: Float, val seconds: Float)

    /** Dose rate in µSv/h; a value at or above the operating thresholds raises an alarm. */
    @Volatile var doseRate = 0.12f
    @Volatile var batteryPercent = 80
    @Volatile var batteryMilliVolt = 3900
    /** Warning flags the PRD reports in its measurement: calibration expired, battery level too low. */
    @Volatile var calibrationExpired = false
    @Volatile var batteryLow = false
    /** Firmware version as the about block carries it: one byte per part, major first (1.4.0.0). */
    @Volatile var firmwareVersion = 0x01040000
    val events = mutableListOf<Event>()
    val doseLog = mutableListOf<DoseRecord>()
    val userArea = ByteArray(USER_AREA_SIZE)
    private var userCommand = 0
    /** The remote-control word the app last wrote: which custom messages the PRD shows. */
    var remoteControl = 0
        private set
    val isConnected get() = link?.let { it.isConnected && !it.isClosed } ?: false

    private val blocks = mutableMapOf(
        BEHAVIOR to le(2 + 8).short(0x0100).short(30).short(10).short(0).short(60).bytes(),
        SED_PRD to le(114).at(36).float(3f).float(0.5f).at(100).float(0.3f).float(0.3f).at(110).int(3).bytes(),
        SED_15_KEV to ByteArray(26),
        OPERATING_THRESHOLD to le(71).float(2.5f).float(100f).apply { (1..10).forEach { float(it * 0.5f) } }
            .byte(3).byte(7).float(1000f).float(5000f).short(-20).short(50)
            .int(packDate(LocalDateTime.of(2024, 1, 15, 0, 0))).byte(12).int(3).bytes(),
        HMI to le(29).byte(2).byte(2).byte(2).byte(1).byte(1).byte(0).byte(0).byte(14).byte(0).short(0).byte(3)
            .byte(0).byte(0x06).byte(0x07).byte(0x38).byte(5).byte(5).byte(5).byte(5).int(0).int(0).byte(1).bytes(),
        TIMEOUT_INFO to ByteArray(4),
        LOGS to le(13).byte(1).float(1f).int(60).int(1).bytes(),
        MISCELLANEOUS_INTERNAL to le(6).byte(0x04).int(0).byte(20).bytes(),
    )
    private val customMessages = Array(5) { option -> le(45).byte(option).bytes() }
    private var clock = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS)
    private var clockSetAt = System.currentTimeMillis()
    private var alarm: AlarmEpisode? = null
    private var nextEventId = 1
    private var link: ShadowBluetoothGatt? = null
    private val radio = Executors.newSingleThreadScheduledExecutor { Thread(it, "prd-radio").apply { isDaemon = true } }
    private val characteristic = BluetoothGattCharacteristic(
        UART_CHARACTERISTIC,
        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_WRITE
    ).apply {
        addDescriptor(BluetoothGattDescriptor(CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    private val service = BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        .apply { addCharacteristic(characteristic) }

    private class AlarmEpisode(val begin: LocalDateTime, var type: Int, var min: Float, var max: Float,
                               var sum: Double, var samples: Int)

    /** The Bluetooth device the app reaches; its GATT connections come to this stand-in. */
    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).also {
        shadowOf(it).setName(name)
        shadowOf(it).setGattConnectionInterceptor { gatt -> attach(gatt) }
    }

    /** Hands this PRD's advertisement to every running scan whose filters it passes. */
    fun advertise() {
        val record = ScanRecord.parseFromBytes(advertisement())
        val result = ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos())
        val scanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner ?: return
        shadowOf(scanner).activeScans
            .filter { scan -> scan.scanFilters().isNullOrEmpty() || scan.scanFilters().any { it.passes(record) } }
            .forEach { it.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    // The scan filter fields the controller checks: service data UUID (and its data prefix), address.
    private fun ScanFilter.passes(record: ScanRecord): Boolean {
        // Unlike Android's ScanFilter matching, the filter's device name, service UUID,
        // manufacturer data and service data mask are not checked here, so a filter on those alone
        // still passes.
        val data = serviceDataUuid?.let { record.getServiceData(it) ?: return false }
        val prefix = serviceData
        return (data == null || prefix == null || data.copyOf(minOf(data.size, prefix.size)).contentEquals(prefix)) &&
            (deviceAddress == null || deviceAddress == address)
    }

    /** The PRD drops the link, as when it is switched off. */
    fun disconnect() {
        link?.let { gatt -> radio.execute { link = null; gatt.notifyDisconnection(address) } }
    }

    /** Logs a dose record over the last [seconds] at the current dose rate. */
    @Synchronized
    fun logDose(seconds: Int) {
        val end = now()
        val dose = doseRate * seconds / 3600f / 1000f
        doseLog += DoseRecord(doseLog.size + 1, end.minusSeconds(seconds.toLong()), end, doseRate, doseRate, dose, seconds.toFloat())
    }

    fun block(command: Int): ByteArray = blocks.getValue(command).copyOf()

    fun now(): LocalDateTime = clock.plus(System.currentTimeMillis() - clockSetAt, ChronoUnit.MILLIS)

    private fun attach(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        val app = shadow.gattCallback
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
                app.onConnectionStateChange(gatt, status, newState)
            override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(gatt, mtu, status)
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)
            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
                app.onDescriptorWrite(gatt, descriptor, status)
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                val frame = characteristic.value.copyOf()
                app.onCharacteristicWrite(gatt, characteristic, status)
                val answers = answer(frame)
                answers.forEachIndexed { i, chunk ->
                    radio.schedule({
                        if (link === shadow && !shadow.isClosed) app.onCharacteristicChanged(gatt, characteristic, chunk)
                    }, RADIO_DELAY_MS * (i + 1), TimeUnit.MILLISECONDS)
                }
            }
        })
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(characteristic)
        link = shadow
        radio.schedule({ shadow.notifyConnection(address) }, RADIO_DELAY_MS, TimeUnit.MILLISECONDS)
    }

    /** Decodes one written frame and returns the notifications of the answer. */
    @Synchronized
    private fun answer(frame: ByteArray): List<ByteArray> {
        val payload = unframe(frame) ?: return emptyList()
        val header = (payload[0].toInt() and 0xFF) or ((payload[1].toInt() and 0xFF) shl 8)
        val id = header and 0x7FFF
        val isRead = header and 0x8000 != 0
        val params = payload.copyOfRange(2, payload.size)
        // Settings blocks carry two version bytes between the header and the data.
        val data = if (id in VERSIONED && params.size >= 2) params.copyOfRange(2, params.size) else params
        val reply = if (isRead) read(id, data) else write(id, data)
        // Chunks are a fixed NOTIFICATION_SIZE whatever MTU the app negotiates, whereas over a
        // real BLE link a notification carries at most the negotiated ATT MTU less 3 bytes.
        return frame(reply).toList().chunked(NOTIFICATION_SIZE) { it.toByteArray() }
    }

    private fun read(id: Int, params: ByteArray): ByteArray {
        val data = when (id) {
            in blocks.keys -> blocks.getValue(id)
            USER_AREA_DUMP -> {
                val size = u16(params, 0)
                val start = u16(params, 2)
                params.copyOf(4) + userArea.copyOfRange(start, minOf(start + size, userArea.size))
            }
            INTERNAL_PARAM -> le(58).text(name, 19).text("1.0", 25)
                .apply { address.split(":").forEach { byte(it.toInt(16)) } }.float(120f).int(0).bytes()
            ABOUT_SETTINGS -> le(118).text("PRD stand-in", 16).text("PRD", 16).text("PRD-01", 16)
                .text(name.substringBefore("_"), 16).text("01", 16).battery().at(113).int(firmwareVersion).byte(1).bytes()
            DATE_TIME -> le(8).int(packTime(now())).int(packDate(now())).bytes()
            MEASUREMENT -> measurement()
            BUTTONS_STATE -> le(8).int(systemState()).int(0).bytes()
            REMOTE_CONTROL -> le(4).int(remoteControl).bytes()
            USER_COMMAND -> le(4).int(userCommand).bytes()
            CUSTOM_MESSAGE -> customMessages.getOrNull(params.firstOrNull()?.toInt() ?: -1) ?: return nack(id, true)
            EVENT_INFO -> eventSummary()
            EVENT_DESCRIPTION -> (i32(params, 0)..i32(params, 4)).fold(ByteArray(0)) { acc, index -> acc + eventAt(index) }
            DOSE_SUMMARY -> le(16).int(doseLog.size).int(DOSE_CAPACITY).int(doseLog.size - 1)
                .int(doseLog.lastOrNull()?.id ?: 0).bytes()
            DOSE_BY_INDEX -> (i16(params, 0)..i16(params, 2)).fold(ByteArray(0)) { acc, index -> acc + doseAt(index) }
            else -> return nack(id, true)
        }
        val version = if (id in VERSIONED) le(2).short(1).bytes() else ByteArray(0)
        return le(2).short(id or 0x8000).bytes() + version + data
    }

    private fun write(id: Int, data: ByteArray): ByteArray {
        when (id) {
            in blocks.keys -> blocks[id] = data.copyOf(maxOf(data.size, blocks.getValue(id).size))
            USER_AREA_DUMP -> data.copyOfRange(4, data.size).copyInto(userArea, u16(data, 2))
            DATE_TIME -> {
                clock = unpack(i32(data, 4), i32(data, 0))
                clockSetAt = System.currentTimeMillis()
            }
            REMOTE_CONTROL -> remoteControl = i32(data, 0)
            USER_COMMAND -> {
                userCommand = i32(data, 0)
                if (userCommand and (USER_COMMAND_DISCONNECT or USER_COMMAND_SHUTDOWN) != 0) {
                    radio.schedule({ disconnect() }, RADIO_DELAY_MS * 4, TimeUnit.MILLISECONDS)
                }
            }
            CUSTOM_MESSAGE -> customMessages.getOrNull(data.firstOrNull()?.toInt() ?: -1)
                ?.let { customMessages[data[0].toInt()] = data.copyOf(45) } ?: return nack(id, false)
            else -> return nack(id, false)
        }
        return le(3).short(id).byte(0).bytes()
    }

    /** Answer to a command this PRD does not know: acknowledgement 0x02, command not supported. */
    private fun nack(id: Int, isRead: Boolean) = le(3).short(id or (if (isRead) 0x8000 else 0)).byte(0x02).bytes()

    private fun systemState(): Int {
        val thresholds = blocks.getValue(OPERATING_THRESHOLD)
        val flags = i32(thresholds, 67)
        val high = f32(thresholds, 0)
        val danger = f32(thresholds, 4)
        val level = when {
            flags and 1 != 0 && doseRate >= danger -> EVENT_DANGER
            flags and 1 != 0 && doseRate >= high -> EVENT_HIGH_ALARM
            else -> 0
        }
        trackAlarm(level)
        var state = SYSTEM_STATE_INITIALIZED
        if (level == EVENT_HIGH_ALARM) state = state or SYSTEM_STATE_HIGH_ALARM
        if (level == EVENT_DANGER) state = state or SYSTEM_STATE_DANGER
        if (userCommand and USER_COMMAND_DISCREET != 0) state = state or SYSTEM_STATE_DISCREET
        if (calibrationExpired) state = state or SYSTEM_STATE_CALIBRATION_EXPIRED
        return state
    }

    // An alarm episode opens when the dose rate reaches a threshold and becomes an event when it
    // falls back below.
    private fun trackAlarm(level: Int) {
        val episode = alarm
        val time = now()
        if (level != 0) {
            if (episode == null) alarm = AlarmEpisode(time, level, doseRate, doseRate, doseRate.toDouble(), 1)
            else episode.apply {
                type = maxOf(type, level); min = minOf(min, doseRate); max = maxOf(max, doseRate)
                sum += doseRate; samples++
            }
        } else if (episode != null) {
            alarm = null
            val mean = (episode.sum / episode.samples).toFloat()
            val hours = ChronoUnit.MILLIS.between(episode.begin, time) / 3_600_000f
            events += Event(episode.type, nextEventId++, episode.begin, time, episode.min, episode.max, mean, mean * hours)
        }
    }

    private fun measurement(): ByteArray {
        val state = systemState()
        val time = now()
        val dose = doseLog.sumOf { it.dose.toDouble() }.toFloat()
        return le(124).int(state)
            .float(doseRate * 10).float(doseRate).float(doseRate * 10).float(doseRate)
            .int((doseRate * 10).toInt()).int((doseRate * 10).toInt()).float(doseRate).float(doseRate).float(1f)
            .short(0).byte(0).int(1).int(0).int(0).int(1).int(packTime(time)).int(packDate(time))
            .int(packTime(time)).int(packDate(time)).float(dose).float(0f).float(doseRate).float(doseRate * 10).byte(0)
            .byte(0).float(doseRate).float(doseRate * 10).float(doseRate).float(doseRate * 10).float(1f)
            .battery().bytes()
    }

    private fun eventSummary(): ByteArray {
        val count = minOf(events.size, EVENT_CAPACITY)
        return le(24).int(count).int(EVENT_CAPACITY).int(events.lastOrNull()?.id ?: 0).int(0)
            .int(events.lastOrNull()?.id ?: 0).int(if (events.isEmpty()) 0 else (events.size - 1) % EVENT_CAPACITY).bytes()
    }

    // Events fill a ring of EVENT_CAPACITY slots; an empty slot reads as zeros.
    private fun eventAt(index: Int): ByteArray {
        val slot = ((index % EVENT_CAPACITY) + EVENT_CAPACITY) % EVENT_CAPACITY
        val event = events.indices.lastOrNull { it % EVENT_CAPACITY == slot }?.let { events[it] } ?: return ByteArray(EVENT_SIZE)
        val seconds = ChronoUnit.MILLIS.between(event.begin, event.end) / 1000f
        return le(EVENT_SIZE).int(event.type).int(event.id).int(packTime(event.begin)).int(packDate(event.begin))
            .int(packTime(event.end)).int(packDate(event.end)).float(seconds).int(0).int(blocks.getValue(HMI)[7].toInt())
            .float(event.minDoseRate).float(event.maxDoseRate).float(event.meanDoseRate).float(event.dose).bytes()
    }

    private fun doseAt(index: Int): ByteArray {
        val record = doseLog.getOrNull(index) ?: return ByteArray(DOSE_SIZE)
        return le(DOSE_SIZE).int(packTime(record.begin)).int(packDate(record.begin)).int(packTime(record.end))
            .int(packDate(record.end)).byte(0).float(record.meanDoseRate).float(record.maxDoseRate).float(record.dose)
            .float(record.seconds).int(record.id).short(index).byte(0).bytes()
    }

    private fun advertisement(): ByteArray {
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(UART_SERVICE.leastSignificantBits).putLong(UART_SERVICE.mostSignificantBits).array()
        val localName = name.toByteArray()
        return byteArrayOf(2, 0x01, 0x06) +
            byteArrayOf((localName.size + 1).toByte(), 0x09) + localName +
            byteArrayOf(18, 0x21) + uuid + byteArrayOf(0)
    }

    private fun Writer.battery() = byte(0x20 or 0x80 or (if (batteryLow) 1 else 0)).int(batteryMilliVolt).byte(batteryPercent)
        .int(batteryMilliVolt).byte(batteryPercent)

    /** Little-endian writer into a zero-filled buffer of the given size. */
    private class Writer(size: Int) {
        private val buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
        fun at(position: Int) = apply { buffer.position(position) }
        fun byte(value: Int) = apply { buffer.put(value.toByte()) }
        fun short(value: Int) = apply { buffer.putShort(value.toShort()) }
        fun int(value: Int) = apply { buffer.putInt(value) }
        fun float(value: Float) = apply { buffer.putFloat(value) }
        fun text(value: String, size: Int) = apply { buffer.put(value.toByteArray().copyOf(size)) }
        fun bytes(): ByteArray = buffer.array()
    }

    private fun le(size: Int) = Writer(size)

    companion object {
        val UART_SERVICE: UUID = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455")
        val UART_CHARACTERISTIC: UUID = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616")
        val CLIENT_CONFIGURATION: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        const val FACTORY = 2
        const val BEHAVIOR = 4
        const val SED_PRD = 6
        const val SED_15_KEV = 7
        const val OPERATING_THRESHOLD = 8
        const val HMI = 9
        const val TIMEOUT_INFO = 11
        const val LOGS = 12
        const val MISCELLANEOUS_INTERNAL = 14
        const val USER_AREA_DUMP = 16
        const val INTERNAL_PARAM = 19
        const val REMOTE_CONTROL = 100
        const val USER_COMMAND = 101
        const val DATE_TIME = 102
        const val ABOUT_SETTINGS = 205
        const val MEASUREMENT = 206
        const val BUTTONS_STATE = 207
        const val EVENT_INFO = 500
        const val EVENT_DESCRIPTION = 501
        const val CUSTOM_MESSAGE = 601
        const val DOSE_SUMMARY = 700
        const val DOSE_BY_INDEX = 701

        const val EVENT_HIGH_ALARM = 2
        const val EVENT_DANGER = 3
        const val SYSTEM_STATE_HIGH_ALARM = 0x100
        const val SYSTEM_STATE_DANGER = 0x200
        const val SYSTEM_STATE_DISCREET = 0x800000
        const val SYSTEM_STATE_CALIBRATION_EXPIRED = 0x8000
        const val SYSTEM_STATE_INITIALIZED = 0x40000000
        const val USER_COMMAND_DISCREET = 1 shl 2
        const val USER_COMMAND_DISCONNECT = 1 shl 30
        const val USER_COMMAND_SHUTDOWN = 1 shl 31

        private val VERSIONED = setOf(1, FACTORY, BEHAVIOR, SED_PRD, SED_15_KEV, OPERATING_THRESHOLD, HMI,
            TIMEOUT_INFO, LOGS, MISCELLANEOUS_INTERNAL, USER_AREA_DUMP)
        private const val USER_AREA_SIZE = 2000
        private const val EVENT_CAPACITY = 400
        private const val DOSE_CAPACITY = 1000
        private const val EVENT_SIZE = 52
        private const val DOSE_SIZE = 40
        private const val NOTIFICATION_SIZE = 147
        // A notification comes a connection event or two after the write it answers. The app keeps a chunk only if
        // its reader already waits, so the delay leaves a loaded machine time to get there.
        private const val RADIO_DELAY_MS = 100L
        private const val MARK_START = 0x7E.toByte()
        private const val MARK_STOP = 0xE7.toByte()

        /** 7E, length, payload, CRC, E7; markers inside are doubled and the CRC counts them twice. */
        fun frame(payload: ByteArray): ByteArray {
            var crc = 0xFFFF
            val body = ArrayList<Byte>()
            payload.forEach { byte ->
                repeat(if (byte == MARK_START || byte == MARK_STOP) 2 else 1) { crc = crcStep(crc, byte); body += byte }
            }
            val crcBytes = escape(byteArrayOf(crc.toByte(), (crc shr 8).toByte()))
            val length = body.size + crcBytes.size
            return byteArrayOf(MARK_START) + escape(byteArrayOf(length.toByte(), (length shr 8).toByte())) +
                body.toByteArray() + crcBytes + byteArrayOf(MARK_STOP)
        }

        /** The payload of a frame, or null when its markers, length or CRC do not hold. */
        fun unframe(frame: ByteArray): ByteArray? {
            if (frame.size < 7 || frame.first() != MARK_START || frame.last() != MARK_STOP) return null
            val inner = ArrayList<Byte>()
            var i = 1
            while (i < frame.size - 1) {
                val byte = frame[i]
                inner += byte
                i += if ((byte == MARK_START || byte == MARK_STOP) && frame[i + 1] == byte) 2 else 1
            }
            if (inner.size < 5) return null
            val payload = inner.subList(2, inner.size - 2).toByteArray()
            val crc = payload.fold(0xFFFF) { acc, byte ->
                if (byte == MARK_START || byte == MARK_STOP) crcStep(crcStep(acc, byte), byte) else crcStep(acc, byte)
            }
            val sent = (inner[inner.size - 2].toInt() and 0xFF) or ((inner[inner.size - 1].toInt() and 0xFF) shl 8)
            return if (crc == sent) payload else null
        }

        private fun escape(bytes: ByteArray) =
            bytes.flatMap { if (it == MARK_START || it == MARK_STOP) listOf(it, it) else listOf(it) }.toByteArray()

        private fun crcStep(crc: Int, byte: Byte): Int {
            var value = crc xor (byte.toInt() and 0xFF)
            if (value == 0) value = 1
            repeat(8) { value = if (value and 1 != 0) (value shr 1) xor 0x5DB7 else value shr 1 }
            return value
        }

        fun packDate(time: LocalDateTime) =
            (time.dayOfWeek.value % 7) or (time.dayOfMonth shl 3) or (time.monthValue shl 8) or (time.year shl 12)

        fun packTime(time: LocalDateTime) =
            time.hour or (time.minute shl 5) or (time.second shl 11) or ((time.nano / 1_000_000) shl 17)

        fun unpack(date: Int, time: Int): LocalDateTime = LocalDateTime.of(
            date ushr 12, (date shr 8) and 0xF, (date shr 3) and 0x1F,
            time and 0x1F, (time shr 5) and 0x3F, (time shr 11) and 0x3F, ((time shr 17) and 0x1FFF) * 1_000_000
        )

        private fun u16(bytes: ByteArray, at: Int) = (bytes[at].toInt() and 0xFF) or ((bytes[at + 1].toInt() and 0xFF) shl 8)
        private fun i16(bytes: ByteArray, at: Int) = u16(bytes, at).toShort().toInt()
        private fun i32(bytes: ByteArray, at: Int) = ByteBuffer.wrap(bytes, at, 4).order(ByteOrder.LITTLE_ENDIAN).int
        private fun f32(bytes: ByteArray, at: Int) = ByteBuffer.wrap(bytes, at, 4).order(ByteOrder.LITTLE_ENDIAN).float
    }
}
