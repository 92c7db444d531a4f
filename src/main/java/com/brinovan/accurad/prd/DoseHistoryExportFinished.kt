/*
 * Receives the URI of a generated dose history report, where null means failure, and posts all
 * view work to the given handler. Both paths stop the progress animator and restore the export
 * button. On success, the URI is recorded on the fragment and an e-mail is opened with it
 * attached. On failure, errorMessage is shown in a prompt.
 */
package com.brinovan.accurad.prd

import android.animation.ObjectAnimator
import android.net.Uri
import android.os.Handler
import android.widget.Button
import com.brinovan.accurad.R
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raphael.prd.DoseHistoryFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment

/**
 * Restores the export button once the dose history report has been generated,
 * then shows the e-mail sender for the report or an error prompt.
 */
internal class DoseHistoryExportFinished(
    private val uiHandler: Handler,
    private val target: DoseHistoryFragment,
    private val anim: ObjectAnimator,
    private val exportButton: Button,
    private val errorMessage: String,
    private val header: N42ReportHeaderData
): (Uri?) -> Unit {

    override operator fun invoke(uri: Uri?) {
        if(uri != null) {
            // If the fragment has no context on success, only the animation is ended, so the button
            // is left as it is.
            if(target.context == null) {
                uiHandler.post { anim.end() }
                return
            }
            uiHandler.post {
                anim.end()
                // The context is read again inside the posted block because the fragment may have
                // lost it by the time the block runs. If it has, the button stays disabled.
                val context = target.context ?: return@post
                exportButton.apply {
                    this.setCompoundDrawables(null, null, null, null)
                    isEnabled = true
                    text = context.getString(R.string.export)
                }
                // The URI is recorded before the e-mail sender opens. The subject carries the
                // header's serial number, and the body is empty.
                target.addExportedFileUri(uri)
                val subject = context.getString(R.string.dose_history_export_email_subject, header.serialNumber)
                showEmailSender(subject, "", arrayOf(uri), context = context)
            }
        } else {
            uiHandler.post {
                anim.end()
                val context = target.context ?: return@post
                exportButton.apply {
                    this.setCompoundDrawables(null, null, null, null)
                    isEnabled = true
                    text = context.getString(R.string.export)
                }
                // If this returns null, no prompt is shown, but the button has been restored
                // either way.
                val exportingPrompt = target.childFragmentManager.showSimplePromptFragment()
                if(exportingPrompt != null) {
                    exportingPrompt
                        .title(context.getString(R.string.error))
                        .subtitle(errorMessage)
                        .positiveButton(context.getString(R.string.ok))
                        .subtitleText(4)
                        .onWillTriggerPositiveAction(DismissSimplePromptOnOk)
                }
            }
        }
    }
}
