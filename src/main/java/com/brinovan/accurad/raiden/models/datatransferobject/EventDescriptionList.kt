/*
 * Describes an event-description request and its reply: index and option are request parameters,
 * and listOfEventDescription holds the returned EventDescriptionLite entries, presized by the
 * companion builders. The builders cover either a three-entry window ending at an index or a
 * single entry. chunkRequest picks between them, and getRange chains readMeasurement calls from
 * the top index downward, collecting every entry read.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Conversion
import com.brinovan.accurad.raiden.bluetooth.DeserializeInfo
import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo
import com.brinovan.accurad.raiden.bluetooth.coroutine.readMeasurement
import kotlin.math.max

@ProtocolInfo(command = PrdCommand.EVENT_DESCRIPTION)
data class EventDescriptionList(
    @DeserializeInfo(0, Conversion.OBJ_ARRAY)
    var listOfEventDescription: Array<EventDescriptionLite> = arrayOf(),
    @DeserializeInfo(1, Conversion.INT_ARRAY, isRequestParam = true)
    var index: Array<Int> = arrayOf(0, 1),
    @DeserializeInfo(2, Conversion.BYTE_TO_INT, isRequestParam = true)
    var option: Int = 0
) {

    /**
     * Only the entries take part in equality and hashing, so replies with equal entries compare
     * equal even when their index or option values differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventDescriptionList

        if (!listOfEventDescription.contentEquals(other.listOfEventDescription)) return false

        return true
    }

    override fun hashCode(): Int {
        return listOfEventDescription.contentHashCode()
    }

    companion object {

        /**
         * Builds a three-entry window ending at endIndex: 10 gives index [8, 10] and size 3, while
         * anything below 2 is clamped, so 0 gives [0, 2].
         */
        fun createFromEndIndex(endIndex: Int = 0): EventDescriptionList {
            val start = max(2, endIndex)
            val end = max(0, start - 2)
            val size = start - end + 1
            return EventDescriptionList(
                listOfEventDescription =
                Array(size) { EventDescriptionLite() },
                index = arrayOf(end, start),
                option = 0
            )
        }

        /**
         * Since start is at least 1, end is always start - 1 and size is 1; 5 gives [5, 5], while
         * 0 is raised to [1, 1].
         */
        fun createOneFromEndIndex(endIndex: Int = 0): EventDescriptionList {
            val start = max(1, endIndex)
            val end = max(0, start - 1)
            val size = start - end
            return EventDescriptionList(
                listOfEventDescription =
                Array(size) { EventDescriptionLite() },
                index = arrayOf(start, start),
                option = 0
            )
        }

        /**
         * Unlike createOneFromEndIndex, applies no lower clamp, so 0 requests index [0, 0].
         */
        fun createSingleFromEndIndex(endIndex: Int = 0): EventDescriptionList {
            return EventDescriptionList(
                listOfEventDescription =
                Array(1) { EventDescriptionLite() },
                index = arrayOf(endIndex, endIndex),
                option = 0
            )
        }

        /**
         * Uses a three-entry window only while at least three entries lie above start; with start
         * 5 and high 7 the difference is 2, so a single entry is read.
         */
        fun chunkRequest(high: Int, start: Int): EventDescriptionList =
            if (high - start >= 3) createFromEndIndex(high) else createSingleFromEndIndex(high)

        // Reads backwards from end in chunks until start is reached; a failed read, already
        // retried by readMeasurement, ends the range with what was read.
        suspend fun getRange(start: Int, end: Int): MutableList<EventDescriptionLite> {
            val list = mutableListOf<EventDescriptionLite>()
            var high = end
            if (high <= start) return list
            var record = readMeasurement(chunkRequest(high, start)) as EventDescriptionList?
            while (true) {
                if (record != null) {
                    list.addAll(record.listOfEventDescription)
                    // Full chunks hold three entries and the last few are read one at a time, so
                    // the reads do not overlap: an end of 10 reads 8..10, then 5..7.
                    high -= record.listOfEventDescription.size
                }
                // The entry at start itself is never read: start 5 and end 10 reads 8..10, then 7,
                // then 6, and stops when high reaches 5.
                if (record == null || high <= start) return list
                record = readMeasurement(chunkRequest(high, start)) as EventDescriptionList?
            }
        }
    }

    /**
     * Prints array contents, since the default array toString shows only identities.
     */
    override fun toString(): String {
        return "EventDescriptionList(listOfEventDescription=${listOfEventDescription.contentToString()}, index=${
            index.contentToString()
        }, option=$option)"
    }
}
