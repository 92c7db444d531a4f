/*
 * Hosts the app's main screen. onCreate puts a splash fragment in the overlay container and a
 * content holder in the main container. onResume starts the PRD data service, handles any pending
 * deep link, registers every local-broadcast observer, starts NFC listening and runs the
 * permission flow; onPause undoes the observer, NFC and foreground steps. The observers answer
 * broadcasts from elsewhere in the app by presenting sliding overlays, prompts or toasts.
 * Top-level helpers open the training app and show error prompts. The snapshot methods build a
 * two-second background alarm from the connected PRD's current measurement and route it to one of
 * four sharing actions.
 */
package com.brinovan.accurad

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.database.entities.DoseRate
import com.brinovan.accurad.events.checkReachbackSettings
import com.brinovan.accurad.events.showReachbackContactSelection
import com.brinovan.accurad.home.getGradientMapPrematureDataGatherer
import com.brinovan.accurad.home.setShouldStopGradientMapPrematureDataGather
import com.brinovan.accurad.inappnotification.InAppNotificationFragment
import com.brinovan.accurad.models.getConnectedPrdInfo
import com.brinovan.accurad.models.getOrCreatePrd
import com.brinovan.accurad.models.getSelectedPrd
import com.brinovan.accurad.models.getSelectedPrdAddress
import com.brinovan.accurad.models.getSelectedPrdName
import com.brinovan.accurad.models.setDrawGradientMap
import com.brinovan.accurad.models.toAlarmCategory
import com.brinovan.accurad.prd.NfcPendingPrdContainerFragment
import com.brinovan.accurad.prd.alarmHistoryDoseRateText
import com.brinovan.accurad.prd.createNfcPendingPrdContainerFragment
import com.brinovan.accurad.prd.createPrdPeripheralsContainerFragment
import com.brinovan.accurad.prd.generateN42ReportForAlarmHistory
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchN42ReportHeaderData
import com.brinovan.accurad.raiden.bluetooth.coroutine.isCommunicationOpenedOnPrdPeripheral
import com.brinovan.accurad.raiden.bluetooth.toPrdName
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.convertDateToPrdDateTime
import com.brinovan.accurad.raiden.models.datatransferobject.nameText
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.raiden.nfc.hasPendingPrdFromNfc
import com.brinovan.accurad.raiden.nfc.nfcTagConnectionLostObserver
import com.brinovan.accurad.raiden.nfc.startListeningOnNfc
import com.brinovan.accurad.raiden.nfc.stopListeningOnNfc
import com.brinovan.accurad.raiden.shared.initializeRaiden
import com.brinovan.accurad.raiden.shared.notifyOnWillOpenNfcPendingPrdScreen
import com.brinovan.accurad.raiden.shared.setForeground
import com.brinovan.accurad.raiden.shared.willOpenNfcPendingPrdScreenObserver
import com.brinovan.accurad.raphael.models.onWillConnectPrdObserver
import com.brinovan.accurad.raphael.settings.AppDataAlertSize
import com.brinovan.accurad.raphael.settings.settingsFragmentHiddenActionDoneObserver
import com.brinovan.accurad.raphael.shared.PromptFragment
import com.brinovan.accurad.raphael.shared.SimplePromptFragment
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.initializeRaphaelLogger
import com.brinovan.accurad.raphael.shared.showBgLocationPromptFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import com.brinovan.accurad.raphael.splash.SplashFragment
import com.brinovan.accurad.raphael.splash.splashFragmentAnimationEndObserver
import com.brinovan.accurad.richie.radresponder.handleAuthResponse
import com.brinovan.accurad.richie.radresponder.requestToken
import com.brinovan.accurad.richie.shared.initializeRichie
import com.brinovan.accurad.services.getCurrentDoseRateGroupIndex
import com.brinovan.accurad.services.getLastLocation
import com.brinovan.accurad.services.isPhoneIdle
import com.brinovan.accurad.services.radresponder.loadRadResponderEvents
import com.brinovan.accurad.services.setGraphDataMinTimestamp
import com.brinovan.accurad.services.setPrdServiceAutoStartEnabled
import com.brinovan.accurad.services.startPrdDataService
import com.brinovan.accurad.services.stopPrdDataService
import com.brinovan.accurad.settings.PinRequesterContainerFragment
import com.brinovan.accurad.settings.getPreferredAppDataAlertSize
import com.brinovan.accurad.shared.ContentHolderFragment
import com.brinovan.accurad.shared.DebugUtil
import com.brinovan.accurad.shared.NavigationControllerFragment
import com.brinovan.accurad.shared.TabControllerFragment
import com.brinovan.accurad.shared.PHOTO_SELECTOR_CAPTURE_IMAGE_REQUEST_CODE
import com.brinovan.accurad.shared.activityRecognitionPermissionsGranted
import com.brinovan.accurad.shared.backgroundLocationGranted
import com.brinovan.accurad.shared.customToastObserver
import com.brinovan.accurad.shared.getInAppNotificationData
import com.brinovan.accurad.shared.getUiScope
import com.brinovan.accurad.shared.initMainAppLogger
import com.brinovan.accurad.shared.notifyOnShowCustomToast
import com.brinovan.accurad.shared.notifyOnTabIndexSelection
import com.brinovan.accurad.shared.notifyOnUpdateSendSnapshotButton
import com.brinovan.accurad.shared.notifyRequestLocationUpdatesStart
import com.brinovan.accurad.shared.onDoneWithBatchSetupObserver
import com.brinovan.accurad.shared.onReceiveHideInAppNotification
import com.brinovan.accurad.shared.onReceiveShowInAppNotification
import com.brinovan.accurad.shared.onWillSendSnapshotObserver
import com.brinovan.accurad.shared.onWillShareToRadResponderObserver
import com.brinovan.accurad.shared.onWillShowPinRequesterObserver
import com.brinovan.accurad.shared.onWillShowPrdBatchSetupSettingsObserver
import com.brinovan.accurad.shared.primaryPermissionsGranted
import com.brinovan.accurad.shared.sendSms
import com.brinovan.accurad.shared.setIndexOfPageToDisplay
import com.brinovan.accurad.shared.syncPrdDateTimeObserver
import com.brinovan.accurad.shared.writeDebugLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.launch

/**
 * Used for the primary permission request and also for the background-location request, so both
 * answers arrive in the same branch of onRequestPermissionsResult.
 */
private const val ALL_PERMISSION_REQUEST_CODE = 12353

private const val BACKGROUND_LOCATION_CONFIRMATION_FRAGMENT_TAG =
    "background.location.confirmation.fragment.tag"

private const val PRD_SERVICE_STOP_DIALOG_FRAGMENT_TAG =
    "prd.service.stop.dialog.fragment.tag"

/**
 * onActivityResult matches this code and, on RESULT_OK, passes the returned data to
 * handleAuthResponse.
 */
const val REQUEST_CODE_RAD_RESPONDER_DOSE_RATE_AUTH = 103

private const val PRESENTED_FRAGMENT_TAG = "presented.fragment.tag"

private const val BATCH_SETUP_CONFIRMATION_FRAGMENT_TAG =
    "batch.setup.confirmation.fragment.tag"

private const val ACTIVITY_RECOGNITION_REQUEST_CODE = 12354
@JvmField
internal var isMainActivityResumed = false

/**
 * Does nothing unless the receiver is MainActivity. The stored controller gets enableBackPress on
 * the next handled back press and is then cleared.
 */
fun FragmentActivity.navigationControllerWhoseBackPressIsDisabled(value: NavigationControllerFragment?) {
    if (this !is MainActivity) return
    navigationControllerWhoseBackPressIsDisabled = value
}

fun isMainActivityResumed() = isMainActivityResumed

/**
 * Returns false for a null context or when no activity can handle the URI. Returns true once
 * startActivity returns. NEW_TASK lets the call work from a non-activity context.
 */
fun Context?.openAccuRadTrainingAppWith(page: String): Boolean {
    if (this == null) return false
    try {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(page)
        )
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
 * Returns null when either the context or the fragment manager is null; otherwise it returns the
 * end of the prompt chain, which is null if any step returns null. The OK button only dismisses
 * the prompt.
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
 * Tries the store-app URI first and falls back to the web listing only on
 * ActivityNotFoundException. If that second start also fails, the exception is not caught here.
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


/**
 * Every observer pair is created in onResume and released in onPause. Overlay fragments go through
 * present, dismissPresentedFragment and dismiss, and onBackPressed decides whether a back press
 * navigates or asks to stop the PRD service.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Each observer field holds the receiver and filter returned by its factory. registerObservers
     * replaces them with fresh pairs on every resume, and unregisterObservers reads the same
     * fields, so the receiver it removes is the one that was registered.
     */
    private var onWillConnectPrdObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var onWillOpenNfcPendingPrdScreenObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var customToastObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var nfcTagConnectionLostObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var settingsFragmentHiddenActionDoneObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var splashFragmentAnimationEndObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    /**
     * Becomes true only when the splash animation-end broadcast arrives. Until then
     * showReconnectingPrd returns immediately.
     */
    private var splashFragmentShown: Boolean = false
    private var contentFragment: ContentHolderFragment? = null
    /**
     * Keeps the background-location prompt from being stacked on repeated resumes. Either button
     * resets it.
     */
    private var backgroundLocationDialogShown: Boolean = false
    private var notificationAccessDialogShown: Boolean = false
    /**
     * Limits the primary permission request to once per activity instance. Without it, the pause
     * and resume around the system permission dialog would request again.
     */
    private var primaryPermissionsRequested: Boolean = false
    /**
     * While true, the NFC pending-PRD broadcast is ignored. The done-with-batch-setup observer
     * sets it back to false.
     */
    internal var isDeployingForBatchSetup: Boolean = false
    private var onWillShowPrdBatchSetupSettingsObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var onDoneWithBatchSetupObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var onWillShowPinRequesterObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var onReceiveShowInAppNotification: Pair<BroadcastReceiver, IntentFilter>? = null
    private var onReceiveHideInAppNotification: Pair<BroadcastReceiver, IntentFilter>? = null
    private var onWillSendSnapshotObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var onWillShareToRadResponderObserver: Pair<BroadcastReceiver, IntentFilter>? = null
    private var syncPrdDateTimeObserver: Pair<BroadcastReceiver, IntentFilter>? = null

    /**
     * Set by dismissPresentedFragment so that its synthetic back press skips the stop-service
     * check in onBackPressed. It is cleared after the press is handled.
     */
    private var didDismissPresented: Boolean = false
    internal var navigationControllerWhoseBackPressIsDisabled: NavigationControllerFragment? = null
    /**
     * Assigned in onCreate after setContentView. toggleInAppNotification reads it, so that method
     * must not run before onCreate.
     */
    private lateinit var notificationContent: FrameLayout

    private lateinit var debugUtil: DebugUtil

    /**
     * The secure-window flag is applied before super.onCreate and before any content is set, and
     * only when the debug setting reads exactly true. A missing setting or a null instance leaves
     * screenshots allowed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        debugUtil = DebugUtil.getInstance(applicationContext)
        if (debugUtil?.getBoolSetting("DebugUtil.Preferences.Enable.Secure.Ui") == true) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE)
        }

        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // will not use it.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        notificationContent = findViewById(R.id.notificationContent)

        initMainAppLogger(debugUtil)
        initializeRaphaelLogger(debugUtil)
        initializeRichie(this, debugUtil)

        // Called only for its effect; the returned PRD is not kept.
        getSelectedPrd(applicationContext)

        // The splash and any later presented fragment share the overlay container. Because present
        // uses replace, the first presented fragment displaces the splash.
        supportFragmentManager.beginTransaction().replace(
            R.id.mainOverlay, SplashFragment.newInstance())
            .commit()

        contentFragment = ContentHolderFragment.newInstance()
        contentFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.mainContent, it).commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // Auto start is enabled before the service is started, on every resume.
        setPrdServiceAutoStartEnabled(this, true)
        startPrdDataService(applicationContext)

        this.intent?.data?.let {
            if (it.isHierarchical) {
                intent.dataString?.let { uri ->
                    this.intent?.data = null
                    handleDeepLinkingWith(uri)
                }
            }
        }

        // Observers must be live before showReconnectingPrd and toggleInAppNotification run,
        // because those can trigger broadcasts the observers handle.
        registerObservers()
        startListeningOnNfc(this)

        setForeground(true)
        showReconnectingPrd()

        toggleInAppNotification()
        // May return early while permissions are pending. Setup then continues in
        // onRequestPermissionsResult.
        permissionsProcess()
        isMainActivityResumed = true

        setDrawGradientMap(true)
    }

    override fun onPause() {
        // Cleared first so a snapshot broadcast arriving during teardown is ignored.
        isMainActivityResumed = false
        // The batch-setup prompt is dismissed because its positive action depends on observers
        // that are about to be unregistered.
        dismissBatchSetupConfirmation()
        super.onPause()
        unregisterObservers()
        stopListeningOnNfc(this)
        setForeground(false)
    }

    override fun onStop() {
        super.onStop()
        writeDebugLog("onStop")
        // The data service keeps running after the activity stops only while a PRD address is
        // selected. A null or blank address stops it.
        getSelectedPrdAddress().let {
            if (it.isNullOrBlank()) {
                stopPrdDataService(this)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        writeDebugLog("onDestroy")
        setDrawGradientMap(false)
        // Sets the graph's minimum timestamp to the moment of destruction.
        setGraphDataMinTimestamp(this , System.currentTimeMillis())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every non-OK result is ignored, including the return from the app settings screen, which
        // has no branch of its own.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            // RadResponder authorization
            REQUEST_CODE_RAD_RESPONDER_DOSE_RATE_AUTH -> {
                handleAuthResponse(data) {
                    loadRadResponderEvents(this)
                }
            }
            // Photo selector
            PHOTO_SELECTOR_CAPTURE_IMAGE_REQUEST_CODE -> {
                // This uses the context's sendBroadcast, not LocalBroadcastManager, so only
                // receivers registered with the context get it.
                sendBroadcast(Intent("photo.selector.finished.capturing.image.action"))
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // onResume reads this.intent for deep links, so the new intent has to be stored here or a
        // link delivered to the running activity would be missed.
        setIntent(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Primary permissions
            ALL_PERMISSION_REQUEST_CODE -> {
                // A denial of contacts, camera or storage with no rationale left to show means the
                // user blocked the request for good, so the app settings screen is opened instead.
                // The Raiden setup below still runs. Location and Bluetooth denials do not reach
                // this check.
                for ((index, permission) in permissions.withIndex()) {
                    if ((permission == Manifest.permission.READ_CONTACTS ||
                                permission == Manifest.permission.CAMERA ||
                                permission == Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        grantResults[index] == PackageManager.PERMISSION_DENIED &&
                        !shouldShowRequestPermissionRationale(permission)) {
                        showAppSettings()
                        break
                    }
                }

                // This runs even when some permissions were denied or blocked. Location updates
                // start only while the phone is idle.
                if (isPhoneIdle()) {
                    notifyRequestLocationUpdatesStart(this)
                }
                // Runs on every answer to this request code, including the answer to the
                // background-location request. Raiden setup does not depend on what was granted.
                initializeRaiden(applicationContext, debugUtil)
            }
            // Activity recognition permissions
            ACTIVITY_RECOGNITION_REQUEST_CODE -> {
                if (isPhoneIdle()) {
                    notifyRequestLocationUpdatesStart(this)
                }

                initializeRaiden(applicationContext, debugUtil)
            }
        }
    }

    /**
     * Replaces whatever is in the overlay container and adds the change to the back stack, so a
     * back press pops it with the slide-down animation. Returns this so calls can be chained.
     */
    fun present(fragment: Fragment): MainActivity {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_up, R.anim.slide_down,
                R.anim.slide_up, R.anim.slide_down)
            .replace(R.id.mainOverlay, fragment, "presented.fragment.tag")
            .addToBackStack(null)
            .commit()

        return this
    }

    /**
     * Dismisses by dispatching a back key down and up rather than popping the back stack directly.
     * The press goes through onBackPressed, where didDismissPresented skips the stop-service
     * prompt.
     */
    fun dismissPresentedFragment(): MainActivity {
        didDismissPresented = true
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))

        return this
    }

    /**
     * Removes the fragment without touching the back stack; with animated = false it disappears at
     * once. Always returns true.
     */
    fun dismiss(fragment: Fragment, animated: Boolean = true): Boolean {
        supportFragmentManager.beginTransaction()
            .apply {
                if (animated) {
                    setCustomAnimations(R.anim.slide_to_left, R.anim.slide_to_right,
                        R.anim.slide_to_left, R.anim.slide_to_right)
                }
            }
            .remove(fragment)
            .commit()

        return true
    }

    /**
     * If the tab controller's navigation has back press disabled and a PRD address is set, back
     * opens the stop-service prompt instead of navigating. Back presses sent by
     * dismissPresentedFragment skip this check.
     */
    override fun onBackPressed() {
        if (!didDismissPresented) {
            val tabControllerFragment = contentFragment?.childFragmentManager
                ?.findFragmentById(R.id.tabControllerFragment) as? TabControllerFragment
            tabControllerFragment?.getNavController()?.let {
                if (!it.isBackPressEnabled() && getSelectedPrdAddress()?.isNotBlank() == true) {
                    showPrdServiceStopDialog()
                    return
                }
            }
        }

        super.onBackPressed()

        didDismissPresented = false

        // Whatever the back press did, a controller recorded with
        // navigationControllerWhoseBackPressIsDisabled gets its back press restored once and is
        // then cleared.
        navigationControllerWhoseBackPressIsDisabled?.enableBackPress()
        navigationControllerWhoseBackPressIsDisabled = null
    }

    internal fun presentedFragment(): Fragment? =
        supportFragmentManager.findFragmentByTag("presented.fragment.tag")

    /**
     * Builds a fresh receiver for each observer on every call, then registers all non-null pairs
     * with LocalBroadcastManager. The receivers capture this activity, so they must be removed in
     * onPause.
     */
    private fun registerObservers(): MainActivity {
        // A request to connect a PRD presents the peripherals list as an overlay.
        onWillConnectPrdObserver = onWillConnectPrdObserver {
            present(createPrdPeripheralsContainerFragment()
                .onWillDismiss(PrdPeripheralsFragmentCallback(this)))
        }
        // The checks run in order. Batch-setup deployment blocks the screen, and so does having no
        // pending NFC PRD. If the NFC pending screen is already presented, it just restarts
        // connecting instead of stacking a second copy. Any other overlay is dismissed before the
        // new one is presented.
        onWillOpenNfcPendingPrdScreenObserver = willOpenNfcPendingPrdScreenObserver {
            if (isDeployingForBatchSetup) return@willOpenNfcPendingPrdScreenObserver

            if (!hasPendingPrdFromNfc()) return@willOpenNfcPendingPrdScreenObserver

            presentedFragment().let { fragment ->
                if (fragment is NfcPendingPrdContainerFragment) {
                    fragment.nfcPendingPrdFragment()?.startConnecting()
                    return@willOpenNfcPendingPrdScreenObserver
                } else if (fragment != null) {
                    dismissPresentedFragment()
                }
            }

            present(createNfcPendingPrdContainerFragment()
                .onWillDismiss(DismissNfcPendingAndShowAlert(this)))
        }
        // Each broadcast builds its own toast view in the main layout, 32 dp from each side and 16
        // dp from the bottom. Toasts arriving together are separate views at the same position.
        customToastObserver = customToastObserver { text ->
            val mainLayout = findViewById<ConstraintLayout>(R.id.mainLayout)
            val textView = TextView(this).apply {
                id = View.generateViewId()
                setText(text)
                setTextColor(Color.WHITE)
                typeface = ResourcesCompat.getFont(this@MainActivity, R.font.semibold)
                setPadding(8.dpToPx(), 8.dpToPx(), 8.dpToPx(), 8.dpToPx())
                setBackgroundResource(R.drawable.custom_toast_background)
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            mainLayout.addView(textView)

            ConstraintSet().apply {
                connect(textView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 32.dpToPx())
                connect(textView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 32.dpToPx())
                connect(textView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 16.dpToPx())
                constrainHeight(textView.id, ViewGroup.LayoutParams.WRAP_CONTENT)
                constrainWidth(textView.id, ConstraintSet.MATCH_CONSTRAINT)
                applyTo(mainLayout)
            }

            // The alpha is set to zero before the set starts so the view does not flash fully
            // opaque before the fade-in.
            textView.alpha = 0f
            val fadeInAnimation = ObjectAnimator.ofFloat(textView, View.ALPHA, 0f, 1f)
                .setDuration(750)
            val fadeOutAnimation = ObjectAnimator.ofFloat(textView, View.ALPHA, 1f, 0f)
                .setDuration(750)
            // In the sequential set the delay counts from the end of the fade-in: fade in over
            // 0–750 ms, hold until 2750 ms, fade out until 3500 ms. The view is then removed, and
            // it is also removed on cancel.
            fadeOutAnimation.startDelay = 2000L
            AnimatorSet().apply {
                val targetView = textView
                val parentLayout = mainLayout
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(p0: Animator) {}
                    override fun onAnimationEnd(p0: Animator) {
                        parentLayout.removeView(targetView)
                    }
                    override fun onAnimationCancel(p0: Animator) {
                        parentLayout.removeView(targetView)
                    }
                    override fun onAnimationStart(p0: Animator) {}
                })
                playSequentially(fadeInAnimation, fadeOutAnimation)
            }.start()
        }
        nfcTagConnectionLostObserver = nfcTagConnectionLostObserver {
            notifyOnShowCustomToast(this, getString(R.string.nfc_tag_connection_lost_message))
        }
        settingsFragmentHiddenActionDoneObserver = settingsFragmentHiddenActionDoneObserver(NoOpCallback)
        // The splash end only raises the flag and retries showReconnectingPrd. The call in
        // onResume returned early until this broadcast arrived.
        splashFragmentAnimationEndObserver = splashFragmentAnimationEndObserver {
            splashFragmentShown = true
            showReconnectingPrd()
        }
        onWillShowPrdBatchSetupSettingsObserver = onWillShowPrdBatchSetupSettingsObserver {
            // The prompt is tagged so onPause can find and dismiss it.
            showSimplePromptFragment(supportFragmentManager,
                "batch.setup.confirmation.fragment.tag")
                ?.title(getString(R.string.confirmation))
                ?.subtitle(getString(R.string.batch_setup_confirmation_message))
                ?.positiveButton(getString(R.string.yes))
                ?.negativeButton(getString(R.string.no))
                ?.subtitleText(4)
                ?.onWillTriggerNegativeAction(DismissPromptAction)
                ?.onWillTriggerPositiveAction(BatchSetupPromptHandler(this))
        }
        // Any result clears the deployment flag. Only success restarts the data service and sends
        // the NFC pending-screen broadcast, which the observer above now accepts because the flag
        // is false.
        onDoneWithBatchSetupObserver = onDoneWithBatchSetupObserver { success ->
            isDeployingForBatchSetup = false

            if (success) {
                startPrdDataService(this)
                notifyOnWillOpenNfcPendingPrdScreen(applicationContext)
            }
        }
        // A PIN requester already on screen is kept and the request is dropped. Any other overlay
        // is dismissed before the new requester is presented with the request id.
        onWillShowPinRequesterObserver = onWillShowPinRequesterObserver { requestId ->
            presentedFragment().let { fragment ->
                if (fragment is PinRequesterContainerFragment) return@onWillShowPinRequesterObserver
                else if (fragment != null) dismissPresentedFragment()
            }

            present(PinRequesterContainerFragment()
                .requestId(requestId)
                .onWillDismiss(PinRequesterWillDismiss(this)))
        }
        // The show and hide broadcasts both call the same toggle, which decides from the current
        // notification data.
        onReceiveShowInAppNotification = onReceiveShowInAppNotification {
            toggleInAppNotification()
        }
        onReceiveHideInAppNotification = onReceiveHideInAppNotification {
            toggleInAppNotification()
        }
        // Ignored unless the activity is resumed and the PRD link is open. With no known location
        // it shows an error; otherwise it saves the background alarm and hands the result to the
        // multiple-selector prompt.
        onWillSendSnapshotObserver = onWillSendSnapshotObserver { saveAndSendAlarm ->
            if (!isMainActivityResumed) return@onWillSendSnapshotObserver
            if (!isCommunicationOpenedOnPrdPeripheral()) return@onWillSendSnapshotObserver

            val lastLocation = getLastLocation(applicationContext)
            if (lastLocation == null) {
                showSimplePromptFragment(supportFragmentManager)
                    ?.title(getString(R.string.error))
                    ?.subtitle(getString(R.string.location_not_yet_determined))
                    ?.positiveButton(getString(R.string.ok))
                    ?.subtitleText(4)
                    ?.onWillTriggerPositiveAction(ErrorPromptDismissCallback)
                return@onWillSendSnapshotObserver
            }

            saveBackgroundAlarm(lastLocation, ShowMultipleSelectorPrompt(this, saveAndSendAlarm))
        }
        onWillShareToRadResponderObserver = onWillShareToRadResponderObserver { alarmId ->
            val toggleLoading = LoadingViewToggleNotifier(this, alarmId)
            // The alarm id arrives as a string. Anything that is not an integer, such as an empty
            // string, is reported through the error handler before any database lookup.
            val alarmIdInt = alarmId.toIntOrNull()
            val alarmIdErrorCallback = LoadingErrorMessageHandler(toggleLoading, this)
            if (alarmIdInt == null) {
                alarmIdErrorCallback(getString(R.string.alarm_id_is_not_valid))
                return@onWillShareToRadResponderObserver
            }

            AccuradDb.getInstance(this)?.getAppAlarmWithId(alarmIdInt,
                SendAlarmToRadResponder(alarmIdErrorCallback, this, toggleLoading))
        }
        syncPrdDateTimeObserver = syncPrdDateTimeObserver {
            showSimplePromptFragment(supportFragmentManager)
                ?.subtitle(getString(R.string.prd_auto_date_time_sync_message))
                ?.positiveButton(getString(R.string.ok))
                ?.subtitleText(4)
                ?.onWillTriggerPositiveAction(DismissPromptAndSyncDateTime(this))
        }

        // This list and the one in unregisterObservers must name the same fields, although their
        // order can differ. A field missing here is never registered; a field missing there stays
        // registered after pause. Null pairs are skipped.
        listOf(onWillConnectPrdObserver, onWillOpenNfcPendingPrdScreenObserver,
            customToastObserver, nfcTagConnectionLostObserver,
            settingsFragmentHiddenActionDoneObserver, splashFragmentAnimationEndObserver,
            onWillShowPrdBatchSetupSettingsObserver, onDoneWithBatchSetupObserver, onReceiveShowInAppNotification,
            onReceiveHideInAppNotification, onWillShowPinRequesterObserver, onWillSendSnapshotObserver,
            onWillShareToRadResponderObserver, syncPrdDateTimeObserver)
            .filterNotNull()
            .forEach {
                LocalBroadcastManager.getInstance(this)
                    .registerReceiver(it.first, it.second)
            }

        return this
    }

    private fun unregisterObservers(): MainActivity {
        listOf(onWillConnectPrdObserver, onWillOpenNfcPendingPrdScreenObserver,
            customToastObserver, nfcTagConnectionLostObserver,
            settingsFragmentHiddenActionDoneObserver, splashFragmentAnimationEndObserver,
            onWillShowPrdBatchSetupSettingsObserver, onDoneWithBatchSetupObserver, onWillShowPinRequesterObserver,
            onReceiveShowInAppNotification, onReceiveHideInAppNotification, onWillSendSnapshotObserver,
            onWillShareToRadResponderObserver, syncPrdDateTimeObserver)
            .filterNotNull()
            .forEach {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(it.first)
            }

        return this
    }

    private fun handleDeepLinkingWith(dataString: String): MainActivity {
        presentedFragment()?.let {
            dismiss(it, false)
        }

        val intent = when (dataString) {
            "accuradapp://home_page" -> 0
            "accuradapp://events_page" -> 1
            "accuradapp://prd_page" -> 2
            "accuradapp://settings_page" -> 4
            getString(R.string.rad_responder_authorization_redirect_uri) -> null
            else -> null
        }

        intent?.let {
            // When notifyOnTabIndexSelection reports false, the index is stored with
            // setIndexOfPageToDisplay instead.
            if (!notifyOnTabIndexSelection(this, it)) {
                setIndexOfPageToDisplay(it)
            }
        }

        return this
    }

    private fun permissionsProcess() {
        // When primary permissions are missing, they are requested once per activity instance and
        // this returns. The 12353 branch of onRequestPermissionsResult continues the setup once the
        // user answers.
        if (!checkPrimaryPermissions()) return

        // From Android Q, Raiden setup also waits for background location. If it is missing, the
        // prompt is shown, and its answer returns through the primary permission branch, which
        // runs the setup. Earlier versions have no separate background permission, so setup goes
        // ahead directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (backgroundLocationGranted(this)) {
                if (isPhoneIdle()) {
                    notifyRequestLocationUpdatesStart(this)
                }
                initializeRaiden(applicationContext, debugUtil)
            } else {
                requestBackgroundLocation()
            }

            return
        }

        if (isPhoneIdle()) {
            notifyRequestLocationUpdatesStart(this)
        }

        initializeRaiden(applicationContext, debugUtil)
    }

    /**
     * Returns true only when the primary permissions are already granted. Otherwise it sends at
     * most one request per activity instance and returns false.
     */
    private fun checkPrimaryPermissions(): Boolean {
        val granted = primaryPermissionsGranted(this)
        writeDebugLog("checkPrimaryPermissions=${granted}")
        if (granted) {
            return true
        }
        if (primaryPermissionsRequested) return false
        primaryPermissionsRequested = true

        // The array depends on the API level: 7 base entries; below Q, write storage is added (8
        // in total); from S, the two runtime Bluetooth permissions are added (9 in total). On API
        // 29 and 30 the array stays at 7.
        val permissions = arrayOf(
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN)
            .let { array ->
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    array + Manifest.permission.WRITE_EXTERNAL_STORAGE
                } else {
                    array
                }
            }
            .let { array ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    array + arrayOf(
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT)
                } else {
                    array
                }
            }

        requestPermissions(permissions, ALL_PERMISSION_REQUEST_CODE)

        return false
    }

    /**
     * Requests two activity-recognition permission strings under their own request code and
     * returns true only if they are already granted.
     */
    private fun checkActivityRecognitionPermission(): Boolean {
        if (activityRecognitionPermissionsGranted(this)) {
            return true
        }

        requestPermissions(arrayOf(
            Manifest.permission.ACTIVITY_RECOGNITION,
            "com.google.android.gms.permission.ACTIVITY_RECOGNITION"),
            ACTIVITY_RECOGNITION_REQUEST_CODE)

        return false
    }

    /**
     * Broadcasts the request to open the NFC pending screen only when all of these hold: the
     * splash has ended, a PRD address is selected, that PRD is not streaming, and NFC holds a
     * pending PRD.
     */
    private fun showReconnectingPrd() {
        if (!splashFragmentShown) return

        val prdAddress = getSelectedPrdAddress() ?: return
        val prd = getOrCreatePrd(applicationContext, prdAddress)
        if (prd.isStreaming) return

        if (hasPendingPrdFromNfc()) {
            notifyOnWillOpenNfcPendingPrdScreen(applicationContext)
        }
    }

    private fun showAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", packageName, null))

        // Opens this app's details page in system settings. The result code has no branch in
        // onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_UPDATE_APP_SETTINGS)
    }

    /**
     * The safe cast yields null when no prompt with that tag exists, so calling this with nothing
     * shown does nothing.
     */
    private fun dismissBatchSetupConfirmation() {
        (supportFragmentManager.findFragmentByTag("batch.setup.confirmation.fragment.tag")
                as? PromptFragment)
            ?.dismiss()
    }

    private fun requestNotificationAccess() {
        // The flag stops a second prompt from being stacked. Either button clears it.
        if (notificationAccessDialogShown) return
        notificationAccessDialogShown = true

        showSimplePromptFragment(supportFragmentManager,
            "notification.access.confirmation.fragment.tag")
            ?.title(getString(R.string.confirmation))
            ?.subtitle(getString(R.string.allow_notification_access))
            ?.positiveButton(getString(R.string.yes))
            ?.negativeButton(getString(R.string.no))
            ?.subtitleText(4)
            ?.onWillTriggerNegativeAction { fragment ->
                fragment.dismiss()
                notificationAccessDialogShown = false
            }
            ?.onWillTriggerPositiveAction { fragment ->
                fragment.dismiss()
                notificationAccessDialogShown = false

                // Opens the system screen for notification listeners as a new task.
                val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
    }

    private fun requestBackgroundLocation() {
        // The flag stops a second prompt from being stacked on repeated resumes. Either button
        // clears it, so a skipped prompt comes back on the next resume while the permission is
        // still missing.
        if (backgroundLocationDialogShown) return
        backgroundLocationDialogShown = true

        showBgLocationPromptFragment(supportFragmentManager,
            "background.location.confirmation.fragment.tag")
            ?.title(getString(R.string.background_permission_title))
            ?.subtitle(getString(R.string.background_permission_description))
            ?.positiveButton(getString(R.string.background_permission_proceed))
            ?.negativeButton(getString(R.string.background_permission_skip))
            ?.subtitleText(4)
            ?.onWillTriggerNegativeAction { fragment ->
                fragment.dismiss()
                backgroundLocationDialogShown = false
            }
            ?.onWillTriggerPositiveAction { fragment ->
                fragment.dismiss()
                backgroundLocationDialogShown = false

                // Uses the primary request code, so the answer reaches the branch that starts
                // location updates and initializes Raiden.
                this.requestPermissions(arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN), ALL_PERMISSION_REQUEST_CODE)
            }
    }

    private fun toggleInAppNotification() {
        val inAppNotificationFragmentTag = "InAppNotificationFragment"
        // An existing fragment with the tag is reused; otherwise a new one is created.
        val inAppNotificationFragment: Fragment = supportFragmentManager
            .findFragmentByTag(inAppNotificationFragmentTag) ?: InAppNotificationFragment()

        // With no notification data, the fragment is removed and its container hidden. Otherwise
        // the container is shown and the fragment replaced into it under the tag, so the next call
        // finds the same fragment.
        if (getInAppNotificationData() == null) {
            supportFragmentManager.beginTransaction()
                .remove(inAppNotificationFragment)
                .commit()
            notificationContent.visibility = View.GONE
            return
        }

        notificationContent.visibility = View.VISIBLE

        supportFragmentManager.beginTransaction()
            .replace(R.id.notificationContent, inAppNotificationFragment, inAppNotificationFragmentTag)
            .commit()
    }

    /**
     * Both buttons close the activity. "No" stops the gradient-map premature data gathering and
     * clears what it gathered, but leaves the data service running. "Yes" stops the data service.
     * Both also reset notificationAccessDialogShown.
     */
    private fun showPrdServiceStopDialog() {
        showSimplePromptFragment(supportFragmentManager,
            "prd.service.stop.dialog.fragment.tag")
            ?.title(getString(R.string.confirmation))
            ?.subtitle(getString(R.string.stop_prd_service))
            ?.positiveButton(getString(R.string.yes))
            ?.negativeButton(getString(R.string.no))
            ?.subtitleText(4)
            ?.onWillTriggerNegativeAction { fragment ->
                fragment.dismiss()
                setShouldStopGradientMapPrematureDataGather(true)
                (getGradientMapPrematureDataGatherer())?.data?.clear()
                notificationAccessDialogShown = false
                finish()
            }
            ?.onWillTriggerPositiveAction { fragment ->
                fragment.dismiss()
                notificationAccessDialogShown = false
                stopPrdDataService(this)
                finish()
            }
    }

    /**
     * Builds a two-second background snapshot from the connected PRD's merged measurement and the
     * given location, then stores it with insertAppAlarm. The resulting SaveBackgroundAlarmAction
     * receives the dose-rate aggregation, the completion and the result. If there is no database
     * instance, it returns without calling completion.
     */
    private fun saveBackgroundAlarm(
        location: Location,
        completion: (SaveBackgroundAlarmResult) -> Unit,
    ) {
        val appContext = this
        val db = AccuradDb.getInstance(appContext) ?: return
        val connectedPrdInfoCopy = getConnectedPrdInfo().copy()

        // A missing address or name becomes an empty string in the stored alarm and the result.
        val selectedPrdAddress = getSelectedPrdAddress() ?: ""
        val selectedPrdName = getSelectedPrdName() ?: ""
        val selectedPrdSerialNumber = connectedPrdInfoCopy.about.device.serialNumberText()

        // startDate is formatted from a new Date taken after periodStart, so it can differ from it
        // by a few milliseconds.
        val df = SimpleDateFormat("M/d/yyyy HH:mm:ss")
        val calendarStart: Calendar = Calendar.getInstance()
        val periodStart = calendarStart.time
        // The window is exactly two seconds. For example, a start at 10:00:00 gives an end at
        // 10:00:02. The min and max below keep start before end.
        calendarStart.add(Calendar.SECOND, 2)
        val periodEnd = calendarStart.time
        val timezoneIndex = connectedPrdInfoCopy.hmiParams.dateTime.timezone

        val startDate = df.format(Date())
        val envMergedMeasurement = connectedPrdInfoCopy
            .sedPrd15KevMergedMeasurementBattery
            .mergedMeasurement
        val envDoseRateValue = envMergedMeasurement
            .meas
            .doseRate
        val energyDepositedHp007 = connectedPrdInfoCopy
            .sedPrd15KevMergedMeasurementBattery
            .sedPrd15Kev
            .measurement
            .dose
            .value
        val localizedEnvDoseRateString = alarmHistoryDoseRateText(
            envDoseRateValue.toFloat(),
            connectedPrdInfoCopy.hmiParams.display.unit,
            appContext)
        // Any merged-measurement origin other than 2 gives event type 1; origin 2 gives type 2.
        // The type is later mapped by toAlarmCategory.
        val eventType = if (envMergedMeasurement.origin() != 2) 1 else 2
        val countRate = envMergedMeasurement.meas.countRate
        val bkgDoseRate = envMergedMeasurement.bkg.doseRate
        val bkgCountRate = envMergedMeasurement.bkg.countRate
        val latitude = location.latitude
        val longitude = location.longitude
        // Location.convert with FORMAT_DEGREES returns decimal degrees as a string, for example
        // 48.85837.
        val dms_coordinate_latitude = Location.convert(latitude, Location.FORMAT_DEGREES)
        val dms_coordinate_longitude = Location.convert(longitude, Location.FORMAT_DEGREES)
        // The alarm id is the current epoch time in whole seconds, so 1700000000123 ms gives
        // 1700000000. Two snapshots taken within the same second get the same id.
        val alarmIdInt = (Calendar.getInstance().time.time / 1000).toInt()
        val startTimestamp = minOf(periodStart.time, periodEnd.time)
        val endTimestamp = maxOf(periodStart.time, periodEnd.time)
        // This text is the shareable content. Its duration line is always two seconds, to match
        // the window, and the same single dose-rate reading fills the min, mean and max lines.
        val alarmName = appContext.getString(R.string.accurad_prd) + " " +
                "${selectedPrdSerialNumber.toPrdName()}\u0020:\n" +
                "#${alarmIdInt}\u0020-\u0020${getString(R.string.background)}\n" +
                "${getString(R.string.n42_start)}\u0020:\u0020${startDate}\n" +
                "${getString(R.string.n42_duration)}\u0020:\u0020" +
                "2\u0020s\n" +
                "${getString(R.string.n42_min_dose_rate)}\u0020:\u0020$localizedEnvDoseRateString\n" +
                "${getString(R.string.n42_mean_dose_rate)}\u0020:\u0020$localizedEnvDoseRateString\n" +
                "${getString(R.string.n42_max_dose_rate)}\u0020:\u0020$localizedEnvDoseRateString\n" +
                "${getString(R.string.latitude)}\u0020:\u0020$dms_coordinate_latitude\n" +
                "${getString(R.string.longitude)}\u0020:\u0020$dms_coordinate_longitude\n" +
                "https://www.google.com/maps/place/$latitude,$longitude\n" +
                "${getString(R.string.notes)} :\u0020${getString(R.string.snapshot)}\n"

        // The begin and end times use the PRD's timezone index. The one reading is used as the
        // min, max and mean dose rate, and the PRD's Hp0.07 dose is used as the integrated dose.
        val event = EventDescriptionLite(
            id = alarmIdInt,
            begin = convertDateToPrdDateTime(
                periodStart, timezoneIndex.toByte()),
            end = convertDateToPrdDateTime(
                periodEnd, timezoneIndex.toByte()),
            type = eventType,
            timeZoneIndex = timezoneIndex,
            min_DoseRate_uSv_h = envDoseRateValue,
            max_DoseRate_uSv_h = envDoseRateValue,
            mean_DoseRate_uSv_h = envDoseRateValue,
            integrated_Dose_uSv = energyDepositedHp007)
        // The stored alarm is always marked as coming from the app, with a SIEVERT unit. Its group
        // id is the event id as a string, and its duration, flags and timezone are copied from the
        // event.
        val appAlarm = AppAlarm(
            prdAddress = selectedPrdAddress,
            eventId = event.id,
            groupId = event.id.toString(),
            prdName = selectedPrdName,
            isFromApp = true,
            category = event.type.toAlarmCategory().toString(),
            doseValue = envDoseRateValue,
            unit = DoseMeasureUnit.SIEVERT.toString(),
            timestamp = startTimestamp,
            timestampEnd = endTimestamp,
            latitude = latitude,
            longitude = longitude,
            operationalDuration_s = event.operationalDuration_s,
            min_DoseRate_uSv_h = event.min_DoseRate_uSv_h,
            max_DoseRate_uSv_h = event.max_DoseRate_uSv_h,
            mean_DoseRate_uSv_h = event.mean_DoseRate_uSv_h,
            integrated_Dose_uSv = event.integrated_Dose_uSv,
            flags = event.flags,
            timeZoneIndex = event.timeZoneIndex,
            prdModel = connectedPrdInfoCopy.about.device.nameText())
        // The aggregation uses the current dose-rate group index, for example index 5 gives group
        // id dr_5. It stores both the measured and background dose and count rates for the same
        // two-second window.
        val aggregation = DoseRate(
            prdAddress = selectedPrdAddress,
            eventId = event.id,
            groupId = "dr_${getCurrentDoseRateGroupIndex(applicationContext)}",
            doseValue_uSv_h = envDoseRateValue,
            countRate = countRate,
            bkgDoseValue_uSv_h = bkgDoseRate,
            bkgCountRate = bkgCountRate,
            timestampStart = startTimestamp,
            timestampEnd = endTimestamp,
            latitude = latitude,
            longitude = longitude)
        val result = SaveBackgroundAlarmResult(
            event,
            alarmName,
            latitude,
            longitude,
            selectedPrdName,
            selectedPrdSerialNumber,
            periodStart,
            envDoseRateValue)
        db.insertAppAlarm(appAlarm, SaveBackgroundAlarmAction(db, aggregation, completion, result))
    }

    /**
     * Always returns true at once. The work continues through requestToken and a callback chain,
     * and failures reach onErrorEncountered plus an error prompt on the UI scope.
     */
    internal fun sendToRadResponder(
        data: RadResponderDataToBeShared,
        onErrorEncountered: () -> Unit,
        onSuccessfullyFetchActiveEvents: () -> Unit,
        onWillSendFieldSurveys: () -> Unit,
        onFinished: () -> Unit,
        successfulText: String = "",
        failureText: String = "",
    ): Boolean {
        val callback = SendToRadResponderErrorCallback(onErrorEncountered, this)
        requestToken(SendToRadResponderEquipmentCallback(callback, this, data,
            onSuccessfullyFetchActiveEvents, onWillSendFieldSurveys, failureText, onFinished,
            successfulText))

        return true
    }

    internal fun handleSendSnapshotAction(
        id: String?,
        result: SaveBackgroundAlarmResult,
    ): Boolean {
        // A null id returns true without doing anything. An unknown id falls through to the empty
        // else branch.
        id ?: return true

        when (id) {
            "action.send.to.radresonder" -> {
                val gettingActiveEvent = getString(R.string.getting_active_events)
                // The send button is disabled and shows the loading text before the token request
                // starts. Token errors are shown on the UI scope.
                notifyOnUpdateSendSnapshotButton(this, false, gettingActiveEvent, true)
                val callback: (String) -> Unit = { message ->
                    getUiScope().launch {
                        handleSendSnapshotError(this@MainActivity, message)
                    }
                }
                requestToken(SnapshotEquipmentCallback(callback, this, result))
            }
            "action.send.to.reachback" -> checkReachbackSettings(
                applicationContext, supportFragmentManager) {
                showReachbackContactSelection(this, supportFragmentManager,
                    ContactSelectedCallback(result, this))
            }
            "action.send.sms" -> sendSms(this, listOf(), result.shareableContent)
            "action.send.n42.by.email" -> {
                val n42ReportFailed: () -> Unit = {
                    showSimplePromptFragment(supportFragmentManager)
                        ?.title(getString(R.string.error))
                        ?.subtitle(getString(R.string.cannot_generate_n42_report))
                        ?.positiveButton(getString(R.string.ok))
                        ?.subtitleText(4)
                        ?.onWillTriggerPositiveAction(SnapshotPromptDismissCallback)
                }
                // A null header means the report cannot be built, so the failure prompt is shown
                // on the UI scope. Otherwise a report is generated for a copy of this single event
                // and passed to SendSnapshotUriHandler, which receives the same failure action.
                fetchN42ReportHeaderData { reportData ->
                    if (reportData == null) {
                        getUiScope().launch {
                            n42ReportFailed()
                        }
                        return@fetchN42ReportHeaderData
                    }

                    generateN42ReportForAlarmHistory(this, reportData,
                        listOf(result.event.copy())) { report ->
                        SendSnapshotUriHandler(n42ReportFailed, this, result)(report)
                    }
                }
            }
            else -> {}
        }

        return true
    }

    internal fun tryToShowAppDataAlert() {
        val appContext = this
        // NONE returns before any database work. The other settings map to 64f, 128f or 256f; for
        // example, MB_128 alerts only once the file is larger than 128 MB.
        val alertThreshold = when (getPreferredAppDataAlertSize(appContext)) {
            AppDataAlertSize.NONE -> return
            AppDataAlertSize.MB_64 -> 64f
            AppDataAlertSize.MB_128 -> 128f
            AppDataAlertSize.MB_256 -> 256f
        }
        val db = AccuradDb.getInstance(appContext) ?: return

        // The check, including the vacuum, runs inside the database's own scope.
        db.scope().launch {
            AppDataAlertCheck(db, appContext, alertThreshold).check()
        }
    }
}
