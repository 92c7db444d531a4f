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

/**
 * Settings list fragment. It is configured by chained setters that each return this, and every
 * settings row is opened by calling back to its owner.
 */
class MainSettingsFragment: CollectionFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = MainSettingsFragment()
    }
    private lateinit var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>
    private lateinit var prdConnectivityView: TextView

    private var versionText: String = ""
    private var onCreatedView: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onResume: ((fragment: MainSettingsFragment) -> Unit)? = null
    private var onPause: ((fragment: MainSettingsFragment) -> Unit)? = null

    /**
     * Invoked from onResume whenever no connectivity observer is held; the callback is expected to
     * supply one through prdConnectivity().
     */
    private var onNeededPrdConnectivityObserver: ((fragment: MainSettingsFragment) -> Unit)? = null
    /**
     * Receives this fragment together with a list that is empty when no connectivity observer was
     * set.
     */
    private var onWillCleanUpObservers: ((Pair<MainSettingsFragment, List<BroadcastReceiver>>) -> Unit)? = null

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
     * Only keepObserver(), keptObservers() and removeAllKeptObservers() use this list; the
     * fragment never registers or unregisters these receivers itself.
     */
    private val observers = mutableListOf<BroadcastReceiver>()
    /**
     * Set by prdConnectivity() and cleared in onDestroyView(). While it is non-null, onResume does
     * not ask for a new one.
     */
    private var prdConnectivityObserver: BroadcastReceiver? = null

    private var hasPRDConnection = false
    private var shouldUpdateAdapterItems = true
    /**
     * Guards the public setters, which may run before onViewCreated has created the adapter.
     */
    private fun isAdapterInitialized() = ::adapter.isInitialized

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the connectivity label and adapter exist. Calls the callback makes to
        // version() or hasPrdConnection() only store their values, and those values are applied
        // when the list is first built in onResume.
        this.onCreatedView?.invoke(this)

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
        // Throws ClassCastException unless the layout's root view is a ConstraintLayout, because
        // the connectivity label is positioned only through constraints.
        val constraintLayout = view as ConstraintLayout
        constraintLayout.addView(prdConnectivityView)
        // A new empty set is used rather than a copy of the layout's constraints, so it carries
        // constraints only for the connectivity label.
        val constraintSet = ConstraintSet()
        constraintSet.connect(R.id.mainSettingsPrdConnectivityView, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 31.dpToPx())
        constraintSet.connect(R.id.mainSettingsPrdConnectivityView, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 31.dpToPx())
        constraintSet.constrainWidth(prdConnectivityView.id, ConstraintSet.WRAP_CONTENT)
        constraintSet.applyTo(constraintLayout)
        // Each id below must match an itemId built in appSettingsDisplayItems() or
        // prdSettingsDisplayItems(). Selecting an unmatched id, such as the version row, does
        // nothing, and so does a matched id whose callback was never set.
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
        recyclerView.layoutManager = LinearLayoutManager(constraintLayout.context)
        recyclerView.adapter = adapter
        // disable the implicit animations. They are used when a RecyclerView is updated.
        recyclerView.itemAnimator = null

    }

    override fun onResume() {
        super.onResume()
        // The list is built only on the first onResume of this fragment instance, because the flag
        // is never set back to true. Later rebuilds come only from hasPrdConnection().
        if (shouldUpdateAdapterItems) {
            shouldUpdateAdapterItems = false
            configureDisplayItems()
                    .configurePrdConnectivityView()
        }
        // Asks for an observer only when none is held, so resuming again without a destroyed view
        // does not request a second one.
        if (this.prdConnectivityObserver == null) {
            this.onNeededPrdConnectivityObserver?.invoke(this)
        }

        adapter.updateItemWith("main.settings.sigma.value.input.id")
        this.onResume?.invoke(this)
    }

    override fun onPause() {
        super.onPause()
        this.onPause?.invoke(this)
    }

    /**
     * Only the connectivity observer is handed to the cleanup callback, and this happens before
     * super.onDestroyView() while the view still exists. Observers stored with keepObserver() are
     * not included.
     */
    override fun onDestroyView() {
        this.onWillCleanUpObservers?.let {
            val observers = listOf<BroadcastReceiver?>(
                prdConnectivityObserver
            ).filterNotNull()
            it(Pair(this, observers))
        }
        // Clearing the observer makes the next onResume ask for a new one through
        // onNeededPrdConnectivityObserver.
        prdConnectivityObserver = null
        super.onDestroyView()

    }

    /**
     * Can be called before the view exists. The text is stored for the next list build and is also
     * pushed into the version row when the adapter already exists.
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
     * Does nothing before the adapter exists, so a call made before onViewCreated is lost rather
     * than deferred.
     */
    fun showLoadingView(): MainSettingsFragment {
        if (!isAdapterInitialized()) {
            return this
        }

        // Inserts the loader before the last item, which is the trailing spacer. For the 6 app
        // items the index is 5.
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

        // Removes only the last loader. Two calls to showLoadingView() need two calls to
        // hideLoadingView().
        val index = adapter.lastIndexOfItemWith { it is LoadingFirstStyleDisplayItem }
        adapter.removeItemAt(index)
        return this
    }

    /**
     * Rebuilds the list and the padding on every call, even when the value is unchanged. Before
     * onViewCreated it only stores the value.
     */
    fun hasPrdConnection(value: Boolean): MainSettingsFragment {
        this.hasPRDConnection = value
        if (isAdapterInitialized()) {
            configureDisplayItems()
                    .configurePrdConnectivityView()
        }
        return this
    }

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
     * Returns a copy, so later keepObserver() or removeAllKeptObservers() calls do not change a
     * list already handed out.
     */
    fun keptObservers(): List<BroadcastReceiver> {
        return this.observers.toList()
    }

    /**
     * The same receiver can be added more than once, and duplicates are kept.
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
     * Does nothing when the version row is absent or is not a
     * TitleAndSubtitleSecondStyleDisplayItem.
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
     * Rebuilds the whole list, with PRD settings above the app settings. With a connection the
     * list holds 27 PRD items plus 6 app items, 33 in all. Without one it holds only the 6 app
     * items, and any loading row is dropped.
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
        // The label overlaps the top of the list, so the list gets 72 dp of top padding only while
        // the label is shown. The label itself sits 31 dp from the top.
        prdConnectivityView.visibility = if (hasPRDConnection) View.INVISIBLE else View.VISIBLE
        val top = if (hasPRDConnection) 0 else 72.dpToPx()
        recyclerView.setPadding(0, top, 0, 0)
        return this
    }

    /**
     * The version row's subtitle is filled from versionText when the list is built;
     * updateVersion() later finds the row by its id to change it.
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
     * The batch setup row uses an id with an "app" prefix even though it sits in the PRD section;
     * the selection handler matches that same id.
     */
    private fun prdSettingsDisplayItems(): List<CollectionItem> {
        return listOf(
                VerticalSpacingDisplayItem(height = 31.dpToPx()),
                TitleAndSubtitleSecondStyleDisplayItem(
                        title = getString(R.string.prd_settings)
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                HorizontalStripDisplayItem(leadingSpace = 16.dpToPx(), trailingSpace = 16.dpToPx()),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        itemId = "main.settings.prd.display.detail.id",
                        title = getString(R.string.display),
                        subtitle = getString(R.string.display_settings_subtitle),
                        iconId = R.drawable.desktop_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        itemId = "main.settings.prd.alarms.detail.id",
                        title = getString(R.string.alarms),
                        subtitle = getString(R.string.alarms_settings_subtitle),
                        iconId = R.drawable.pencil_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        itemId = "main.settings.prd.indicators.detail.id",
                        title = getString(R.string.indicators),
                        subtitle = getString(R.string.indicators_settings_subtitle),
                        iconId = R.drawable.bell_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        itemId = "main.settings.prd.date.and.time.detail.id",
                        title = getString(R.string.date_and_time),
                        subtitle = getString(R.string.date_time_settings_subtitle),
                        iconId = R.drawable.clock_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        itemId = "main.settings.prd.bluetooth.detail.id",
                        title = getString(R.string.bluetooth),
                        subtitle = getString(R.string.bluetooth_settings_subtitle),
                        iconId = R.drawable.bluetooth_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        itemId = "main.settings.prd.reachback.detail.id",
                        title = getString(R.string.reachback),
                        subtitle = getString(R.string.reachback_settings_subtitle),
                        iconId = R.drawable.paper_plane_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        itemId = "main.settings.prd.supervision.detail.id",
                        title = getString(R.string.supervision),
                        subtitle = getString(R.string.supervision_settings_subtitle),
                        iconId = R.drawable.eye_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        itemId = "main.settings.prd.battery.detail.id",
                        title = getString(R.string.battery),
                        subtitle = getString(R.string.battery_settings_subtitle),
                        iconId = R.drawable.battery_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        itemId = "main.settings.prd.custom.messages.detail.id",
                        title = getString(R.string.custom_messages),
                        subtitle = getString(R.string.custom_messages_settings_subtitle),
                        iconId = R.drawable.comment_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        itemId = "main.settings.app.batch.setup.detail.id",
                        title = getString(R.string.batch),
                        subtitle = getString(R.string.batch_settings_subtitle),
                        iconId = R.drawable.upload_icon
                ),
                VerticalSpacingDisplayItem(height = 16.dpToPx()),
                DetailIndicatingDisplayItem(
                        itemId = "main.settings.prd.about.detail.id",
                        title = getString(R.string.about),
                        subtitle = getString(R.string.about_settings_subtitle),
                        iconId = R.drawable.info_icon
                ),
                VerticalSpacingDisplayItem(height = 24.dpToPx())
        )
    }
}
