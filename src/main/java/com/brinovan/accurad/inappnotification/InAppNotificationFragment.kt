/*
 * Shows an in-app notification banner filled from getInAppNotificationData. Views are bound once
 * in onViewCreated and refilled on every onResume, so binding must happen first. Tapping the
 * content or link text runs onClickLink, which re-reads the data and asks for confirmation before
 * calling openTrainingApp.
 */
package com.brinovan.accurad.inappnotification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import com.brinovan.accurad.shared.getInAppNotificationData
import com.brinovan.accurad.shared.openTrainingApp

class InAppNotificationFragment : Fragment() {

    private lateinit var inAppNotificationBg: ConstraintLayout
    private lateinit var inAppNotificationIcon: ImageView
    private lateinit var inAppNotificationTitle: TextView
    private lateinit var inAppNotificationContent: TextView
    private lateinit var inAppNotificationLinkText: TextView

    companion object {
        const val TAG = "InAppNotificationFragment"
    }

    /**
     * Inflated with a null parent and no attach, so the container's layout params are not applied
     * to the root view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_inapp_notification, null, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inAppNotificationBg = view.findViewById(R.id.inAppNotificationBg)
        inAppNotificationIcon = view.findViewById(R.id.inAppNotificationIcon)
        inAppNotificationTitle = view.findViewById(R.id.inAppNotificationTitle)
        inAppNotificationContent = view.findViewById(R.id.inAppNotificationContent)
        inAppNotificationLinkText = view.findViewById(R.id.inAppNotificationLinkText)
        // The content listener stays active even with no link; onClickLink then returns early.
        inAppNotificationContent.setOnClickListener { onClickLink() }
        inAppNotificationLinkText.setOnClickListener { onClickLink() }
    }

    override fun onResume() {
        super.onResume()
        val context = context ?: return
        // Data is fetched on each resume, so the banner shows the latest notification; without a
        // context or data the views keep earlier values.
        val data = getInAppNotificationData() ?: return
        inAppNotificationIcon.setImageResource(data.iconResource)
        inAppNotificationBg.setBackgroundColor(ContextCompat.getColor(context, data.bgColorResource))
        inAppNotificationTitle.text = data.title
        inAppNotificationTitle.setTextColor(ContextCompat.getColor(context, data.textColorResource))

        // content text also acts as a link to show the confirmation dialog
        inAppNotificationContent.text = data.content
        inAppNotificationContent.setTextColor(ContextCompat.getColor(context, data.textColorResource))
        // Hiding first clears a link left visible by an earlier resume; it reappears only if the
        // current data has a link.
        inAppNotificationLinkText.visibility = View.GONE
        data.link?.let {
            inAppNotificationLinkText.text = String.format(getString(R.string.format_inapp_notification_link_text), it.title)
            inAppNotificationLinkText.visibility = View.VISIBLE
        }
    }

    private fun onClickLink() {
        val context = this.context ?: return
        val data = getInAppNotificationData() ?: return
        val link = data.link ?: return
        // Data is read at click time, not cached from onResume; a missing link or empty link data
        // shows no prompt.
        if (link.data.isEmpty()) return

        showSimplePromptFragment(childFragmentManager)?.run {
            // Outside taps cannot dismiss the prompt, so only its two buttons close it.
            dialog?.setCanceledOnTouchOutside(false)
            title(context.getString(R.string.confirmation))
                .subtitle(context.getString(R.string.open_training_app_confirmation))
                .negativeButton(context.getString(R.string.no))
                .positiveButton(context.getString(R.string.yes))
                .subtitleText(4)
                .onWillTriggerNegativeAction {
                    it.dismiss()
                }
                .onWillTriggerPositiveAction {
                    openTrainingApp(context, link.data)
                    it.dismiss()
                }
        }
    }
}
