/*
 * Takes one chosen reachback contact, files it as an e-mail address or a phone number, and starts
 * sharing the saved alarm's snapshot with it on an IO coroutine. An e-mail contact first needs
 * both a reachback sender name and a sender e-mail to be set. If either is missing, an error
 * prompt is shown on the main thread and nothing is shared.
 */
package com.brinovan.accurad

import com.brinovan.accurad.events.isValidEmail
import com.brinovan.accurad.services.getReachbackSenderEmail
import com.brinovan.accurad.services.getReachbackSenderName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ContactSelectedCallback(
    private val result: SaveBackgroundAlarmResult,
    private val activity: MainActivity
) : (String) -> Unit {

    override fun invoke(selectedContact: String) {
        val eventId = result.event.id

        val selectedReachbackEmails = arrayListOf<String>()
        val selectedReachbackPhoneNumbers = arrayListOf<String>()
        // A contact that is not a valid e-mail address is treated as a phone number
        if (selectedContact.isValidEmail()) {
            selectedReachbackEmails.add(selectedContact)
        } else {
            selectedReachbackPhoneNumbers.add(selectedContact)
        }
        if (selectedReachbackEmails.isNotEmpty()) {
            val applicationContext = activity.applicationContext
            val senderName = getReachbackSenderName(applicationContext)
            val senderEmail = getReachbackSenderEmail(applicationContext)
            // If either value is empty, the share is blocked; a phone-number contact never reaches
            // this check.
            if (senderName.isEmpty() || senderEmail.isEmpty()) {
                CoroutineScope(Dispatchers.Main).launch {
                    showReachbackSenderErrorPrompt(activity, applicationContext)
                }
                return
            }
        }

        // The share reads from the database, so it runs off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            shareSnapshot(activity, result, selectedReachbackEmails, selectedReachbackPhoneNumbers)
        }
    }
}
