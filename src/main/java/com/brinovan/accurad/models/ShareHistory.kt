package com.brinovan.accurad.models

import com.brinovan.accurad.raphael.models.Identifiable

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
