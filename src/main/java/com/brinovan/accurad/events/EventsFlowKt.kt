/*
 * Builds the event screens (event detail, notes editor, photo picker, share history and alarm
 * sharing) and pushes each onto the parent fragment's navigation controller, wiring its bar
 * buttons to pop back. Each show function returns null and does nothing when the given fragment
 * has no context. Otherwise it returns the created fragment, even when there is no parent
 * controller to push it onto. Sending starts in the sharing screen's send callback and runs
 * through share, which looks up the stored alarm, records the share, then tries email before SMS.
 * The reachback helpers build their recipient lists from connectedPrdInfo, dropping empty and
 * duplicate entries.
 */
package com.brinovan.accurad.events

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Patterns
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.brinovan.accurad.R
import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.database.entities.toN42Report
import com.brinovan.accurad.database.entities.toSmsContent
import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.models.ShareHistory
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.models.dateText
import com.brinovan.accurad.models.timeText
import com.brinovan.accurad.models.toAlarmDetailDisplayItem
import com.brinovan.accurad.raiden.bluetooth.coroutine.refreshUserReachbackData
import com.brinovan.accurad.raphael.events.EventDetailFragment
import com.brinovan.accurad.raphael.events.NotesCreatorFragment
import com.brinovan.accurad.raphael.events.PhotosSelectorFragment
import com.brinovan.accurad.raphael.events.ShareHistoryDetailFragment
import com.brinovan.accurad.raphael.models.ShareableNotesDisplayItem
import com.brinovan.accurad.raphael.models.ShareablePhotosDisplayItem
import com.brinovan.accurad.raphael.reachback.ReachbackSharingFragment
import com.brinovan.accurad.raphael.reachback.notifyEventShareSent
import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptDisplayItem
import com.brinovan.accurad.raphael.settings.showMultipleSelectorPromptFragment
import com.brinovan.accurad.raphael.shared.PromptFragment
import com.brinovan.accurad.raphael.shared.hideKeyboardFrom
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import com.brinovan.accurad.services.getReachbackSenderEmail
import com.brinovan.accurad.services.getReachbackSenderName
import com.brinovan.accurad.shared.NavigationChildItem
import com.brinovan.accurad.shared.PendingShare
import com.brinovan.accurad.shared.configureSendGrid
import com.brinovan.accurad.shared.createNavigationBarBackButton
import com.brinovan.accurad.shared.createNavigationBarButton
import com.brinovan.accurad.shared.insertIntoExternalContentUri
import com.brinovan.accurad.shared.navigationController
import com.brinovan.accurad.shared.notifyOnAlarmsItemsLoaded
import com.brinovan.accurad.shared.sendN42File
import com.brinovan.accurad.shared.sendSms
import com.brinovan.accurad.shared.setPendingShare
import java.lang.ref.WeakReference

/**
 * Pushes an event detail screen titled with the alarm's date text. Its back button pops the same
 * parent controller it was pushed onto.
 */
fun showEventDetailFrom(
    fragment: Fragment,
    alarm: Alarm
): EventDetailFragment? = fragment.context?.let { context ->
    val eventDetailFragment = createEventDetailFragment(alarm = alarm)
    val backImageNavigationBarButton = context.createNavigationBarBackButton()
    backImageNavigationBarButton.setOnClickListener {
        // The lookup is repeated at click time rather than captured, so a parent that is gone by
        // then makes the click a no-op.
        fragment.parentFragment?.navigationController()?.pop()
    }
    fragment.parentFragment?.navigationController()?.push(
        NavigationChildItem(
            fragment = eventDetailFragment,
            title = alarm.dateText(),
            leftItems = listOf(backImageNavigationBarButton),
            isBarShown = true
        )
    )
    eventDetailFragment
}

/**
 * Pushes a notes editor prefilled with contentText. Save hands the edited text to onSaved and pops
 * the screen; Cancel only pops it, so onSaved is never called.
 */
fun showNotesCreatorFrom(
    fragment: Fragment,
    contentText: String = "",
    onSaved: (String) -> Unit
): NotesCreatorFragment? = fragment.context?.let { context ->
    val cancelButton = context.createNavigationBarButton(R.string.cancel)
    // The save button starts in whatever state createNavigationBarButton gives it. Only the two
    // callbacks below change its colour and clickability afterwards.
    val saveButton = context.createNavigationBarButton(R.string.save)

    fun removeSelfAsHeadFragment() = fragment.parentFragment
        ?.navigationController()?.pop()

    val notesCreatorFragment = createNotesCreatorFragment()
        .content(contentText)
        .onThereIsSomethingToBeSaved {
            // The colour is read through the notes fragment's context, so a detached fragment
            // yields null and the button is left as it was.
            val saveEnabledColor = it.context?.getColor(R.color.sky_blue_1)
            if (saveEnabledColor != null) {
                saveButton.setTextColor(saveEnabledColor)
                saveButton.isClickable = true
            }
        }
        .onNothingToBeSaved {
            val saveDisabledColor = it.context?.getColor(R.color.gray_2)
            if (saveDisabledColor != null) {
                saveButton.setTextColor(saveDisabledColor)
                saveButton.isClickable = false
            }
        }
    saveButton.setOnClickListener {
        onSaved(notesCreatorFragment.contentText())
        // onSaved runs before the pop, so the caller receives the text while the editor is still
        // the head of the stack.
        removeSelfAsHeadFragment()
    }
    cancelButton.setOnClickListener {
        // The keyboard is hidden only on cancel, using the hosting activity. That activity may be
        // null, in which case the call gets null.
        hideKeyboardFrom(fragment.activity)
        removeSelfAsHeadFragment()
    }
    fragment.parentFragment?.navigationController()?.push(
        NavigationChildItem(
            fragment = notesCreatorFragment,
            title = context.getString(R.string.add_notes),
            leftItems = listOf(cancelButton),
            rightItems = listOf(saveButton),
            isBarShown = true
        )
    )
    notesCreatorFragment
}

/**
 * Pushes a photo picker. Add reports the selected image paths and pops. A camera capture reports
 * immediately and pops without waiting for Add.
 */
fun showPhotosSelectorFragment(
    fragment: Fragment,
    onAdded: (List<String>) -> Unit
): PhotosSelectorFragment? = fragment.context?.let { context ->
    val cancelButton = context.createNavigationBarButton(R.string.cancel)
    val addButton = context.createNavigationBarButton(R.string.add)

    fun removeSelfAsHeadFragment() = fragment.parentFragment
        ?.navigationController()?.pop()

    val photosSelectorFragment = createPhotosSelectorFragment()
        .onThereIsNothingToAdd {
            // The add button follows the picker's "something to add" and "nothing to add"
            // callbacks. The change is skipped when the picker has no context to resolve the
            // colour from.
            val addDisabledColor = it.context?.getColor(R.color.gray_2)
            if (addDisabledColor != null) {
                addButton.setTextColor(addDisabledColor)
                addButton.isClickable = false
            }
        }
        .onThereIsSomethingToAdd {
            val addEnabledColor = it.context?.getColor(R.color.sky_blue_1)
            if (addEnabledColor != null) {
                addButton.setTextColor(addEnabledColor)
                addButton.isClickable = true
            }
        }
        .onCapturedImageFromCamera {
            // The pair carries the picker fragment first and the captured image Uri second.
            val capturedImageUri = it.second
            it.first.context?.also { context ->
                val capturedImagePath = insertIntoExternalContentUri(capturedImageUri, context)

                // A null or empty inserted path keeps the picker open and reports nothing. For
                // example, with selected paths [a, b] and captured path c, onAdded receives [c, a,
                // b].
                if ((capturedImagePath?.toString() ?: "").isNotEmpty()) {
                    onAdded(
                        listOf(capturedImagePath?.toString() ?: "")
                            .plus(it.first.listOfSelectedImagePaths())
                    )
                    removeSelfAsHeadFragment()
                }
            }
        }

    addButton.setOnClickListener {
        // The list is read at click time, so it reflects the final selection.
        onAdded(photosSelectorFragment.listOfSelectedImagePaths())
        removeSelfAsHeadFragment()
    }
    cancelButton.setOnClickListener {
        removeSelfAsHeadFragment()
    }
    fragment.parentFragment?.navigationController()?.push(
        NavigationChildItem(
            fragment = photosSelectorFragment,
            title = context.getString(R.string.add_photos),
            leftItems = listOf(cancelButton),
            rightItems = listOf(addButton),
            isBarShown = true
        )
    )
    photosSelectorFragment
}

/**
 * Shows a prompt explaining the camera and storage permissions; it returns null when the receiver
 * context is null. The positive action opens this app's system settings page, and both actions
 * dismiss the prompt.
 */
fun Context?.showPhotoSelectorPermissionInfoMessagePrompt(
    fragmentManager: FragmentManager?
): PromptFragment? = this?.let { context ->
    val goToSettings = context.getString(R.string.go_to_settings)
    val message = context.getString(R.string.camera_and_storage_permission_info_message)

    fragmentManager.showSimplePromptFragment()
        ?.title(goToSettings)
        ?.subtitle(message)
        ?.onWillTriggerNegativeAction {
            it.dismiss()
        }?.onWillTriggerPositiveAction {
            // it.context is the prompt's own context, which may be null, and
            // showPhoneSettingsForTheApp accepts that.
            it.context.showPhoneSettingsForTheApp()
            it.dismiss()
        }
}

/**
 * Returns true only when the receiver is non-null and startActivity returns normally. A null
 * receiver makes the let yield null, and null == true gives false.
 */
fun Context?.showPhoneSettingsForTheApp() = this?.let { context ->
    Intent().apply {
        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // A "package" scheme Uri with the app's package name selects which app's details screen
        // the settings action opens.
        data = Uri.fromParts("package", context.packageName, null)
    }.also {
        context.startActivity(it)
    }
    true
} == true

/**
 * Pushes a read-only view of one past share of an alarm, filled from the ShareHistory record and
 * the alarm's own detail item.
 */
fun showShareHistoryDetailFrom(
    fragment: Fragment,
    shareHistory: ShareHistory,
    alarm: Alarm
): ShareHistoryDetailFragment? = fragment.context?.let { context ->
    createShareHistoryDetailFragment().let {
        val dateAndTimeText = context.getString(
            R.string.date_and_time_text_format,
            shareHistory.dateText(),
            shareHistory.timeText()
        )
        // Emails and phone numbers are each comma-joined, empty groups are dropped, and the rest
        // are joined by a newline. For example, emails [a, b] and no numbers give "a, b"; adding
        // number 555 gives "a, b\n555".
        val recipient = listOf(
            shareHistory.emailAddresses.joinToString(", "),
            shareHistory.phoneNumbers.joinToString(", ")
        ).filter { string ->
            string.isNotEmpty()
        }.joinToString("\n")
        val alarmDisplayItem = alarm.toAlarmDetailDisplayItem(context)
        val alarmDateAndTimeText = context.getString(
            R.string.alarm_on_date_at_time_text_format,
            alarm.dateText(),
            alarm.timeText()
        )
        // Only the time line of the alarm's display item is replaced, with the "alarm on date at
        // time" wording; the other fields are kept from toAlarmDetailDisplayItem.
        val alarmDetail = alarmDisplayItem.copy(timeText = alarmDateAndTimeText)
        // Each stored path serves as both the item id and the image path, so duplicate paths
        // produce duplicate ids.
        val photos = shareHistory.photos.map { path ->
            ShareablePhotosDisplayItem(id = path, path = path)
        }
        it.dateTime(text = dateAndTimeText)
            .recipient(text = recipient)
            .alarmDetail(displayItem = alarmDetail)
            .photos(displayItems = photos)
            .notes(
                displayItem = ShareableNotesDisplayItem(
                    id = "shareable-notes-for-alarm-${alarm.id}",
                    contentText = shareHistory.notes
                )
            )
    }.also {
        val backImageNavigationBarButton = context.createNavigationBarBackButton()
        backImageNavigationBarButton.setOnClickListener {
            fragment.parentFragment?.navigationController()?.pop()
        }
        fragment.parentFragment?.navigationController()?.push(
            NavigationChildItem(
                fragment = it,
                title = context.getString(R.string.share_history),
                leftItems = listOf(backImageNavigationBarButton),
                isBarShown = true
            )
        )
    }
}

/**
 * Pushes the recipient chooser for sending an alarm with the given photos and notes. Its send
 * callback locks the screen, filters the chosen recipients and calls share.
 */
fun showAlarmSharingFrom(
    fragment: Fragment,
    alarm: Alarm,
    photos: List<String>,
    notes: String
): ReachbackSharingFragment? = fragment.context?.let { context ->
    val backImageNavigationBarButton = context.createNavigationBarBackButton()
    val alarmSharingFragment = createAlarmSharingFragment()
        .headerTitle(context.getString(R.string.choose_recipients))
        .selectAll(context.getString(R.string.select_all))
        .deselectAll(context.getString(R.string.deselect_all))
        .onWillSend { info ->
            val weakDisplayingFragment = WeakReference(info.first)
            // Weak references keep the pending share callback from holding the fragment and
            // controller alive; after they are collected, the unlock steps below are skipped.
            val weakFragmentController = WeakReference(
                fragment.parentFragment?.navigationController()
            )
            // Back navigation, interaction and the back button are all disabled until share
            // completes, so the user cannot leave mid-send.
            weakFragmentController.get()?.canBackPress(value = false)
            weakDisplayingFragment.get()?.isInteractive(value = false)?.showSendingLoadingView()
            backImageNavigationBarButton.isEnabled = false
            val recipients = info.second
            val sendableContext = info.first.requireContext()
            // recipients maps to lists of strings. Every string is tested against both patterns,
            // and whatever passes one goes into the emails or numbers list; anything matching
            // neither is dropped.
            val emails = recipients.values
                .map { emails -> emails.filter { email -> email.isValidEmail() } }
                .flatten()
            val numbers = recipients.values
                .map { numbers -> numbers.filter { number -> number.isValidPhoneNumber() } }
                .flatten()
            share(
                context = sendableContext,
                alarm = alarm,
                emails = emails,
                numbers = numbers,
                photos = photos,
                notes = notes
            ) {
                // The completion's success flag is ignored: the screen is unlocked and closed
                // whether or not sending worked.
                backImageNavigationBarButton.isEnabled = true
                weakFragmentController.get()?.canBackPress(value = true)
                weakDisplayingFragment.get()?.isInteractive(value = true)?.hideLoadingView()
                weakFragmentController.clear()
                weakDisplayingFragment.clear()
                // Clicking the back button, now re-enabled, reuses its pop listener to close the
                // sharing screen.
                backImageNavigationBarButton.performClick()
                notifyEventShareSent(info.first.requireContext())
            }
        }
    val addContactNavigationBarButton = context.createNavigationBarButton(R.string.add_contact)

    backImageNavigationBarButton.setOnClickListener {
        fragment.parentFragment?.navigationController()?.pop()
    }
    addContactNavigationBarButton.setOnClickListener {
        // Intentionally does nothing.
    }
    fragment.parentFragment?.navigationController()?.push(
        NavigationChildItem(
            fragment = alarmSharingFragment,
            title = context.getString(R.string.share_alarm),
            leftItems = listOf(backImageNavigationBarButton),
            rightItems = listOf(addContactNavigationBarButton),
            isBarShown = true
        )
    )
    alarmSharingFragment
}

/**
 * Fetches fresh reachback data, then either runs onSettingsOk or shows an error prompt when there
 * is no non-empty contact. onSettingsOk runs inside the refresh callback, never synchronously.
 */
fun checkReachbackSettings(
    context: Context,
    fragmentManager: FragmentManager,
    onSettingsOk: (() -> Unit)? = null
) {
    refreshUserReachbackData {
        // Emails and numbers share one list, so a value present in both is counted once; only
        // emptiness is checked afterwards.
        val uniqueReceivers = mutableListOf<String>()
        val userInfo = connectedPrdInfo.userAreaReachbackInfo
        userInfo.emailAddresses.forEach { email ->
            if (email.isNotEmpty() && !uniqueReceivers.contains(email)) {
                uniqueReceivers.add(email)
            }
        }
        userInfo.phoneNumbers.forEach { phoneNumber ->
            if (phoneNumber.isNotEmpty() && !uniqueReceivers.contains(phoneNumber)) {
                uniqueReceivers.add(phoneNumber)
            }
        }

        // With no contacts the prompt is shown and onSettingsOk is never called.
        if (uniqueReceivers.isEmpty()) {
            fragmentManager.showSimplePromptFragment()
                ?.title(context.getString(R.string.error))
                ?.subtitle(context.getString(R.string.reachback_contacts_empty))
                ?.positiveButton(context.getString(R.string.ok))
                ?.subtitleText(4)
                ?.onWillTriggerPositiveAction { it.dismiss() }
        } else {
            onSettingsOk?.invoke()
        }
    }
}

/**
 * Offers a single-choice prompt over the reachback emails followed by the phone numbers, with
 * empties and duplicates removed. Unlike checkReachbackSettings, it reads the current data without
 * refreshing it.
 */
fun showReachbackContactSelection(
    context: Context,
    fragmentManager: FragmentManager,
    onSelect: ((String) -> Unit)? = null
) {
    val list = mutableListOf<String>()
    val userInfo = connectedPrdInfo.userAreaReachbackInfo

    userInfo.emailAddresses.forEach { email ->
        if (email.isNotEmpty() && !list.contains(email)) {
            list.add(email)
        }
    }
    userInfo.phoneNumbers.forEach { phoneNumber ->
        if (phoneNumber.isNotEmpty() && !list.contains(phoneNumber)) {
            list.add(phoneNumber)
        }
    }
    fragmentManager.showMultipleSelectorPromptFragment()
        ?.isSingleSelection(value = true)
        ?.title(context.getString(R.string.select_contact))
        ?.display(items = list.mapIndexed { index, item ->
            MultipleSelectorPromptDisplayItem(id = "$index", titleText = item)
        })
        ?.onWillTriggerPositiveAction { fragment ->
            fragment.selectedIds().firstOrNull()?.toIntOrNull()?.also { index ->
                onSelect?.invoke(list[index])
            }
            // The prompt is dismissed even when nothing was selected or the id is not numeric. In
            // those cases onSelect is not called.
            fragment.dismiss()
        }
}

/**
 * Completion gets false when alarm.id is not an integer, the database instance is null or no
 * stored alarm has that id. Otherwise the share is saved and email is tried first, falling back to
 * SMS.
 */
fun share(
    context: Context,
    alarm: Alarm,
    emails: List<String>,
    numbers: List<String>,
    photos: List<String>,
    notes: String,
    completion: (Boolean) -> Unit
) {
    alarm.id.toIntOrNull()?.also { alarmId ->
        AccuradDb.getInstance(context = context)?.also { dataBase ->
            dataBase.getAppAlarmWithId(id = alarmId) { appAlarm ->
                if (appAlarm != null) {
                    // The share record lists all emails plus numbers and is written before any
                    // sending, so it exists whatever the outcome.
                    dataBase.saveAlarmShare(
                        alarmId = alarmId,
                        alarmStartedOn = appAlarm.timestamp,
                        contacts = emails.plus(numbers),
                        photos = photos,
                        notes = notes
                    )
                    // The emails and numbers passed to share are not filtered again on this path.
                    context.shareToEmails(emails, appAlarm, photos, notes) { hasBeenSharedByEmail ->
                        if (hasBeenSharedByEmail) {
                            // After a successful email, the SMS part is stored as a pending share
                            // instead of being sent here. A failed email sends SMS at once.
                            setPendingShare(
                                pendingShare = PendingShare(
                                    alarm = appAlarm,
                                    numbers = numbers,
                                    photos = photos,
                                    notes = notes
                                )
                            )
                            context.notifyOnAlarmsItemsLoaded()
                            completion(hasBeenSharedByEmail)
                        } else {
                            shareToNumbers(context, numbers, appAlarm, photos, notes) { hasBeenSharedBySms ->
                                context.notifyOnAlarmsItemsLoaded()
                                completion(hasBeenSharedBySms)
                            }
                        }
                    }
                } else {
                    completion(false)
                }
            }
        } ?: completion(false)
    } ?: completion(false)
}

/**
 * Reports false without building anything when there are no emails or the reachback sender email
 * or name is empty. Otherwise it builds the N42 report and forwards sendN42File's result.
 */
private fun Context.shareToEmails(
    emails: List<String>,
    appAlarm: AppAlarm,
    photos: List<String>,
    notes: String,
    completion: (Boolean) -> Unit
) {
    val senderEmail = getReachbackSenderEmail(this)
    val senderName = getReachbackSenderName(this)
    if (emails.isEmpty() || senderEmail.isEmpty() || senderName.isEmpty()) {
        completion(false)
        return
    }
    val n42Report = appAlarm.toN42Report(this)
    // The mail goes out through SendGrid with the reachback sender as its sender.
    configureSendGrid(this, senderEmail, senderName)
    sendN42File(emails, connectedPrdInfo, appAlarm, n42Report, notes, photos) {
        completion(it)
    }
}

/**
 * Reports false for an empty list. Otherwise it calls sendSms with the alarm's SMS text and
 * reports true straight away, with no result from sendSms.
 */
fun shareToNumbers(
    context: Context,
    list: List<String>,
    alarm: AppAlarm,
    photos: List<String>,
    notes: String,
    completion: (Boolean) -> Unit
) {
    if (list.isEmpty()) {
        completion(false)
        return
    }
    context.sendSms(list, alarm.toSmsContent(context))
    completion(true)
}

fun CharSequence.isValidEmail(): Boolean {
    // The length check short-circuits before the pattern is built for empty input.
    return this.length != 0 && Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

fun CharSequence.isValidPhoneNumber(): Boolean {
    // Dashes are stripped before matching, so "555-123-4567" is tested as "5551234567". A value of
    // only dashes becomes empty and is rejected.
    val phoneWithoutDashes = this.toString().replace("-", "")
    return phoneWithoutDashes.isNotEmpty() && Patterns.PHONE.matcher(phoneWithoutDashes).matches()
}
