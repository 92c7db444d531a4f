package com.brinovan.accurad.shared

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.brinovan.accurad.R
import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.database.entities.toSmsContent
import com.brinovan.accurad.raiden.bluetooth.toPrdName
import com.brinovan.accurad.raiden.shared.PrdAllInfo
import com.brinovan.accurad.richie.sendgrid.SendGridInfo
import com.brinovan.accurad.richie.sendgrid.defaultMail
import com.brinovan.accurad.richie.sendgrid.initializeSendGrid
import com.brinovan.accurad.richie.sendgrid.send
import java.io.File

/**
 * The SMS numbers of the last share sent by e-mail, texted when the event detail screen returns.
 */
private var queuedShare: PendingShare? = null

/**
 * Application context kept once configureSendGrid succeeded, used to build the mail of sendN42File.
 */
private var sendGridContext: Context? = null

fun setPendingShare(pendingShare: PendingShare?) {
    queuedShare = pendingShare
}

fun hasPendingShare(): Boolean = queuedShare != null

/**
 * Texts the pending share's numbers once, then forgets it. With no numbers nothing is sent.
 */
fun executePendingShare(context: Context) {
    val share = queuedShare ?: return
    queuedShare = null
    if (share.numbers.isNotEmpty()) {
        sendSms(context, share.numbers, share.alarm.toSmsContent(context))
    }
}

/**
 * Points the SendGrid client at the base URL and key of the resources, with the reachback sender
 * as the default sender. Returns false when either resource is empty.
 */
fun configureSendGrid(context: Context, senderEmail: String, senderName: String): Boolean {
    val isConfigured = initializeSendGrid {
        SendGridInfo(
            context.getString(R.string.sendgrid_base_url),
            context.getString(R.string.sendgrid_api_key),
            senderEmail,
            senderName
        )
    }
    sendGridContext = if (isConfigured) context.applicationContext else null
    return isConfigured
}

/**
 * Mails the N42 report of the alarm, with its photos, to every address through SendGrid. The body
 * is the alarm summary followed by the notes. completion gets true once SendGrid accepted the mail,
 * false when it was refused, could not be sent or configureSendGrid never ran.
 */
fun sendN42File(
    emails: List<String>,
    prdInfo: PrdAllInfo,
    appAlarm: AppAlarm,
    n42Xml: String,
    notes: String,
    photos: List<String>,
    completion: (Boolean) -> Unit
) {
    val context = sendGridContext ?: return completion(false)
    val prdName = appAlarm.prdName.toPrdName()
    val attachments = listOf(Triple(n42FileName(appAlarm), "application/xml", n42Xml.toByteArray()))
        .plus(photos.mapNotNull { path -> readPhoto(context, path) })
    val mail = defaultMail(
        to = emails.map { it to it }.toSet(),
        subject = context.getString(R.string.format_alarm_report_subject, prdName),
        content = listOf(appAlarm.toSmsContent(context), notes).filter { it.isNotEmpty() }.joinToString("\n\n"),
        attachments = attachments
    )
    send(mail) { errors -> completion(errors == null) }
}

/**
 * Hands the N42 report (written to the cache) and the photos to the system chooser, with the
 * notes as text. callback gets whether the chooser could be started.
 */
fun shareFileIntent(
    context: Context,
    recipients: List<String>,
    info: PrdAllInfo,
    alarm: AppAlarm,
    n42Xml: String,
    notes: String,
    imagePaths: List<String>,
    callback: (Boolean) -> Unit
) {
    val directory = File(context.cacheDir, "AccuRad PRD").apply { mkdirs() }
    val n42File = File(directory, n42FileName(alarm)).apply { writeText(n42Xml) }
    val streams = arrayListOf(FileProvider.getUriForFile(context, fileProviderAuthorities(), n42File))
    imagePaths.forEach {
        val uri = Uri.parse(it)
        val photo = File(it)
        streams.add(
            if (uri.scheme == null && photo.isFile) {
                FileProvider.getUriForFile(context, fileProviderAuthorities(), photo.copyTo(File(directory, photo.name), overwrite = true))
            } else uri
        )
    }
    val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        .setType("*/*")
        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams)
        .putExtra(Intent.EXTRA_EMAIL, recipients.toTypedArray())
        .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.format_alarm_report_subject, alarm.prdName.toPrdName()))
        .putExtra(Intent.EXTRA_TEXT, notes)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    try {
        context.startActivity(
            Intent.createChooser(intent, context.getString(R.string.share_with))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        callback(true)
    } catch (exception: ActivityNotFoundException) {
        callback(false)
    }
}

private fun n42FileName(alarm: AppAlarm) = "${alarm.prdName.toPrdName()}-${alarm.eventId}.n42"

/**
 * Reads a photo given as a content URI or a file path; an unreadable one is left out.
 */
private fun readPhoto(context: Context, path: String): Triple<String, String, ByteArray>? = try {
    val uri = Uri.parse(path)
    val bytes = if (uri.scheme == null) File(path).readBytes()
    else context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    val name = if (uri.scheme == null) File(path).name else "${uri.lastPathSegment}.jpg"
    bytes?.let { Triple(name, "image/jpeg", it) }
} catch (exception: Exception) {
    writeDebugLog("readPhoto $path: ${exception.message}")
    null
}
