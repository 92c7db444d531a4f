package com.brinovan.accurad.models

import com.brinovan.accurad.raphael.models.Identifiable
import com.brinovan.accurad.raphael.models.ShareHistoryCellDisplayItem
import java.util.Date
import java.util.UUID
import kotlin.random.Random

/**
 * model class for the share history
 * @property id ID of share history
 * @property timestamp timestamp of the share
 * @property emailAddresses email addresses included in the share
 * @property phoneNumbers phone numbers included in the share
 * @property photos photos included in the share
 * @property notes any notes attached to the share
 * @property isSentToReachback if the share was sent to reachback
 */
data class ShareHistory(
    override val id: String = "",
    val timestamp: Long = 0L,
    val emailAddresses: List<String> = emptyList(),
    val phoneNumbers: List<String> = emptyList(),
    val photos: List<String> = emptyList(),
    val notes: String = "",
    val isSentToReachback: Boolean = true
) : Identifiable

fun ShareHistory.toShareHistoryCellDisplayItem(): ShareHistoryCellDisplayItem {
    // Empty date or time parts are dropped so the cell shows no blank line. With both present the
    // text is "date\ntime".
    val date: String = listOf(formatDateTextWith(timestamp), formatTimeTextWith(timestamp))
        .filter { it.isNotEmpty() }
        .joinToString("\n")
    val emailAddresses: String = emailAddresses
        .filter { x -> x.isNotEmpty() }
        .joinToString("\n")

    val phoneNumbers: String = phoneNumbers
        .filter { x -> x.isNotEmpty() }
        .joinToString("\n")

    // The two blocks are joined unfiltered, so an empty phone list still adds a trailing newline.
    val recipients: String = listOf(emailAddresses, phoneNumbers).joinToString("\n")
    val hasPhoto: Boolean = photos.isNotEmpty()
    val hasNote: Boolean = notes.isNotEmpty()

    return ShareHistoryCellDisplayItem(
        id,
        date,
        recipients,
        hasPhoto,
        hasNote,
        isSentToReachback
    )
}

/**
 * The upper bounds are exclusive: one to three emails and phone numbers, zero to nine photos. A
 * negative nextInt() gives a remainder of -1 or 0, so each coin flip stays about even.
 */
fun randomShareHistory(): ShareHistory {
    val numberOfEmailAddresses = Random.nextInt(1, 4)
    val numberOfPhoneNumbers = Random.nextInt(1, 4)
    val numberOfPhotos = Random.nextInt(0, 10)
    val randomNotes = if (Random.nextInt() % 2 == 0) "" else "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum."

    return ShareHistory(
        UUID.randomUUID().toString(),
        Date().time,
        (0 until numberOfEmailAddresses).map { "email${it + 1}@email.com" },
        (0 until numberOfPhoneNumbers).map { "${it + 1}23-123-1234" },
        (0 until numberOfPhotos).map { "path/to/photo/${it + 1}" },
        randomNotes,
        Random.nextInt() % 2 == 0
    )
}

inline fun ShareHistory.dateText(): String {
    return formatDateTextWith(timestamp)
}

inline fun ShareHistory.timeText(
    hour: String = "hh",
): String {
    return formatTimeTextWith(timestamp, hour)
}
