/*
 * Handles the choice made in the N42 export selector of the alarm history screen. It reads the
 * events and report header that the fragment stores as user info. It keeps either every event or
 * only the one whose id is held in the shared Ref cell. It then disables the export button behind
 * a spinning progress drawable and asks locationDataFor for location data, handing the results to
 * AlarmHistoryExportCallback. If the data is missing, it shows an error prompt instead.
 */
package com.brinovan.accurad.prd

import android.animation.ObjectAnimator
import android.os.Handler
import android.widget.Button
import androidx.core.content.ContextCompat
import com.brinovan.accurad.R
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raphael.prd.AlarmHistoryFragment
import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptFragment
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import kotlin.jvm.internal.Ref

@Suppress("SpellCheckingInspection")
internal class AlarmHistoryExportSelected(
    private val target: AlarmHistoryFragment,
    private val exportButton: Button,
    private val idOfEventToBeExported: Ref.ObjectRef<Int?>
): (MultipleSelectorPromptFragment) -> Unit {

    /**
     * When nothing is selected, the selector is simply dismissed.
     */
    override operator fun invoke(promptFragment: MultipleSelectorPromptFragment) {
        val uiHandler = Handler()
        val firstItem = promptFragment.selectedIds().firstOrNull()
        if(firstItem != null) {
            val target = target
            val exportButton = exportButton
            val idOfEventToBeExported = idOfEventToBeExported
            // Only these two action ids are accepted. Any other id returns from invoke before the
            // selector is dismissed, and so does a missing context below.
            val sendByEmail = when(firstItem) {
                "action.send.n42.by.email" -> true
                "action.save.and.share.n42" -> false
                else -> null
            } ?: return
            val saveAndShare = when(firstItem) {
                "action.send.n42.by.email" -> true
                "action.save.and.share.n42" -> false
                else -> null
            } ?: return
            val context = target.context ?: return
            val events = target.userInfoValue("alarm.history.user.info.events") as? List<*>
            val header = target.userInfoValue("alarm.history.user.info.header.data") as? N42ReportHeaderData
            // A null id in the cell keeps every event. Otherwise only matching ids are kept: with
            // 7 in the cell, only events with id 7 remain. An empty result still proceeds, since
            // only a null list or a null header triggers the error.
            val selectedEvents = events?.filterIsInstance<EventDescriptionLite>()?.filter { lite -> idOfEventToBeExported.element == null || lite.id == idOfEventToBeExported.element }
            if(selectedEvents == null || header == null) {
                val errorPrompt = target.childFragmentManager.showSimplePromptFragment()
                if(errorPrompt != null) {
                    errorPrompt
                       .title(context.getString(R.string.error))
                       .subtitle(context.getString(R.string.cannot_generate_n42_report))
                       .positiveButton(context.getString(R.string.ok))
                       .subtitleText(4)
                       .onWillTriggerPositiveAction(DismissSimplePrompt)
                }
                // The selector stays open when the report cannot be generated
                return
            } else {
                val anim = exportButton.run {
                    isEnabled = false
                    text = ""
                    // setCompoundDrawables draws with the drawable's own bounds, so the bounds
                    // must be set here or nothing would show.
                    ContextCompat.getDrawable(context, R.drawable.custom_indeterminate_progress_1)?.apply {
                        setBounds(0, 0, 16.dpToPx(), 16.dpToPx())
                    }.also { drawable -> this.setCompoundDrawables(null, null, drawable, null) }.let { drawable ->
                        ObjectAnimator.ofInt(drawable, "level", 0, 10000).apply {
                            duration = 1000
                            repeatCount = -1
                        }.also { it.start() }
                    }
                }
                target.isInteractive(false)
                val eventIds = selectedEvents.map{ it.id }
                // The export continues asynchronously. The callback receives the animator and the
                // button, which are the only references here that can stop the spinner and restore
                // the button.
                locationDataFor(eventIds, context, AlarmHistoryExportCallback(
                    context, header, selectedEvents, sendByEmail, uiHandler, target, saveAndShare, anim, exportButton
                ))
            }
        }
        // Reached after an export has started or when nothing was selected. The early returns
        // above skip it.
        promptFragment.dismiss()
    }
}
