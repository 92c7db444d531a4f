/*
 * Robolectric tests that drive MainActivity through its launch, tab bar, deep links, permission
 * requests, back handling, custom toast, prompts and in-app banner. Each test gets its activity
 * from start, which records the controller in launched, so tearDown can run every launched
 * activity down and clear the selected PRD and the banner data, which outlive a single test. The
 * launch helper also idles the main looper for two seconds so the splash is gone before the test
 * acts. The fragments and prompt helpers walk the nested fragment managers, so a test can find a
 * prompt wherever the activity adds it.
 */
package com.brinovan.accurad

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.brinovan.accurad.models.clearSelectedPrd
import com.brinovan.accurad.models.setSelectedPrd
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raiden.shared.bluetoothAdapter
import com.brinovan.accurad.raphael.shared.SimplePromptFragment
import com.brinovan.accurad.raphael.splash.SplashFragment
import com.brinovan.accurad.services.PrdDataService
import com.brinovan.accurad.settings.DebugSettingsFragment
import com.brinovan.accurad.shared.InAppNotificationData
import com.brinovan.accurad.shared.InAppNotificationLink
import com.brinovan.accurad.shared.NavigationChildItem
import com.brinovan.accurad.shared.TabControllerFragment
import com.brinovan.accurad.shared.clearInAppNotificationData
import com.brinovan.accurad.shared.notifyHideInAppNotification
import com.brinovan.accurad.shared.notifyOnShowCustomToast
import com.brinovan.accurad.shared.notifyShowInAppNotification
import com.brinovan.accurad.shared.notifySyncPrdDateTime
import com.brinovan.accurad.shared.setInAppNotificationData
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A getter, so each use asks Robolectric for the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, ahead of any activity being built.
     */
    @Before fun setUp() = AndroidKeyStoreStandIn.install()

    /**
     * Every controller made by start is added here, including ones a test builds step by step, so
     * tearDown reaches all of them.
     */
    private val launched = mutableListOf<ActivityController<MainActivity>>()

    /** Ends each launched activity, so its receivers leave the process-wide broadcast manager. */
    @After fun tearDown() {
        launched.forEach { it.pause().stop().destroy() }
        // The selected PRD is stored against the application, so a PRD set by one test would
        // otherwise still be selected in the next.
        clearSelectedPrd(app)
        // The banner data sits in a shared holder; clearing it keeps one test's banner from
        // showing in another.
        clearInAppNotificationData()
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then; with the
     * default 0 only tasks already due run, which is enough after a click.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The app as the launcher starts it, past its splash. */
    private fun start(intent: Intent? = null) =
        Robolectric.buildActivity(MainActivity::class.java, intent).also { launched += it }

    /**
     * setup runs create, start, postCreate, resume and visible in order; the two seconds of idling
     * let the splash overlay go, as the first test checks.
     */
    private fun launch(intent: Intent? = null): MainActivity {
        val activity = start(intent).setup().get()
        idle(2000)
        return activity
    }

    private fun fragments(activity: FragmentActivity): List<Fragment> {
        // Depth first, each fragment is followed by its own children, so a page pushed inside a
        // tab controller appears right after that controller.
        fun all(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        return all(activity.supportFragmentManager.fragments)
    }

    /**
     * Takes the last added prompt in that order; last throws NoSuchElementException when no prompt
     * is added, which fails the test at once.
     */
    private fun prompt(activity: FragmentActivity) =
        fragments(activity).filterIsInstance<SimplePromptFragment>().last { it.isAdded }

    /**
     * Reads the text of a TextView found by id below this view.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun launchShowsTheSplashThenTheTabBarOnHomeAndStartsTheService() {
        // The lifecycle is driven by hand and visible() is left out, so nothing has idled yet and
        // the splash is still in the overlay.
        val controller = start().create().start().postCreate(null).resume()
        val activity = controller.get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.mainOverlay) is SplashFragment)
        // nextStartedService takes the oldest intent passed to startService, so this checks that
        // the first service started is PrdDataService.
        assertEquals(PrdDataService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        // Only after visible() and two seconds of idling is the overlay empty and page 0, home,
        // shown with its tab button selected.
        controller.visible()
        idle(2000)
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.mainOverlay))
        assertEquals(0, activity.findViewById<ViewPager>(R.id.tabControllerViewPager).currentItem)
        assertTrue(activity.findViewById<Button>(R.id.tabBarFragmentHomeButton).isSelected)
    }

    @Test
    fun tabsSwitchPagesAndTrainingAsksThenOpensTheTrainingApp() {
        val activity = launch()
        activity.findViewById<Button>(R.id.tabBarFragmentSettingsButton).performClick()
        idle()
        // Settings is page 4 of the pager.
        assertEquals(4, activity.findViewById<ViewPager>(R.id.tabControllerViewPager).currentItem)

        // The training button opens a confirmation prompt instead of changing the page.
        activity.findViewById<Button>(R.id.tabBarFragmentTrainingButton).performClick()
        idle()
        val prompt = prompt(activity).requireView()
        assertEquals(activity.getString(R.string.open_training_app_confirmation),
            prompt.text(com.brinovan.accurad.raphael.R.id.simplePromptSubtitleTextView))
        prompt.findViewById<Button>(com.brinovan.accurad.raphael.R.id.simplePromptPositiveButton).performClick()
        idle()
        // The positive button opens the training page's URI, and the pager stays on the settings
        // page behind the prompt.
        assertEquals(Uri.parse(ACCURAD_TRAINING_MAIN_PAGE), shadowOf(activity).nextStartedActivity.data)
        assertEquals(4, activity.findViewById<ViewPager>(R.id.tabControllerViewPager).currentItem)
    }

    @Test
    fun trainingAppMissingOpensTheStore() {
        val activity = launch()
        // With checkActivities on, startActivity throws ActivityNotFoundException for an intent
        // that nothing resolves, so the training link fails and only the store intent registered
        // below can start.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.accurad.accuradtraining")),
            android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { packageName = "store"; name = "Store" }
            })
        activity.findViewById<Button>(R.id.tabBarFragmentTrainingButton).performClick()
        idle()
        prompt(activity).requireView()
            .findViewById<Button>(com.brinovan.accurad.raphael.R.id.simplePromptPositiveButton).performClick()
        idle()
        // Only the scheme is checked, which shows that the store fallback was used.
        assertEquals("market", shadowOf(app).nextStartedActivity.data?.scheme)
    }

    @Test
    fun deepLinksOpenTheirTabs() {
        // A deep link given at launch opens its tab once the splash ends; events is page 1.
        val controller = start(Intent(Intent.ACTION_VIEW, Uri.parse("accuradapp://events_page"))).setup()
        idle(2000)
        val pager = controller.get().findViewById<ViewPager>(R.id.tabControllerViewPager)
        assertEquals(1, pager.currentItem)

        // The second link comes through onNewIntent between pause and resume, while the activity
        // is running, and moves the pager to settings, page 4.
        controller.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("accuradapp://settings_page"))).resume()
        idle()
        assertEquals(4, pager.currentItem)
    }

    @Test
    fun permissionsAreAskedAndABlockedOneOpensTheAppSettings() {
        val activity = launch()
        // Records the last requestPermissions call the activity made during launch.
        val request = shadowOf(activity).lastRequestedPermission
        // The request code has to match the one MainActivity uses, since the result below is sent
        // back with it.
        assertEquals(12353, request.requestCode)
        assertTrue(request.requestedPermissions.toList().containsAll(listOf(
            Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)))

        // -1 is PackageManager.PERMISSION_DENIED; the activity answers a denied permission by
        // starting its app-details settings screen for a result.
        activity.onRequestPermissionsResult(12353, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun aBlockedPermissionIsNotAskedAgainAndTheBluetoothSetupStillRuns() {
        // Built by hand so the same controller can later be paused and resumed.
        val controller = start().setup()
        idle(2000)
        val activity = controller.get()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(12353, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        // The Bluetooth setup does not need the blocked permission, so it still runs.
        assertNotNull(bluetoothAdapter())

        // Back from the settings screen the permissions are not asked again, which would lead
        // to the settings once more.
        controller.pause().resume()
        idle()
        // Identity and not equality: the same request object means no new requestPermissions call
        // happened on resume.
        assertTrue(request === shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun backAtATabRootWithAPrdSelectedAsksToStopTheService() {
        // With a PRD selected, back at the root of the home tab shows a prompt under this tag,
        // which the test finds by that tag.
        setSelectedPrd(app, PrdPeripheral("00:1A:2B:3C:4D:5E", "1A2B3C_PRD"))
        val activity = launch()
        activity.onBackPressed()
        idle()
        val prompt = activity.supportFragmentManager.findFragmentByTag("prd.service.stop.dialog.fragment.tag")!!
        assertEquals(activity.getString(R.string.stop_prd_service),
            prompt.requireView().text(com.brinovan.accurad.raphael.R.id.simplePromptSubtitleTextView))

        prompt.requireView().findViewById<Button>(com.brinovan.accurad.raphael.R.id.simplePromptPositiveButton).performClick()
        idle()
        // Confirming the prompt finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backAfterTheTrainingPromptGoesBackOnTheTabShown() {
        setSelectedPrd(app, PrdPeripheral("00:1A:2B:3C:4D:5E", "1A2B3C_PRD"))
        val activity = launch()
        // single asserts that exactly one tab controller exists; its nav controller is the home
        // tab's stack.
        val home = fragments(activity).filterIsInstance<TabControllerFragment>().single().getNavController()!!
        // Pushing a page makes the home tab no longer at its root.
        home.push(NavigationChildItem(Fragment(), "Page"))
        idle()
        activity.findViewById<Button>(R.id.tabBarFragmentTrainingButton).performClick()
        idle()
        // The negative button dismisses the training prompt without leaving the tab.
        prompt(activity).requireView().findViewById<Button>(com.brinovan.accurad.raphael.R.id.simplePromptNegativeButton).performClick()
        idle()
        activity.onBackPressed()
        idle()
        // Back then pops the pushed page, so no stop-service prompt appears and the home stack is
        // empty again.
        assertNull(activity.supportFragmentManager.findFragmentByTag("prd.service.stop.dialog.fragment.tag"))
        assertEquals(0, home.childFragmentManager.backStackEntryCount)
    }

    @Test
    fun customToastShowsItsTextAtTheBottomThenGoes() {
        val activity = launch()
        val layout = activity.findViewById<ConstraintLayout>(R.id.mainLayout)
        val added = mutableListOf<View>()
        // Records each view added directly to mainLayout, so the toast can be found without
        // knowing its id.
        layout.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View) { added += child }
            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })
        notifyOnShowCustomToast(activity, "NFC tag lost")
        idle()
        // single asserts that showing the toast added exactly one view, and that it is a TextView.
        val toast = added.single() as TextView
        assertEquals("NFC tag lost", toast.text.toString())
        // bottomToBottom set to PARENT_ID pins the toast to the bottom of the layout.
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID,
            (toast.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom)

        // After four seconds the toast has been taken out of the layout, so it has no parent.
        idle(4000)
        assertNull(toast.parent)
    }

    @Test
    fun dateTimeSyncIsAnnouncedAndOkayed() {
        val activity = launch()
        // The sync is announced by a broadcast that the activity answers with a prompt.
        notifySyncPrdDateTime(activity)
        idle()
        val prompt = prompt(activity)
        assertEquals(activity.getString(R.string.prd_auto_date_time_sync_message),
            prompt.requireView().text(com.brinovan.accurad.raphael.R.id.simplePromptSubtitleTextView))
        prompt.requireView().findViewById<Button>(com.brinovan.accurad.raphael.R.id.simplePromptPositiveButton).performClick()
        idle()
        // Confirming removes the prompt from its fragment manager.
        assertFalse(prompt.isAdded)
    }

    @Test
    fun warningBannerShowsAndItsLinkOpensTheTrainingPage() {
        val activity = launch()
        // The banner reads its content from the shared holder, so the data has to be set before
        // the show broadcast.
        setInAppNotificationData(InAppNotificationData("Low battery", "Charge the PRD",
            R.drawable.exclamation_solid_21_ffffff, R.color.white, R.color.bg_default_inapp_notification,
            InAppNotificationLink("More", ACCURAD_TRAINING_BATTERY_PAGE, R.color.white)))
        notifyShowInAppNotification(activity)
        idle()
        val banner = activity.findViewById<View>(R.id.notificationContent)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("Low battery", banner.text(R.id.inAppNotificationTitle))

        // The link asks first through a prompt, and only its positive button opens the link's
        // page.
        banner.findViewById<View>(R.id.inAppNotificationLinkText).performClick()
        idle()
        prompt(activity).requireView()
            .findViewById<Button>(com.brinovan.accurad.raphael.R.id.simplePromptPositiveButton).performClick()
        idle()
        assertEquals(Uri.parse(ACCURAD_TRAINING_BATTERY_PAGE), shadowOf(activity).nextStartedActivity.data)

        // Cleared before the hide broadcast, so the banner is hidden with no data left to show.
        clearInAppNotificationData()
        notifyHideInAppNotification(activity)
        idle()
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun hiddenActionOnTheSettingsTitleOpensTheDebugSettings() {
        val activity = launch()
        activity.findViewById<Button>(R.id.tabBarFragmentSettingsButton).performClick()
        idle()
        // The settings page's title cell; the long click is the only way into the debug screen
        // here.
        val title = activity.findViewById<TextView>(R.id.titleAndSubtitleSecondStyleCellTitleTextView)
        assertNotNull(title)
        title.performLongClick()
        // One second of idling lets the navigation to the debug settings finish.
        idle(1000)
        assertTrue(fragments(activity).any { it is DebugSettingsFragment })
    }
}
