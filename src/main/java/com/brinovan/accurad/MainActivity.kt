package com.brinovan.accurad

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.brinovan.accurad.raphael.shared.SimplePromptFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import com.brinovan.accurad.shared.NavigationControllerFragment

private const val ALL_PERMISSION_REQUEST_CODE = 12353

private const val BACKGROUND_LOCATION_CONFIRMATION_FRAGMENT_TAG =
    "background.location.confirmation.fragment.tag"

private const val PRD_SERVICE_STOP_DIALOG_FRAGMENT_TAG =
    "prd.service.stop.dialog.fragment.tag"

const val REQUEST_CODE_RAD_RESPONDER_DOSE_RATE_AUTH = 103

private const val PRESENTED_FRAGMENT_TAG = "presented.fragment.tag"

private const val BATCH_SETUP_CONFIRMATION_FRAGMENT_TAG =
    "batch.setup.confirmation.fragment.tag"

private const val ACTIVITY_RECOGNITION_REQUEST_CODE = 12354
@JvmField
internal var isMainActivityResumed = false

/**
 * Only takes effect when the receiver is MainActivity; for any other activity the value is
 * silently dropped.
 */
fun FragmentActivity.navigationControllerWhoseBackPressIsDisabled(value: NavigationControllerFragment?) {
    if (this !is MainActivity) return
    navigationControllerWhoseBackPressIsDisabled = value
}

fun isMainActivityResumed() = isMainActivityResumed

/**
 * Returns false for a null context or when no installed app handles the URI. Returns true once the
 * activity start has been requested.
 */
fun Context?.openAccuRadTrainingAppWith(page: String): Boolean {
    if (this == null) return false
    try {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(page)
        )
        // NEW_TASK lets the view intent start from a non-Activity Context, such as the application
        // context.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        startActivity(intent)
        return true
    } catch (e: ActivityNotFoundException) {
        return false
    }
}

private const val ACTION_SEND_TO_REACHBACK =
    "action.send.to.reachback"

private const val ACTION_SEND_TO_RADRESPONDER =
    "action.send.to.radresonder"

private const val ACTION_SEND_N42_BY_EMAIL =
    "action.send.n42.by.email"

private const val ACTION_SEND_SMS =
    "action.send.sms"

private const val REQUEST_CODE_UPDATE_APP_SETTINGS =
    102

/**
 * Returns null when the context or the fragment manager is null, or when no prompt could be shown.
 * The positive button only dismisses the dialog.
 */
fun Context?.showDefaultErrorMessagePrompt(
    supportFragmentManager: FragmentManager?,
    message: String
): SimplePromptFragment? {

    this ?: return null
    supportFragmentManager ?: return null

    return supportFragmentManager.showSimplePromptFragment()
        ?.title(getString(R.string.error))
        ?.subtitle(message)
        ?.positiveButton(getString(R.string.ok))
        ?.subtitleText(4)
        ?.onWillTriggerPositiveAction { dialog -> dialog.dismiss() }

}

/**
 * Deep-link pages passed to openAccuRadTrainingAppWith.
 */
const val ACCURAD_TRAINING_BATTERY_PAGE =
    "accuradtraining://battery_page"

const val ACCURAD_TRAINING_CALIBRATION_PAGE =
    "accuradtraining://calibration_page"

const val ACCURAD_TRAINING_MAIN_PAGE =
    "accuradtraining://main_page"

const val ACCURAD_TRAINING_CONNECTION_PAGE =
    "accuradtraining://connection_page"

private const val NOTIFICATION_ACCESS_CONFIRMATION_FRAGMENT_TAG =
    "notification.access.confirmation.fragment.tag"

/**
 * Opens the store listing for the training app. Only the first start is guarded, so an exception
 * from the web fallback reaches the caller.
 */
fun installAccuradTraining(context: Context) {
    try {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.accurad.accuradtraining")
            )
        )
    } catch (anf: android.content.ActivityNotFoundException) {
        // No store app available, fall back to the web listing
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.accurad.accuradtraining")
            )
        )
    }
}
