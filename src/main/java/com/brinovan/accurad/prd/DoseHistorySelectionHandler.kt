/*
 * Turns the option picked in an export prompt into an N42 or CSV report of the dose history. It
 * reads the dose log list and the report header from the fragment's user info, keeps only the
 * DoseLogData entries and sorts them with DoseLogIdComparator. If either piece is missing it shows
 * an error prompt. Otherwise it puts the export button into a busy state with a spinning drawable
 * and starts the chosen generator. The generator's URI result goes through UriForwarderOne or
 * UriForwarderTwo into a DoseHistoryExportFinished, which gets the handler, animator, button,
 * error message and header.
 */
package com.brinovan.accurad.prd

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.net.Uri
import android.os.Handler
import android.widget.Button
import androidx.core.content.ContextCompat
import com.brinovan.accurad.R
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raphael.prd.DoseHistoryFragment
import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptFragment
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment

// handler for n42 & csv exports
internal class DoseHistorySelectionHandler(
    private val target: DoseHistoryFragment,
    private val exportButton: Button
): (MultipleSelectorPromptFragment) -> Unit {

    /**
     * Only the first selected id is used, and a null id means nothing was chosen, so control goes
     * straight to prompt.dismiss().
     */
    override fun invoke(prompt: MultipleSelectorPromptFragment) {
        // Created on the calling thread's looper and handed to DoseHistoryExportFinished as
        // uiHandler.
        val handler = Handler()
        val selectedID = prompt.selectedIds().firstOrNull()
        when (selectedID) {
            null -> { /* Nothing */ }
            else -> {
                val doseHistoryFragment = target
                val exportButton = exportButton
                // Without a context the method returns here, before prompt.dismiss() is reached.
                val context = doseHistoryFragment.context ?: return
                val listOfDoseLogData =
                    doseHistoryFragment.userInfoValueFor("dose.history.user.info.list.of.dose.log.data") as? List<*>
                val n42ReportHeaderData =
                    doseHistoryFragment.userInfoValueFor("dose.history.user.info.header.data") as? N42ReportHeaderData
                // Entries that are not DoseLogData are dropped, so the result is null only when
                // the user-info value was absent or not a List; an empty list still counts as
                // present.
                val enumeratedListOfDoseLogData = listOfDoseLogData
                    ?.mapNotNull { it as? DoseLogData }
                    ?.sortedWith(DoseLogIdComparator())
                // The error text matches the chosen format and any other id yields an empty
                // string; the same text serves as the error prompt subtitle and as
                // DoseHistoryExportFinished's errorMessage.
                val message = when (selectedID) {
                    "action.save.and.share.n42" -> {
                        context.getString(R.string.cannot_generate_n42_report)
                    }
                    "action.save.and.share.csv" -> {
                        context.getString(R.string.cannot_generate_csv_report)
                    }
                    else -> {
                        ""
                    }
                }

                when {
                    // If the doses or the header are missing, an error prompt is shown instead of
                    // exporting.
                    enumeratedListOfDoseLogData == null || n42ReportHeaderData == null -> {
                        doseHistoryFragment.childFragmentManager.showSimplePromptFragment()?.apply {
                            val title = context.getString(R.string.error)
                            val previousActionTitle = context.getString(R.string.ok)
                            title(title)
                                .subtitle(message)
                                .positiveButton(previousActionTitle)
                                .subtitleText(4)
                                .onWillTriggerPositiveAction(DismissSimplePromptOnOk)
                        }
                        // Returning here skips the prompt.dismiss() call at the end of the method.
                        return
                    }
                    else -> {
                        // The button is disabled and its label cleared, so during generation it
                        // shows only the progress drawable and cannot start a second export.
                        exportButton.also { button ->
                            button.isEnabled = false
                            button.setText("")

                            val progressDrawable = ContextCompat.getDrawable(
                                context,
                                R.drawable.custom_indeterminate_progress_1
                            )?.apply {
                                // setCompoundDrawables draws a drawable using bounds already set
                                // on it, so the 16dp square bounds must be applied before it is
                                // attached.
                                setBounds(0, 0, 16.dpToPx(), 16.dpToPx())
                            }
                            button.setCompoundDrawables(null, null, progressDrawable, null)

                            // The level sweeps the full Drawable range 0..10000 once per second
                            // and repeats forever; the animator is passed on as anim.
                            val animator =
                                ObjectAnimator.ofInt(progressDrawable, "level", 0, 10000)
                            animator.duration = 1000
                            animator.repeatCount = ValueAnimator.INFINITE
                            animator.start()

                            val onFinishedGenerating: (Uri?) -> Unit = DoseHistoryExportFinished(
                                uiHandler = handler,
                                target = doseHistoryFragment,
                                anim = animator,
                                exportButton = button,
                                errorMessage = message,
                                header = n42ReportHeaderData
                            )
                            // Both formats receive the same header, sorted doses and finish
                            // callback; they differ only in the forwarder wrapper and the
                            // generator called.
                            if (selectedID == "action.save.and.share.n42") {
                                val callback = UriForwarderOne(
                                    onFinishedGenerating = onFinishedGenerating
                                )
                                generateN42ReportForDoseHistory(
                                    context,
                                    header = n42ReportHeaderData,
                                    doses = enumeratedListOfDoseLogData,
                                    completion = callback
                                )
                            } else if (selectedID == "action.save.and.share.csv") {
                                val callback = UriForwarderTwo(
                                    onFinishedGenerating = onFinishedGenerating
                                )
                                generateCsvReportForDoseHistory(
                                    context,
                                    header = n42ReportHeaderData,
                                    doses = enumeratedListOfDoseLogData,
                                    completion = callback
                                )
                            }
                        }
                    }
                }
            }
        }
        // Reached after the export has started, after the empty-selection branch, or after the
        // error prompt has returned early.
        prompt.dismiss()
    }

}
