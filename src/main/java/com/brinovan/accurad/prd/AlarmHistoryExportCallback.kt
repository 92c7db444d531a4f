/*
 * Finishes an alarm-history export once alarm locations are known. It is invoked with an optional
 * id-to-coordinate map and asks generateN42ReportForAlarmHistory for a report file. Through
 * uiHandler it then stops the progress animation and re-enables the export button. If no file came
 * back it shows an error prompt; otherwise it records the file URI and opens an email with the
 * file attached.
 */
package com.brinovan.accurad.prd

import android.animation.ObjectAnimator
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.widget.Button
import com.brinovan.accurad.R
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raphael.prd.AlarmHistoryFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment

/**
 * Holds everything the export needs as one function value; its function type matches the
 * completion that AlarmLocationCollector takes.
 */
internal class AlarmHistoryExportCallback(
    private val actionContext: Context,
    private val header: N42ReportHeaderData,
    private val events: List<EventDescriptionLite>,
    private val fromCache: Boolean,
    private val uiHandler: Handler,
    private val target: AlarmHistoryFragment,
    private val shouldGenerateBodyText: Boolean,
    private val anim: ObjectAnimator,
    private val exportButton: Button
) : (Map<Int, Pair<Float, Float>>?) -> Unit {
    override fun invoke(locationData: Map<Int, Pair<Float, Float>>?) {
        generateN42ReportForAlarmHistory(actionContext, header, events, fromCache) { uri: Uri? ->
            if (uri == null) {
                // A null URI means the report could not be generated, so the button gets its
                // export label back before the error prompt appears.
                uiHandler.post {
                    anim.end()
                    // anim.end() comes first so the animation stops even when the fragment has no
                    // context and the rest of this run is skipped.
                    val context = target.context ?: return@post
                    target.isInteractive(true)
                    exportButton.setCompoundDrawables(null, null, null, null)
                    exportButton.isEnabled = true
                    exportButton.text = context.getString(R.string.export)

                    // The prompt is set up only if showSimplePromptFragment returns one, and its
                    // OK button just dismisses it.
                    showSimplePromptFragment(target.childFragmentManager)
                        ?.let { dialog ->
                            dialog
                                .title(context.getString(R.string.error))
                                .subtitle(context.getString(R.string.cannot_generate_n42_report))
                                .positiveButton(context.getString(R.string.ok))
                                .subtitleText(4)
                                .onWillTriggerPositiveAction(DismissPromptAction)
                        }
                }
            } else {
                // Without a context no body text can be built. The animation is ended and only
                // this report callback returns, leaving the button and fragment as they were.
                val context = target.context ?: run {
                    uiHandler.post { anim.end() }
                    return@generateN42ReportForAlarmHistory
                }
                val emailBody =
                    if (shouldGenerateBodyText)
                        // A null location map, which AlarmLocationCollector sends for an empty
                        // alarm list, becomes an empty map here.
                        generateN42EmailBodyText(header, events, locationData ?: emptyMap(), context)
                    else ""

                uiHandler.post {
                    anim.end()
                    // The context is read again inside the post because the fragment may have lost
                    // it since the earlier read.
                    val ctx = target.context ?: return@post
                    target.isInteractive(true)
                    exportButton.setCompoundDrawables(null, null, null, null)
                    exportButton.isEnabled = true
                    exportButton.text = ctx.getString(R.string.export)
                    // The URI is added to the fragment in the same posted run, before the email is
                    // shown.
                    target.addN42Uri(uri)
                    val subject =
                        ctx.getString(
                            R.string.format_alarm_history_export_subject,
                            header.serialNumber
                        )

                    // The subject carries the header serial number, and the new report is the only
                    // attachment.
                    showEmailSender(subject, emailBody, arrayOf(uri), context = ctx)
                }
            }
        }
    }
}
