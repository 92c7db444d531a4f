/*
 * Shows a settings list in a RecyclerView whose rows depend on whether a PRD connection is
 * present, plus a "no PRD connected" label laid over the top of the screen. The host configures
 * the fragment through chained setters that store values and callbacks. The lifecycle methods then
 * use them: the first onResume after each view creation builds the rows, and onDestroyView hands
 * the connectivity receiver back for cleanup. A tap on a detail row reaches the adapter built by
 * mainSettingsAdapter, which reports the row's string id, and the fragment maps that id to one of
 * its onWillShow callbacks. A long press on any title/subtitle row sends a local broadcast;
 * settingsFragmentHiddenActionDoneObserver builds a receiver and filter that match it.
 */
package com.brinovan.accurad.raphael.settings

import android.content.BroadcastReceiver
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.DetailIndicatingDisplayItem
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.LoadingFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.spannableString
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.MainSettingsClock
import com.brinovan.accurad.raphael.models.MainSettingsDisplayItem
import com.brinovan.accurad.raphael.models.MainSettingsUnit
import com.brinovan.accurad.raphael.models.TitledRunningSwitchDisplayItem
import com.brinovan.accurad.raphael.models.bind
import com.brinovan.accurad.raphael.shared.DetailIndicatingItemViewHolder
import com.brinovan.accurad.raphael.shared.HorizontalStripItemViewHolder
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.LoadingFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TitleAndSubtitleSecondStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.TitledRunningSwitchItemViewHolder
import com.brinovan.accurad.raphael.shared.VerticalSpacingItemViewHolder
import com.brinovan.accurad.raphael.shared.bind
import com.brinovan.accurad.raphael.shared.hideKeyboardFrom
import com.brinovan.accurad.raphael.shared.TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.HORIZONTAL_STRIP_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.VERTICAL_SPACING_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.INPUT_FIRST_STYLE_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.DETAIL_INDICATING_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.LOADING_FIRST_STYLE_ITEM_VIEW_TYPE

/**
 * All configuration is done through setters that return this, so calls can be chained. Callbacks
 * must be set before the lifecycle event that reads them; onCreatedView, for example, is read in
 * onViewCreated.
 */
class MainSettingsFragment: CollectionFragment() {

    /**
     * newInstance takes no arguments; everything is configured afterwards through the chained
     * setters.
     */
    companion object {
        @JvmStatic
        fun newInstance() = MainSettingsFragment()
    }
    /**
     * Assigned in onViewCreated. Setters that touch the list check isAdapterInitialized first, so
     * they are safe to call before the view exists and only store their value.
     */
    private lateinit var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>
    /**
     * Built in code rather than inflated, and added to the root ConstraintLayout in onViewCreated;
     * configurePrdConnectivityView toggles it.
     */
    private lateinit var prdConnectivityView: TextView

    /**
     * Kept so that each rebuild of the app rows re-reads the latest version passed to version(),
     * even if it was set before the adapter existed.
     */
    private var versionText: String = ""
    /**
     * Invoked at the start of onViewCreated, before the label and adapter are created in that
     * call.
     */
    private var onCreatedView: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onResume: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onPause: ((fragment: MainSettingsFragment) -> Unit)? = null

    /**
     * Called from every onResume while prdConnectivityObserver is null. The fragment only stores a
     * receiver that is passed to prdConnectivity; it never creates or registers one itself.
     */
    private var onNeededPrdConnectivityObserver: ((fragment: MainSettingsFragment) -> Unit)? = null
    /**
     * Receives this fragment and a list holding the connectivity receiver, if one was set, when
     * the view is destroyed. The kept observers list is not included.
     */
    private var onWillCleanUpObservers: ((Pair<MainSettingsFragment, List<BroadcastReceiver>>) -> Unit)? = null

    /**
     * Each onWillShow callback is fired by the id switch in onViewCreated when the row with the
     * matching id is tapped; an unset callback makes the tap do nothing.
     */
    private var onWillShowTermsAndConditions: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onWillShowPrivacyPolicy: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onWillShowAlarms: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onWillShowIndicators: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onWillShowDisplay: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onWillShowAbout: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onWillShowBluetooth: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onWillShowBattery: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onWillShowDateTime: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onWillShowCustomMessages: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onWillShowBatchSetup: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onWillShowSupervision: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onWillShowReachback: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onWillShowManageAppData: ((fragment: MainSettingsFragment) -> Unit)? = null

    /**
     * Filled by keepObserver and emptied only by removeAllKeptObservers; nothing in the lifecycle
     * methods reads or clears it.
     */
    private val observers = mutableListOf<BroadcastReceiver>()
    /**
     * Stored by prdConnectivity and reset to null in onDestroyView, so each new view asks the host
     * again through onNeededPrdConnectivityObserver.
     */
    private var prdConnectivityObserver: BroadcastReceiver? = null

    /**
     * Starts false, so unless the host says otherwise, the first build shows only the app rows and
     * the label is visible.
     */
    private var hasPRDConnection = false
    /**
     * Gates the full rebuild in onResume; cleared there and set again in onDestroyView.
     */
    private var shouldUpdateAdapterItems = true
    private fun isAdapterInitialized() = ::adapter.isInitialized

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The label and adapter are created only after this call, so anything the callback needs
        // from them must wait for onResume.
        this.onCreatedView?.invoke(this)

        // The label's text and drawable start in the disconnected state and are not changed later;
        // configurePrdConnectivityView only changes its visibility.
        prdConnectivityView = TextView(view.context)
        prdConnectivityView.id = R.id.mainSettingsPrdConnectivityView
        prdConnectivityView.setTextColor(ContextCompat.getColor(view.context, R.color.gray_1))
        prdConnectivityView.textSize = 11f
        prdConnectivityView.text = view.context.spannableString(
                getString(R.string.no_prd_connected),
                R.font.semibold
        )
        prdConnectivityView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.image_connection_status,
                0,
                0,
                0
        )
        prdConnectivityView.isSelected = false
        // The fragment's root view must be a ConstraintLayout; any other root fails this cast with
        // a ClassCastException.
        val constraintLayout = view as ConstraintLayout
        constraintLayout.addView(prdConnectivityView)
        // This set only pins the label 31dp from the parent's top and end edges with wrap_content
        // width; applyTo writes those constraints onto the root layout.
        val constraintSet = ConstraintSet()
        constraintSet.connect(R.id.mainSettingsPrdConnectivityView, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 31.dpToPx())
        constraintSet.connect(R.id.mainSettingsPrdConnectivityView, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 31.dpToPx())
        constraintSet.constrainWidth(prdConnectivityView.id, ConstraintSet.WRAP_CONTENT)
        constraintSet.applyTo(constraintLayout)
        // The two empty lambdas mean that changes made in switch or input rows are not reported
        // anywhere. Only detail-row taps reach the fragment, through onSelectItem. An id not
        // listed in the when falls through with no effect.
        adapter = mainSettingsAdapter({ }, { })
                .onSelectItem { itemId ->
                    when (itemId) {
                        "main.settings.prd.about.detail.id" -> this.onWillShowAbout?.invoke(this)
                        "main.settings.prd.reachback.detail.id" -> this.onWillShowReachback?.invoke(this)
                        "manage.app.data.detail.id" -> this.onWillShowManageAppData?.invoke(this)
                        "main.settings.prd.custom.messages.detail.id" -> this.onWillShowCustomMessages?.invoke(this)
                        "main.settings.prd.bluetooth.detail.id" -> this.onWillShowBluetooth?.invoke(this)
                        "main.settings.app.privacy.policy.detail.id" -> this.onWillShowPrivacyPolicy?.invoke(this)
                        "main.settings.app.terms.and.conditions.detail.id" -> this.onWillShowTermsAndConditions?.invoke(this)
                        "main.settings.prd.display.detail.id" -> this.onWillShowDisplay?.invoke(this)
                        "main.settings.app.batch.setup.detail.id" -> this.onWillShowBatchSetup?.invoke(this)
                        "main.settings.prd.indicators.detail.id" -> this.onWillShowIndicators?.invoke(this)
                        "main.settings.prd.date.and.time.detail.id" -> this.onWillShowDateTime?.invoke(this)
                        "main.settings.prd.battery.detail.id" -> this.onWillShowBattery?.invoke(this)
                        "main.settings.prd.alarms.detail.id" -> this.onWillShowAlarms?.invoke(this)
                        "main.settings.prd.supervision.detail.id" -> this.onWillShowSupervision?.invoke(this)
                    }
                }
        // The list starts empty; rows are added only when onResume or hasPrdConnection calls
        // configureDisplayItems.
        recyclerView.layoutManager = LinearLayoutManager(constraintLayout.context)
        recyclerView.adapter = adapter
        // disable the implicit animations. They are used when a RecyclerView is updated.
        recyclerView.itemAnimator = null

    }

    override fun onResume() {
        super.onResume()
        // The list is built only on the first onResume after each view creation, because the flag
        // is set back to true only in onDestroyView(). Later rebuilds come only from hasPrdConnection().
        if (shouldUpdateAdapterItems) {
            shouldUpdateAdapterItems = false
            configureDisplayItems()
                    .configurePrdConnectivityView()
        }
        // Repeats on each resume until the host supplies a receiver through prdConnectivity.
        if (this.prdConnectivityObserver == null) {
            this.onNeededPrdConnectivityObserver?.invoke(this)
        }

        adapter.updateItemWith("main.settings.sigma.value.input.id")
        // Runs after the rows are built, so the host callback sees a populated list on the first
        // resume.
        this.onResume?.invoke(this)
    }

    override fun onPause() {
        super.onPause()
        this.onPause?.invoke(this)
    }

    override fun onDestroyView() {
        // Only the connectivity receiver is handed over; filterNotNull makes the list empty when
        // none was set.
        this.onWillCleanUpObservers?.let {
            val observers = listOf<BroadcastReceiver?>(
                prdConnectivityObserver
            ).filterNotNull()
            it(Pair(this, observers))
        }
        // Resetting both fields makes the next view creation behave like the first: it asks for a
        // receiver and rebuilds the rows.
        prdConnectivityObserver = null
        shouldUpdateAdapterItems = true
        super.onDestroyView()

    }

    /**
     * Before the adapter exists, only the text is stored, and appSettingsDisplayItems picks it up
     * on the first build. Afterwards, the version row already shown is updated in place without
     * rebuilding the list.
     */
    fun version(text: String): MainSettingsFragment {
        this.versionText = text
        if (isAdapterInitialized()) {
            updateVersion(text)
        }
        return this
    }

    fun onCreatedView(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onCreatedView = callback

        return this
    }

    fun onResume(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onResume = callback

        return this
    }

    fun onPause(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onPause = callback

        return this
    }

    /**
     * Inserts before the last row, which in both layouts is the trailing spacing row.
     */
    fun showLoadingView(): MainSettingsFragment {
        if (!isAdapterInitialized()) {
            return this
        }

        // Example: with only app rows there are 6 items, so the loader goes at index 5, below the
        // privacy policy row. With PRD rows there are 33, so it goes at index 32. Each call
        // inserts another loader.
        val index = adapter.itemCount - 1
        val item = LoadingFirstStyleDisplayItem(
                "main.settings.loading.view.id"
        )
        adapter.insert(item, index)
        return this
    }

    fun hideLoadingView(): MainSettingsFragment {
        if (!isAdapterInitialized()) {
            return this
        }

        // Removes only the last loader, so matching each showLoadingView with one hideLoadingView
        // removes all of them.
        val index = adapter.lastIndexOfItemWith { it is LoadingFirstStyleDisplayItem }
        adapter.removeItemAt(index)
        return this
    }

    /**
     * Once the adapter exists, each call rebuilds every row and the label immediately. Before
     * that, the value waits for the first onResume.
     */
    fun hasPrdConnection(value: Boolean): MainSettingsFragment {
        this.hasPRDConnection = value
        if (isAdapterInitialized()) {
            configureDisplayItems()
                    .configurePrdConnectivityView()
        }
        return this
    }

    /**
     * Only stored; the fragment does not register the receiver. Setting it stops onResume from
     * calling onNeededPrdConnectivityObserver until onDestroyView clears it.
     */
    fun prdConnectivity(observer: BroadcastReceiver): MainSettingsFragment {
        this.prdConnectivityObserver = observer
        return this
    }

    fun onNeededPrdConnectivityObserver(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onNeededPrdConnectivityObserver = callback

        return this
    }

    fun onWillCleanUpObservers(callback: (Pair<MainSettingsFragment, List<BroadcastReceiver>>) -> Unit): MainSettingsFragment {
        this.onWillCleanUpObservers = callback

        return this
    }

    fun onWillShowTermsAndConditions(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onWillShowTermsAndConditions = callback
        return this
    }

    fun onWillShowPrivacyPolicy(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onWillShowPrivacyPolicy = callback
        return this
    }

    fun onWillShowAlarms(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onWillShowAlarms = callback
        return this
    }

    fun onWillShowIndicators(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onWillShowIndicators = callback
        return this
    }

    fun onWillShowDisplay(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onWillShowDisplay = callback
        return this
    }

    fun onWillShowAbout(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onWillShowAbout = callback
        return this
    }

    fun onWillShowBluetooth(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onWillShowBluetooth = callback
        return this
    }

    fun onWillShowBattery(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onWillShowBattery = callback
        return this
    }

    fun onWillShowDateTime(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onWillShowDateTime = callback
        return this
    }

    fun onWillShowCustomMessages(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onWillShowCustomMessages = callback
        return this
    }

    fun onWillShowBatchSetup(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onWillShowBatchSetup = callback
        return this
    }

    fun onWillShowSupervision(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onWillShowSupervision = callback
        return this
    }

    fun onWillShowReachback(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onWillShowReachback = callback
        return this
    }

    fun onWillShowManageAppData(callback: (fragment: MainSettingsFragment) -> Unit): MainSettingsFragment {
        this.onWillShowManageAppData = callback
        return this
    }

    /**
     * toList returns a new list, so later keepObserver or removeAllKeptObservers calls do not
     * change what the caller holds.
     */
    fun keptObservers(): List<BroadcastReceiver> {
        return this.observers.toList()
    }

    /**
     * Duplicates are not filtered; adding the same receiver twice lists it twice.
     */
    fun keepObserver(value: BroadcastReceiver): MainSettingsFragment {
        this.observers.add(value)
        return this
    }

    fun removeAllKeptObservers(): MainSettingsFragment {
        this.observers.clear()
        return this
    }

    /**
     * If no row has the version id, or that row is of another type, the safe cast yields null and
     * nothing changes. Otherwise the model's subtitle is mutated and the adapter is asked to
     * rebind that row.
     */
    private fun updateVersion(text: String): MainSettingsFragment {
        val item = adapter.itemWith("main.settings.app.version.title.id")
                as? TitleAndSubtitleSecondStyleDisplayItem
        item?.apply {
            this.subtitleText = text
            adapter.updateItemWith(this.id)
        }
        return this
    }

    /**
     * Clears the list before inserting, so repeated calls do not stack rows. When connected, the
     * PRD section comes first and the app section follows it. With itemAnimator set to null, the
     * swap appears at once.
     */
    private fun configureDisplayItems(): MainSettingsFragment {
        adapter.removeAllItems()

        val appSettings = appSettingsDisplayItems()
        if (hasPRDConnection) {
            val prdSettings = prdSettingsDisplayItems()
            adapter.insertItems(prdSettings + appSettings, index = 0)
        } else {
            adapter.insertItems(appSettings, index = 0)
        }

        return this
    }

    private fun configurePrdConnectivityView(): MainSettingsFragment {
        // INVISIBLE hides the label; the padding below decides whether the list leaves room for
        // it.
        prdConnectivityView.visibility = if (hasPRDConnection) View.INVISIBLE else View.VISIBLE
        // Disconnected: 72dp of top padding keeps the first row below the label, which is pinned
        // 31dp from the top. Connected: the list starts at the top with no padding.
        val top = if (hasPRDConnection) 0 else 72.dpToPx()
        recyclerView.setPadding(0, top, 0, 0)
        return this
    }

    /**
     * Six rows, ending with a 25dp spacer. The first row's id is what updateVersion searches for,
     * and its subtitle takes versionText as it is at build time.
     */
    private fun appSettingsDisplayItems(): List<CollectionItem> {
        return listOf(
                TitleAndSubtitleSecondStyleDisplayItem(
                        "main.settings.app.version.title.id",
                        getString(R.string.app_version),
                        versionText
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        "manage.app.data.detail.id",
                        getString(R.string.manage_app_data)
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        "main.settings.app.privacy.policy.detail.id",
                        getString(R.string.privacy_policy)
                ),
                VerticalSpacingDisplayItem(height = 25.dpToPx())
        )
    }

    /**
     * Twenty-seven rows: a 31dp spacer, the section header, spacer, a divider strip, spacer, then
     * eleven detail rows, each followed by a spacer, the last of which is 24dp. Each detail id
     * must match a branch of the tap switch in onViewCreated to open anything. The header has no
     * id argument, so updateVersion can never match it.
     */
    private fun prdSettingsDisplayItems(): List<CollectionItem> {
        return listOf(
                VerticalSpacingDisplayItem(height = 31.dpToPx()),
                TitleAndSubtitleSecondStyleDisplayItem(
                        titleText = getString(R.string.prd_settings)
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                HorizontalStripDisplayItem(leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        id = "main.settings.prd.display.detail.id",
                        titleText = getString(R.string.display),
                        subtitleText = getString(R.string.display_settings_subtitle),
                        iconResource = R.drawable.desktop_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        id = "main.settings.prd.alarms.detail.id",
                        titleText = getString(R.string.alarms),
                        subtitleText = getString(R.string.alarms_settings_subtitle),
                        iconResource = R.drawable.pencil_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        id = "main.settings.prd.indicators.detail.id",
                        titleText = getString(R.string.indicators),
                        subtitleText = getString(R.string.indicators_settings_subtitle),
                        iconResource = R.drawable.bell_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        id = "main.settings.prd.date.and.time.detail.id",
                        titleText = getString(R.string.date_and_time),
                        subtitleText = getString(R.string.date_time_settings_subtitle),
                        iconResource = R.drawable.clock_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        id = "main.settings.prd.bluetooth.detail.id",
                        titleText = getString(R.string.bluetooth),
                        subtitleText = getString(R.string.bluetooth_settings_subtitle),
                        iconResource = R.drawable.bluetooth_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        id = "main.settings.prd.reachback.detail.id",
                        titleText = getString(R.string.reachback),
                        subtitleText = getString(R.string.reachback_settings_subtitle),
                        iconResource = R.drawable.paper_plane_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        id = "main.settings.prd.supervision.detail.id",
                        titleText = getString(R.string.supervision),
                        subtitleText = getString(R.string.supervision_settings_subtitle),
                        iconResource = R.drawable.eye_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        id = "main.settings.prd.battery.detail.id",
                        titleText = getString(R.string.battery),
                        subtitleText = getString(R.string.battery_settings_subtitle),
                        iconResource = R.drawable.battery_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        id = "main.settings.prd.custom.messages.detail.id",
                        titleText = getString(R.string.custom_messages),
                        subtitleText = getString(R.string.custom_messages_settings_subtitle),
                        iconResource = R.drawable.comment_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        id = "main.settings.app.batch.setup.detail.id",
                        titleText = getString(R.string.batch),
                        subtitleText = getString(R.string.batch_settings_subtitle),
                        iconResource = R.drawable.upload_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        id = "main.settings.prd.about.detail.id",
                        titleText = getString(R.string.about),
                        subtitleText = getString(R.string.about_settings_subtitle),
                        iconResource = R.drawable.info_icon
                ),
                VerticalSpacingDisplayItem(height = 24.dpToPx())
        )
    }
}

/**
 * These constants hold the same strings as the literals in the fragment; the row ids and the tap
 * switch only work if both sides stay equal.
 */
private const val APP_VERSION_TITLE_ID = "main.settings.app.version.title.id"

private const val ALARMS_DETAIL_INDICATING_ID = "main.settings.prd.alarms.detail.id"
private const val BLUETOOTH_DETAIL_INDICATING_ID = "main.settings.prd.bluetooth.detail.id"
private const val CUSTOM_MESSAGES_DETAIL_INDICATING_ID = "main.settings.prd.custom.messages.detail.id"
private const val DATE_AND_TIME_DETAIL_INDICATING_ID = "main.settings.prd.date.and.time.detail.id"
private const val DISPLAY_DETAIL_INDICATING_ID = "main.settings.prd.display.detail.id"
private const val INDICATORS_DETAIL_INDICATING_ID = "main.settings.prd.indicators.detail.id"
private const val REACHBACK_DETAIL_INDICATING_ID = "main.settings.prd.reachback.detail.id"
private const val SUPERVISION_DETAIL_INDICATING_ID = "main.settings.prd.supervision.detail.id"
private const val BATTERY_DETAIL_INDICATING_ID = "main.settings.prd.battery.detail.id"
private const val ABOUT_DETAIL_INDICATING_ID = "main.settings.prd.about.detail.id"

private const val BATCH_SETUP_DETAIL_INDICATING_ID = "main.settings.app.batch.setup.detail.id"
private const val TERMS_AND_CONDITIONS_DETAIL_INDICATING_ID = "main.settings.app.terms.and.conditions.detail.id"
private const val PRIVACY_POLICY_DETAIL_INDICATING_ID = "main.settings.app.privacy.policy.detail.id"
private const val MANAGE_APP_DATA_DETAIL_INDICATING_ID = "manage.app.data.detail.id"

/**
 * Both on/off switches, sigma and VBS, share these two option ids; see the mappers at the end of
 * the file.
 */
private const val ENABLED_RUNNING_SWITCH_ITEM_ID = "main.settings.enabled.switch.item.id"
private const val DISABLED_RUNNING_SWITCH_ITEM_ID = "main.settings.disabled.switch.item.id"

private const val VBS_RUNNING_SWITCH_ID = "main.settings.app.vbs.running.switch.id"
private const val SIGMA_RUNNING_SWITCH_ID = "main.settings.app.sigma.running.switch.id"
private const val SIGMA_VALUE_INPUT_ID = "main.settings.sigma.value.input.id"
private const val UNIT_RUNNING_SWITCH_ID = "main.settings.app.unit.running.switch.id"
private const val MICRO_SV_UNIT_PER_HOUR_RUNNING_SWITCH_ITEM_ID = "main.settings.app.micro.sv.running.switch.item.id"
private const val MICRO_REM_UNIT_PER_HOUR_RUNNING_SWITCH_ITEM_ID = "main.settings.app.micro.rem.running.switch.item.id"
private const val CLOCK_RUNNING_SWITCH_ID = "main.settings.app.clock.running.switch.id"
private const val TWENTY_FOUR_HOUR_TIME_RUNNING_SWITCH_ITEM_ID = "main.settings.twenty.four.hour.time.switch.item.id"
private const val TWELVE_HOUR_TIME_RUNNING_SWITCH_ITEM_ID = "main.settings.twelve.hour.time.switch.item.id"
private const val LOADING_VIEW_ID = "main.settings.loading.view.id"

/**
 * Both callbacks receive Pair(rowId, value): for switches the value is the chosen option id, and
 * for inputs it is the committed text. The returned adapter turns model types into view types and
 * binds them. Listeners read the current item only when an event fires.
 */
internal fun mainSettingsAdapter(onChangedSelectedItemForSwitch: (Pair<String, String>) -> Unit,
                                 onChangedValueTextForInput: (Pair<String, String>) -> Unit):
        CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder> {

    return object : CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {

        // View type codes, matched in onCreateViewHolder; anything else is a vertical spacing cell
        override fun getItemViewType(position: Int): Int {
            // Models of any type not listed below, including VerticalSpacingDisplayItem, are given
            // the vertical spacing view type.
            val item = itemAt(position)

            return when (item) {
                is TitleAndSubtitleSecondStyleDisplayItem -> TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE
                is DetailIndicatingDisplayItem -> DETAIL_INDICATING_ITEM_VIEW_TYPE
                is HorizontalStripDisplayItem -> HORIZONTAL_STRIP_ITEM_VIEW_TYPE
                is TitledRunningSwitchDisplayItem -> TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE
                is InputFirstStyleDisplayItem -> INPUT_FIRST_STYLE_ITEM_VIEW_TYPE
                is LoadingFirstStyleDisplayItem -> LOADING_FIRST_STYLE_ITEM_VIEW_TYPE
                else -> VERTICAL_SPACING_ITEM_VIEW_TYPE
            }
        }

        /**
         * Listeners are attached once per holder, not per bind, so each one looks up the model
         * through adapterPosition at event time; a recycled holder then acts on the row it
         * currently shows.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder {
            return when (viewType) {
                HORIZONTAL_STRIP_ITEM_VIEW_TYPE -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_horizontal_strip, parent, false)
                    HorizontalStripItemViewHolder(view)
                }

                TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_title_and_subtitle_second_style, parent, false)
                    val viewHolder = TitleAndSubtitleSecondStyleItemViewHolder(view)
                    // Applies to every title/subtitle row: the version row and the PRD section
                    // header. Returning true consumes the long press, so no click is handled after
                    // it.
                    viewHolder.titleTextView.setOnLongClickListener {
                        notifySettingsFragmentHiddenActionDone(parent.context)
                        true
                    }

                    viewHolder
                }

                DETAIL_INDICATING_ITEM_VIEW_TYPE -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_detail_indicating, parent, false)
                    val viewHolder = DetailIndicatingItemViewHolder(view)
                    // The model is looked up when the click fires; a null result from itemAt skips
                    // onSelectItem.
                    view.setOnClickListener {
                        clickDelay.perform {
                            itemAt(viewHolder.adapterPosition)?.let {
                                onSelectItem?.invoke(it.id)
                            }
                        }

                    }
                    viewHolder
                }

                TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_titled_running_switch, parent, false)
                    val viewHolder = TitledRunningSwitchItemViewHolder(view)
                    // The chosen option is written into the model before it is reported, so a
                    // later rebind of this holder shows the same selection.
                    viewHolder.runningSwitch.onSelectItem { itemId ->
                        val startingPosition = viewHolder.adapterPosition
                        (itemAt(startingPosition) as? TitledRunningSwitchDisplayItem)?.let {
                            it.idOfSelectedItem = itemId
                            onChangedSelectedItemForSwitch(Pair(it.id, itemId))
                        }
                    }

                    viewHolder
                }

                INPUT_FIRST_STYLE_ITEM_VIEW_TYPE -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_input_first_style, parent, false)
                    val viewHolder = InputFirstStyleItemViewHolder(view)
                    // Commits on focus loss only. Example: the value "3" is edited to "4", so
                    // valueText becomes "4" and the callback gets Pair(rowId, "4"). Leaving "3"
                    // unchanged, or a row marked for the remove animation, reports nothing.
                    viewHolder.valueEditText.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val editText = v as? EditText
                            val item = itemAt(viewHolder.adapterPosition) as? InputFirstStyleDisplayItem
                            if (editText != null && item != null) {
                                val newValue = editText.text.toString()
                                if (item.valueText != newValue && item.shouldPerformRemoveAnimation.not()) {
                                    item.valueText = newValue
                                    onChangedValueTextForInput(Pair(item.id, newValue))
                                }
                            }
                        }
                    }

                    // Done clears focus, which runs the focus listener above and commits the text,
                    // then hides the keyboard. Returning false for other actions leaves them to
                    // the default handling.
                    viewHolder.valueEditText.setOnEditorActionListener { v, actionId, _ ->
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            v.clearFocus()
                            hideKeyboardFrom(v.context as? AppCompatActivity)
                            true
                        } else false
                    }

                    viewHolder
                }

                LOADING_FIRST_STYLE_ITEM_VIEW_TYPE -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_loading_first_style, parent, false)
                    val viewHolder = LoadingFirstStyleItemViewHolder(view)
                    viewHolder
                }

                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_vertical_spacing, parent, false)
                    VerticalSpacingItemViewHolder(view)
                }
            }
        }

        override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
            // Each branch binds only if the holder has the matching class; a mismatch is skipped
            // rather than thrown.
            when (val item = itemAt(position)) {
                is VerticalSpacingDisplayItem -> {
                    (holder as? VerticalSpacingItemViewHolder)?.let { item.bind(it) }
                }

                is HorizontalStripDisplayItem -> {
                    (holder as? HorizontalStripItemViewHolder)?.let { item.bind(it) }
                }

                is TitleAndSubtitleSecondStyleDisplayItem -> {
                    (holder as? TitleAndSubtitleSecondStyleItemViewHolder)?.let { item.bind(it) }
                }

                is DetailIndicatingDisplayItem -> {
                    (holder as? DetailIndicatingItemViewHolder)?.let { item.bind(it) }
                }

                is TitledRunningSwitchDisplayItem -> {
                    (holder as? TitledRunningSwitchItemViewHolder)?.let { item.bind(it) }
                }

                is InputFirstStyleDisplayItem -> {
                    (holder as? InputFirstStyleItemViewHolder)?.let {
                        item.bind(it)

                        // Setting Done here is what lets the editor-action listener in
                        // onCreateViewHolder receive IME_ACTION_DONE.
                        it.valueEditText.imeOptions = EditorInfo.IME_ACTION_DONE

                        // Each bind leaves the field unfocused and moves focus to its parent,
                        // which must be a ConstraintLayout for the cast to succeed.
                        it.valueEditText.clearFocus()
                        (it.valueEditText.parent as ConstraintLayout).requestFocus()

                        // Both flags are cleared before animating, so each animation plays once
                        // per model and not again when the row is rebound after scrolling.
                        if (item.shouldAnimateOnViewedInitially) {
                            item.shouldAnimateOnViewedInitially = false
                            performFadeInAnimationFor(it.titleTextView)
                            performFadeInAnimationFor(it.subtitleTextView)
                            performFadeInAnimationFor(it.valueEditText)
                        }

                        // While this flag is set, the focus listener skips committing, so text in
                        // a row that is being removed is not reported.
                        if (item.shouldPerformRemoveAnimation) {
                            item.shouldPerformRemoveAnimation = false
                            performFadeOutAnimationFor(it.titleTextView)
                            performFadeOutAnimationFor(it.subtitleTextView)
                            performFadeOutAnimationFor(it.valueEditText)
                        }
                    }
                }
                else -> { }
            }
        }

        /**
         * Hides the keyboard when an input row scrolls off or is removed, so it does not stay open
         * for a field that is no longer visible.
         */
        override fun onViewDetachedFromWindow(holder: CollectionItemViewHolder) {
            (holder as? InputFirstStyleItemViewHolder)?.let {
                hideKeyboardFrom(it.valueEditText.context as? AppCompatActivity)
            }

            super.onViewDetachedFromWindow(holder)
        }

        /**
         * Fades from fully transparent to fully opaque over 250 ms, using a view animation that
         * leaves the view's alpha property unchanged.
         */
        private fun performFadeInAnimationFor(view: View): Boolean {
            val animation = AlphaAnimation(0.0f, 1.0f)
            animation.duration = 250L
            view.startAnimation(animation)
            return true
        }

        /**
         * The mirror of the fade-in: fades from opaque to transparent over 250 ms. Once a view
         * animation ends the view is drawn normally again, so the row reappears unless it has been
         * removed by then.
         */
        private fun performFadeOutAnimationFor(view: View): Boolean {
            val animation = AlphaAnimation(1.0f, 0.0f)
            animation.duration = 250L
            view.startAnimation(animation)
            return true
        }

    }
}

/**
 * The when has no else branch, so adding a MainSettingsUnit constant stops this from compiling
 * until it is mapped.
 */
private fun MainSettingsDisplayItem.selectedSwitchItemIdForUnit(): String {
    return when (unit) {
        MainSettingsUnit.MICRO_REM_PER_HOUR -> MICRO_REM_UNIT_PER_HOUR_RUNNING_SWITCH_ITEM_ID
        MainSettingsUnit.MICRO_SV_PER_HOUR -> MICRO_SV_UNIT_PER_HOUR_RUNNING_SWITCH_ITEM_ID
    }
}

/**
 * Like the unit mapper, this must be extended when a MainSettingsClock constant is added.
 */
private fun MainSettingsDisplayItem.selectedSwitchItemIdForClock(): String {
    return when (clock) {
        MainSettingsClock.TWENTY_FOUR_HOUR -> TWENTY_FOUR_HOUR_TIME_RUNNING_SWITCH_ITEM_ID
        MainSettingsClock.TWELVE_HOUR -> TWELVE_HOUR_TIME_RUNNING_SWITCH_ITEM_ID
    }
}

/**
 * Sigma and VBS return the same enabled and disabled ids; the switch row's own id tells them
 * apart.
 */
private fun MainSettingsDisplayItem.selectedSwitchItemIdForSigma(): String {
    return if (isSigmaEnabled) {
        ENABLED_RUNNING_SWITCH_ITEM_ID
    } else {
        DISABLED_RUNNING_SWITCH_ITEM_ID
    }
}

private fun MainSettingsDisplayItem.selectedSwitchItemIdForVbs(): String {
    return if (isVBSEnabled) {
        ENABLED_RUNNING_SWITCH_ITEM_ID
    } else {
        DISABLED_RUNNING_SWITCH_ITEM_ID
    }
}

/**
 * Shared by the sender and the receiver below; an intent matches only if its action equals this
 * exact string.
 */
const val INTENT_MAIN_SETTINGS_FRAGMENT_HIDDEN_ACTION = "com.brinovan.accurad.raphael.settings.main_settings_fragment.hidden_action"

/**
 * Registering is up to the caller, who gets both the receiver and the filter. The notification is
 * sent through LocalBroadcastManager, so the receiver must be registered there as well. It ignores
 * the intent's contents and just runs action.
 */
fun settingsFragmentHiddenActionDoneObserver(action: () -> Unit): Pair<BroadcastReceiver, IntentFilter> {
    val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            action()
        }
    }

    val intentFilter = IntentFilter(INTENT_MAIN_SETTINGS_FRAGMENT_HIDDEN_ACTION)

    return Pair(broadcastReceiver, intentFilter)
}

/**
 * Sends a bare intent with no extras; each receiver registered locally with the matching filter
 * runs its action.
 */
fun notifySettingsFragmentHiddenActionDone(context: Context) {
    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(INTENT_MAIN_SETTINGS_FRAGMENT_HIDDEN_ACTION))
}
