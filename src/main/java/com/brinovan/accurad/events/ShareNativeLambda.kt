package com.brinovan.accurad.events

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.brinovan.accurad.R
import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.raphael.events.EventDetailFragment
import com.brinovan.accurad.raphael.reachback.notifyEventShareSent
import com.brinovan.accurad.raphael.settings.isValidEmail as isValidReachbackEmail
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import com.brinovan.accurad.shared.notifyOnShowCustomToast
import kotlin.Triple
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Lambda implementation for Reachback share handling.
 * Processes share operation initialization and handles email validation and sharing logic.
 *
 * @param context Application context
 * @param fragmentManager Fragment manager for dialogs
 * @param fragment Event detail fragment
 * @param senderName Name of the Reachback sender
 * @param senderEmail Email of the Reachback sender
 * @param alarm Current alarm to share
 * @param info Fragment, attachments and extra share data
 */
class ShareNativeLambda(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private val fragment: EventDetailFragment,
    private val senderName: String,
    private val senderEmail: String,
    private val alarm: Alarm,
    private val info: Triple<EventDetailFragment, List<String>, String>
) : () -> Unit {
    override fun invoke() {
        // Posted to the main dispatcher so the view change runs on the main thread, whatever
        // thread calls invoke.
        CoroutineScope(Dispatchers.Main).launch {
            fragment.hideNativeShareLoadingView()
        }

        showReachbackContactSelection(context, fragmentManager) { contact ->
            val emailRecipients = mutableListOf<String>()
            val otherRecipients = mutableListOf<String>()
            // The single chosen contact lands in exactly one list: a valid email address goes to
            // email recipients, anything else to other recipients.
            if (isValidReachbackEmail(contact)) {
                emailRecipients.add(contact)
            } else {
                otherRecipients.add(contact)
            }

            // Email recipients require a valid sender name and email
            if (emailRecipients.isNotEmpty() && (senderName.isEmpty() || senderEmail.isEmpty() || !isValidReachbackEmail(
                    senderEmail
                ))
            ) {
                // Only email shares need sender details. With none or an invalid sender email, an
                // error prompt is shown instead of sharing.
                fragment.hideNativeShareLoadingView()
                fragmentManager.showSimplePromptFragment()
                    ?.apply {
                        title(this@ShareNativeLambda.context.getString(R.string.error))
                            .subtitle(this@ShareNativeLambda.context.getString(R.string.provide_reachback_sender))
                            .positiveButton(this@ShareNativeLambda.context.getString(R.string.ok))
                            .subtitleText(4)
                            .onWillTriggerPositiveAction { promptFragment ->
                                promptFragment.dismiss()
                            }
                    }
                // Returns from the selection callback only, so nothing is shared for this contact.
                return@showReachbackContactSelection
            }
            share(
                context, alarm.copy(),
                emailRecipients, otherRecipients, info.second, info.third
            ) { _ ->
                notifyEventShareSent(context)
                // The sent notification and the toast fire only from the share completion
                // callback, not when share is called.
                context.notifyOnShowCustomToast(context.getString(R.string.alarm_sent_to_reachback))
            }
        }
    }
}
