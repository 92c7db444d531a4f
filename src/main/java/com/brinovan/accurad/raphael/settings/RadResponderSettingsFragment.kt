/*
 * Shows a settings screen as a list hosted in an embedded collection fragment. onViewCreated adds
 * a container below the title area and commits the child fragment; onResume builds the adapter
 * once the child's collection view exists, then fills it with a fixed set of rows. Callers
 * configure the screen through chained setters that return the fragment, and register callbacks
 * for load completion, button taps, saving and view teardown. Setters that touch on-screen rows
 * look each row up by a constant id and return quietly while the adapter or row is absent.
 * eventDisplayItems replaces a block of event rows placed relative to a spacing row at the end of
 * the fixed list.
 */
package com.brinovan.accurad.raphael.settings

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ButtonFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.RadResponderSettingsEventDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitledRunningSwitchDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.DefaultCollectionFragment
import com.brinovan.accurad.raphael.shared.RunningSwitch
import com.brinovan.accurad.raphael.shared.dpToPx

class RadResponderSettingsFragment : SubSettingsFragment() {

    // SubSettingsFragment Overrides -------------------------------------------------------------------------------------------------------------------

    override fun onBecomeInteractive() {

    }

    override fun onBecomeNonInteractive() {

    }

    // Fragment Overrides ------------------------------------------------------------------------------------------------------------------------------

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Container for collection fragment
        val layout = view as ConstraintLayout
        // The cast throws ClassCastException unless the root view is a ConstraintLayout. The
        // container gets its id before being added, so the ConstraintSet and the fragment
        // transaction below can address it.
        FrameLayout(layout.context).apply {
            id = R.id.radResponderSettingsCollectionFragmentContainer
            layout.addView(this)

            // The empty set is filled with only the container's four links: it spans the parent
            // horizontally and reaches the parent's bottom, and its top is aligned with the top of
            // the subtitle text view rather than placed below it. The container is added first so
            // the layout already holds the child the set refers to when applyTo runs.
            ConstraintSet()
                .apply {
                    connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    connect(id, ConstraintSet.TOP, R.id.subSettingsSubtitleTextView, ConstraintSet.TOP)
                }
                .applyTo(layout)
        }

        title(getString(R.string.rad_responder))
        // Load embedded collection fragment
        attachCollectionFragment()
    }

    override fun onResume() {
        super.onResume()

        // Set adapter for list
        if (adapter == null) {
            // The adapter is built only while the field is still null. If the child fragment is
            // not found or has no collection view yet, the expression yields null and the next
            // onResume tries again. The tap handler maps the two button ids to their callbacks and
            // ignores any other row.
            adapter = collectionFragment()?.let {
                val collectionView = it.collectionView()
                if (collectionView != null) {
                    radResponderSettingsAdapter()
                        .onSelectItem { id ->
                            when (id) {
                                DISPLAY_ITEM_ID_REFRESH_BUTTON -> onWillRefresh?.invoke(this)
                                DISPLAY_ITEM_ID_REGISTER_BUTTON -> onWillRegister?.invoke(this)
                            }
                        }
                        .also {
                            collectionView.adapter = it
                            // With a null animator, rows redrawn in place by updateItemWith change
                            // without an item change animation.
                            collectionView.itemAnimator = null
                            collectionView.layoutManager = LinearLayoutManager(view?.context)
                        }
                } else {
                    null
                }
            }
        }

        // Add any display items that haven't been added yet
        adapter?.apply {
            // Rows are added only into an empty adapter, so resuming again with the same adapter
            // does not duplicate the fixed list.
            if (itemCount <= 0) {
                configureDisplayItems()
            }
        }

        // Invoke onLoaded listener
        if (isNeededToInvokeOnLoadedCallback) {
            // The flag is cleared before the callback runs and nothing here sets it back to true,
            // so onLoaded fires at most once per fragment instance, even across repeated resumes.
            isNeededToInvokeOnLoadedCallback = false
            onLoaded?.let { it(this) }
        }
    }

    override fun onDestroyView() {
        // The listener runs before userInfo is cleared, so it can still read the stored values
        // through userInfoFor.
        onViewWillDestroy?.let { it(this) }

        userInfo.clear()

        super.onDestroyView()
    }

    // -------------------------------------------------------------------------------------------------------------------------------------------------

    fun isEnabled(isEnabled: Boolean): RadResponderSettingsFragment {
        // The value is read only when configureDisplayItems builds the switch, so calling this
        // after the rows exist does not move the switch.
        this.isEnabled = isEnabled
        return this
    }

    /**
     * Reads the user's current choice from the switch row. It returns null when the adapter is not
     * built yet or the row with that id is missing or of another type. It returns true when the
     * Yes item is selected and false for any other selection.
     */
    fun updatedUsability(): Boolean? {
        val adapter = adapter ?: return null

        // Define "is enabled" switch as a titled running switch
        val item = adapter.itemWith(DISPLAY_ITEM_ID_REQUEST_IS_ENABLED_SWITCH)
        val isEnabledSwitch = when (item) {
            is TitledRunningSwitchDisplayItem -> item
            else -> null
        } ?: return null

        return isEnabledSwitch.idOfSelectedItem == ITEM_ID_ENABLED_SWITCH_ENABLED_ITEM
    }

    /**
     * Only the getter below reads this value; no row depends on it.
     */
    private var isConnected = false

    fun isConnected() : Boolean {
        return isConnected
    }

    fun isConnected(isConnected: Boolean): RadResponderSettingsFragment {
        this.isConnected = isConnected
        return this
    }

    /**
     * Holds arbitrary values that callers attach to the fragment by key. A repeated key overwrites
     * the earlier value, and the map is emptied in onDestroyView.
     */
    private val userInfo = mutableMapOf<String, Any>()

    fun userInfo(key: String, value: Any): RadResponderSettingsFragment {
        userInfo[key] = value
        return this
    }

    fun userInfoFor(key: String): Any? {
        return userInfo[key]
    }

    /**
     * Starts empty and keeps the last text so that configureDisplayItems can seed the status row
     * when the adapter is built after this setter ran.
     */
    private var connectionStatusText: String = ""

    fun connectionStatus(text: String): RadResponderSettingsFragment {
        this.connectionStatusText = text
        // Before the adapter exists only the stored text changes. Afterwards the status row object
        // is edited in place and redrawn through updateItemWith.
        val adapter = this.adapter ?: return this
        val item = adapter.itemWith(DISPLAY_ITEM_ID_REQUEST_CONNECTION_STATUS_DESCRIPTION)
        val connectionStatusDescriptionItem = when (item) {
            is TitleAndSubtitleSecondStyleDisplayItem -> item
            else -> null
        } ?: return this
        connectionStatusDescriptionItem.titleText = text
        adapter.updateItemWith(DISPLAY_ITEM_ID_REQUEST_CONNECTION_STATUS_DESCRIPTION)
        return this
    }

    // Callbacks ---------------------------------------------------------------------------------------------------------------------------------------

    // Store callback to invoke later
    private var isNeededToInvokeOnLoadedCallback = true

    // Callback to perform when the settings fragment is done loading
    private var onLoaded: ((RadResponderSettingsFragment) -> Unit)? = null
    fun onLoaded(callback: (RadResponderSettingsFragment) -> Unit): RadResponderSettingsFragment {
        onLoaded = callback
        return this
    }

    // Callback to perform when the settings are saved
    private var onSaved: ((RadResponderSettingsFragment) -> Unit)? = null
    fun onSaved(callback: (RadResponderSettingsFragment) -> Unit): RadResponderSettingsFragment {
        onSaved = callback
        return this
    }

    // Callback to perform when the user taps the refresh button
    private var onWillRefresh: ((RadResponderSettingsFragment) -> Unit)? = null
    fun onWillRefresh(callback: (RadResponderSettingsFragment) -> Unit): RadResponderSettingsFragment {
        this.onWillRefresh = callback
        return this
    }

    // Callback to perform when the user taps the register button
    private var onWillRegister: ((RadResponderSettingsFragment) -> Unit)? = null
    fun onWillRegister(callback: (RadResponderSettingsFragment) -> Unit): RadResponderSettingsFragment {
        this.onWillRegister = callback
        return this
    }

    // Callback to perform when the view of the fragment is about to be destroyed
    private var onViewWillDestroy: ((RadResponderSettingsFragment) -> Unit)? = null
    fun onViewWillDestroy(callback: (RadResponderSettingsFragment) -> Unit): RadResponderSettingsFragment {
        onViewWillDestroy = callback
        return this
    }

    private var isEnabled: Boolean = false

    // Presentation Helpers ----------------------------------------------------------------------------------------------------------------------------

    // Inform delegates that the fragment was "saved"
    fun performOnSaved(): RadResponderSettingsFragment {
        // No method in this class calls this, so the save callback fires only when a caller
        // invokes it.
        onSaved?.let { it(this) }
        return this
    }

    // Disable button to trigger refresh
    fun disableRefreshButton(): RadResponderSettingsFragment {
        // Like the other refresh-button helpers, this returns without effect while the adapter or
        // the refresh row is absent. The flag is written on the row object and updateItemWith
        // redraws it.
        val adapter = this.adapter ?: return this

        val item = adapter.itemWith(DISPLAY_ITEM_ID_REFRESH_BUTTON)
        val refreshButton = when (item) {
            is ButtonFirstStyleDisplayItem -> item
            else -> null
        } ?: return this

        refreshButton.isEnabled = false

        adapter.updateItemWith(DISPLAY_ITEM_ID_REFRESH_BUTTON)

        return this
    }

    // Enable button to trigger refresh
    fun enableRefreshButton(): RadResponderSettingsFragment {
        // Mirrors disableRefreshButton with the opposite flag value.
        val adapter = this.adapter ?: return this

        val item = adapter.itemWith(DISPLAY_ITEM_ID_REFRESH_BUTTON)
        val refreshButton = when (item) {
            is ButtonFirstStyleDisplayItem -> item
            else -> null
        } ?: return this

        refreshButton.isEnabled = true

        adapter.updateItemWith(DISPLAY_ITEM_ID_REFRESH_BUTTON)

        return this
    }

    // Update the title of the refresh button
    fun updateRefreshButton(text: String): RadResponderSettingsFragment {
        val adapter = this.adapter ?: return this

        val item = adapter.itemWith(DISPLAY_ITEM_ID_REFRESH_BUTTON)
        val refreshButton = when (item) {
            is ButtonFirstStyleDisplayItem -> item
            else -> null
        } ?: return this

        // Only the label changes; the enabled state set by the two helpers above stays as it was.
        refreshButton.titleText = text

        adapter.updateItemWith(DISPLAY_ITEM_ID_REFRESH_BUTTON)

        return this
    }

    /**
     * Replaces the whole event block. Every row whose id contains the prefix is removed first, and
     * then new rows are built from the list.
     */
    fun eventDisplayItems(list: List<RadResponderSettingsEventDisplayItem>): RadResponderSettingsFragment {
        val adapter = this.adapter ?: return this

        val indexesToRemove = mutableListOf<Int>()

        // Get all items identifiers that contain the display item prefix (see EVENT_DISPLAY_ITEM_PREFIX)
        for (index in 0 until adapter.itemCount) {
            val item = adapter.itemAt(index)
            // The check uses contains, so any id holding the prefix anywhere counts as an event
            // row. Ids of the fixed rows must not include it.
            if (item?.id?.contains(EVENT_DISPLAY_ITEM_PREFIX) == true) {
                indexesToRemove.add(index)
            }
        }

        // Remove all the items found above, last first so the remaining indexes stay valid
        indexesToRemove.asReversed().forEach {
            adapter.removeItemAt(it)
        }

        // An empty list stops here, which leaves the old rows removed and nothing inserted.
        // Otherwise the insert position is the index of the top spacing row, or 0 when that row is
        // missing and lastIndexOfItemWith returns a negative value.
        if (list.isEmpty()) {
            return this
        }

        // Get index of the top spacing display item
        val indexAfterWhichToInsertDisplayItems = adapter.lastIndexOfItemWith { it.id == DISPLAY_ITEM_ID_ACTIVE_EVENTS_TOP_SPACING }

        // Map all event items into a single list
        val displayItems = list.mapIndexed { index, eventDisplayItem ->
            val newItems = mutableListOf<CollectionItem>()

            // Create title for the event
            newItems.add(TitleAndSubtitleSecondStyleDisplayItem("$EVENT_DISPLAY_ITEM_PREFIX.${eventDisplayItem.id}", eventDisplayItem.name))

            // Each event except the last gets a title, spacing, a strip and spacing (4 rows); the
            // last gets a title and spacing (2 rows). Two events give 4 + 2 = 6 rows. The titles
            // are keyed by event id, as in prefix.<id>, and the separators by list position:
            // prefix.0.0, prefix.0.1, prefix.0.2, then prefix.1.0.
            if (index < list.size - 1) {
                newItems.add(VerticalSpacingDisplayItem("$EVENT_DISPLAY_ITEM_PREFIX.$index.0", dpToPx(16)))
                newItems.add(HorizontalStripDisplayItem("$EVENT_DISPLAY_ITEM_PREFIX.$index.1", dpToPx(16), dpToPx(16)))
                newItems.add(VerticalSpacingDisplayItem("$EVENT_DISPLAY_ITEM_PREFIX.$index.2", dpToPx(16)))
            } else {
                newItems.add(VerticalSpacingDisplayItem("$EVENT_DISPLAY_ITEM_PREFIX.$index.0", dpToPx(16)))
            }

            // Return new items
            newItems
        }.flatten()

        // Insert new event items at the desired index
        adapter.insertItems(displayItems, if (indexAfterWhichToInsertDisplayItems >= 0) indexAfterWhichToInsertDisplayItems else 0)

        return this
    }

    // Adapter -----------------------------------------------------------------------------------------------------------------------------------------

    private var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>? = null

    // Helper Functions --------------------------------------------------------------------------------------------------------------------------------

    private fun attachCollectionFragment() {
        // Using replace with a tag swaps out any fragment already in the container instead of
        // stacking a second one, and collectionFragment finds this one by the tag. commit() is
        // asynchronous, so the child may not be findable until the transaction has run.
        val fragment = DefaultCollectionFragment()
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.radResponderSettingsCollectionFragmentContainer, fragment, COLLECTION_FRAGMENT_TAG).commit()
    }

    private fun collectionFragment(): CollectionFragment? {
        // childFragmentManager throws IllegalStateException while the fragment is not attached, so
        // the lookup is skipped in that case.
        if (!isAdded) {
            return null
        }
        // The safe cast yields null when no fragment has the tag or the tagged fragment is not a
        // CollectionFragment.
        return (childFragmentManager.findFragmentByTag(COLLECTION_FRAGMENT_TAG) as? CollectionFragment)
    }

    @Suppress("unused")
    fun refresh(): RadResponderSettingsFragment {
        return this
    }

    /**
     * Builds the fixed rows in display order. The ids given to the switch, both buttons, the
     * status description and the last spacing row are the ids that the lookups elsewhere rely on.
     * The active-events spacing row must stay last, because event rows are inserted relative to
     * it. The switch starts on Yes or No according to isEnabled, and the status row starts with
     * the stored text.
     */
    private fun configureDisplayItems(): RadResponderSettingsFragment {
        val displayItems = listOf(

            // Define "is enabled" switch as a titled running switch
            TitledRunningSwitchDisplayItem(
                id = DISPLAY_ITEM_ID_REQUEST_IS_ENABLED_SWITCH,
                titleText = getString(R.string.enabled),
                items = listOf(
                    RunningSwitch.Item(
                        id = ITEM_ID_ENABLED_SWITCH_ENABLED_ITEM,
                        title = getString(R.string.yes)
                    ),
                    RunningSwitch.Item(
                        id = ITEM_ID_ENABLED_SWITCH_DISABLED_ITEM,
                        title = getString(R.string.no)
                    )
                ),
                idOfSelectedItem = if (isEnabled) ITEM_ID_ENABLED_SWITCH_ENABLED_ITEM else ITEM_ID_ENABLED_SWITCH_DISABLED_ITEM
            ),

            VerticalSpacingDisplayItem(height = dpToPx(16)),
            HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16)),
            VerticalSpacingDisplayItem(height = dpToPx(16)),

            ButtonFirstStyleDisplayItem(
                id = DISPLAY_ITEM_ID_REFRESH_BUTTON,
                titleText = getString(R.string.refresh)
            ),

            VerticalSpacingDisplayItem(height = dpToPx(16)),

            ButtonFirstStyleDisplayItem(
                id = DISPLAY_ITEM_ID_REGISTER_BUTTON,
                titleText = getString(R.string.register)
            ),

            VerticalSpacingDisplayItem(height = dpToPx(32)),

            // Define server connection status title
            TitleAndSubtitleSecondStyleDisplayItem(
                titleText = getString(R.string.connection_status)
            ),
            VerticalSpacingDisplayItem(height = dpToPx(8)),

            HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16)),
            VerticalSpacingDisplayItem(height = dpToPx(8)),

            // Define server connection status description
            TitleAndSubtitleSecondStyleDisplayItem(
                id = DISPLAY_ITEM_ID_REQUEST_CONNECTION_STATUS_DESCRIPTION,
                titleText = connectionStatusText
            ),

            VerticalSpacingDisplayItem(height = dpToPx(32)),

            // Define active events title
            TitleAndSubtitleSecondStyleDisplayItem(
                titleText = getString(R.string.active_events)
            ),
            VerticalSpacingDisplayItem(height = dpToPx(8)),

            HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16)),

            VerticalSpacingDisplayItem(DISPLAY_ITEM_ID_ACTIVE_EVENTS_TOP_SPACING, dpToPx(16)),
            )

        // Add all new display items to the adapter
        adapter?.insertItems(displayItems, 0)

        return this
    }

    // Companion Object --------------------------------------------------------------------------------------------------------------------------------

    companion object {

        /**
         * The same tag is used when committing the child fragment and when looking it up.
         */
        private const val COLLECTION_FRAGMENT_TAG = "rad.responder.settings.collection.fragment.tag"

        /**
         * itemWith matches row ids exactly. updatedUsability compares the two switch item ids
         * against idOfSelectedItem.
         */
        private const val DISPLAY_ITEM_ID_REQUEST_IS_ENABLED_SWITCH = "is.enabled.running.switch.id"
        private const val ITEM_ID_ENABLED_SWITCH_ENABLED_ITEM = "enabled.running.switch.item.id"
        private const val ITEM_ID_ENABLED_SWITCH_DISABLED_ITEM = "disabled.running.switch.item.id"

        private const val DISPLAY_ITEM_ID_REQUEST_CONNECTION_STATUS_DESCRIPTION = "connection.status.description.title.id"

        private const val DISPLAY_ITEM_ID_ACTIVE_EVENTS_TOP_SPACING = "active.events.top.spacing.id"

        /**
         * Every event row id starts with this prefix, but removal only checks that the id contains
         * it.
         */
        private const val EVENT_DISPLAY_ITEM_PREFIX = "event.display.item.prefix"

        /**
         * The tap handler in onResume dispatches on these two ids.
         */
        private const val DISPLAY_ITEM_ID_REFRESH_BUTTON = "refresh.button.id"
        private const val DISPLAY_ITEM_ID_REGISTER_BUTTON = "register.button.id"

        /**
         * The factory takes no arguments; configuration is applied afterwards with the chained
         * setters.
         */
        @JvmStatic
        fun newInstance() = RadResponderSettingsFragment()
    }
}
