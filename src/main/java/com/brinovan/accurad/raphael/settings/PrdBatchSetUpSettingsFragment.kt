/*
 * Shows a batch-setup screen for PRD devices as one scrolling list. The list holds a header block
 * with either a refresh button or a clone button, then rows for found devices, then rows for
 * processed devices, with spacing and strip rows between them. The host supplies behaviour through
 * chainable callback setters (refresh, clone, deploy, loaded, view destroy, NFC availability). It
 * then drives the list with chainable mutators that find rows by string id in the adapter. Every
 * mutator that touches the adapter returns early until onViewCreated has built it, so such calls
 * made before the view exists are dropped. The cloning, deploying and searching flags, the
 * cloned-device pair, kept receivers and NFC-found ids are only stored here for the host to read
 * back.
 */
package com.brinovan.accurad.raphael.settings

import android.content.BroadcastReceiver
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ButtonFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.PrdBatchSetupFoundDeviceDisplayItem
import com.brinovan.accurad.raphael.models.PrdBatchSetupProcessedDeviceDisplayItem
import com.brinovan.accurad.raphael.models.TitleOnlyFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.dpToPx

class PrdBatchSetUpSettingsFragment : CollectionFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = PrdBatchSetUpSettingsFragment()
    }

    /**
     * Gates only taps on found-device rows, which trigger the deploy callback; refresh and clone
     * button taps are not affected by this flag.
     */
    private var isInteractive: Boolean = true
    /**
     * Makes the adapter clearing in onResume happen on the first resume of this instance only, so
     * later resumes keep the list as it is.
     */
    private var isResumedOnce: Boolean = false
    /**
     * Ensures onLoaded fires at most once per fragment instance, on the first onResume.
     */
    private var isNeededToInvokeOnLoadedCallback: Boolean = true
    private var onWillRefreshBluetoothDevicesList: ((PrdBatchSetUpSettingsFragment) -> Unit)? =
        null
    private var onWillDeployClonedSettingsToPrd: ((Triple<PrdBatchSetUpSettingsFragment, String, String>) -> Unit)? =
        null
    private var onWillClone: ((PrdBatchSetUpSettingsFragment) -> Unit)? = null
    private var onLoaded: ((PrdBatchSetUpSettingsFragment) -> Unit)? = null
    private var onViewWillDestroy: ((PrdBatchSetUpSettingsFragment) -> Unit)? = null
    private var canUseNfc: (() -> Boolean)? = null
    /**
     * Receivers handed over by the host through keepObserver; this class never registers or
     * unregisters them, and keptObservers returns a copy of the list.
     */
    private val observers: MutableList<BroadcastReceiver> = mutableListOf()
    /**
     * Ids recorded through addDeviceFoundViaNfc; the set collapses duplicates, does not depend on
     * the adapter, and is not touched when list rows are removed.
     */
    private val idsOfFoundDeviceViaNfc: MutableSet<String> = mutableSetOf()

    /**
     * Assigned only in onViewCreated; isAdapterInitialized checks this before any public method
     * touches it.
     */
    private lateinit var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>
    private var isCloning: Boolean = false
    private var isDeploying: Boolean = false
    private var isSearching: Boolean = false
    private var infoOfClonedPrd: Pair<String, String>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Button rows report taps by id and only the refresh and clone ids are acted on; other ids
        // are ignored. Row taps pass a found device's id and nameText to the deploy callback.
        adapter = prdBatchSetUpSettingsAdapter().onSelectItem { id ->
            if (id == "refresh.button.id") handleRefreshingOfBluetoothDevicesList()
            else if (id == "clone.button.id") performCloning()
        }.onSelect { item ->
            if (item is PrdBatchSetupFoundDeviceDisplayItem) {
                if (isInteractive) {
                    onWillDeployClonedSettingsToPrd?.invoke(Triple(this, item.id, item.nameText))
                }
            }
        }

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        // With no item animator, each updateItemWith rebind shows the new button or loading state
        // without a change animation.
        recyclerView.itemAnimator = null
    }

    override fun onResume() {
        super.onResume()

        if (!isResumedOnce) {
            isResumedOnce = true
            // Rows inserted between onViewCreated and the first resume are wiped here, so the
            // header and device rows should be added from onLoaded, which runs right after.
            adapter.removeAllItems()
        }

        if (isNeededToInvokeOnLoadedCallback) {
            isNeededToInvokeOnLoadedCallback = false
            // Runs after the first-resume clearing above, making this the point where the host can
            // populate the list.
            onLoaded?.invoke(this)
        }
    }

    override fun onDestroyView() {
        // Called before super.onDestroyView, so the host callback still runs while the fragment
        // has its view.
        onViewWillDestroy?.invoke(this)

        super.onDestroyView()
    }

    /**
     * Stored callback is fired both by a refresh button tap and by performDeviceListRefresh.
     */
    fun onWillRefreshBluetoothDevicesList(callback: (PrdBatchSetUpSettingsFragment) -> Unit): PrdBatchSetUpSettingsFragment {
        onWillRefreshBluetoothDevicesList = callback
        return this
    }

    fun enableRefresh(): PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this
        // The flag is changed on the adapter's own item object, and updateItemWith then asks the
        // adapter to rebind that row. updateItemWith is still called when no refresh button row
        // exists.
        val refreshButtonItem = adapter.itemWith("refresh.button.id") as? ButtonFirstStyleDisplayItem
        if (refreshButtonItem != null) {
            refreshButtonItem.isEnabled = true
        }
        adapter.updateItemWith("refresh.button.id")
        return this
    }

    fun disableRefresh(): PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this
        val refreshButtonItem = adapter.itemWith("refresh.button.id") as? ButtonFirstStyleDisplayItem
        if (refreshButtonItem != null) {
            refreshButtonItem.isEnabled = false
        }
        adapter.updateItemWith("refresh.button.id")
        return this
    }

    /**
     * isLoading defaults to false, so a call that passes only text also turns off a loading state
     * set earlier.
     */
    fun updateRefreshButton(text: String, isLoading: Boolean = false): PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this
        val refreshButtonItem = adapter.itemWith("refresh.button.id") as? ButtonFirstStyleDisplayItem
        refreshButtonItem?.titleText = text
        refreshButtonItem?.isLoading = isLoading
        adapter.updateItemWith("refresh.button.id")
        return this
    }

    fun removeAllFoundBluetoothDevices():PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this
        // Matches found-device rows and every row whose id has the found-device prefix, which
        // covers the separators added by addFoundDevices. The id list is built in full before any
        // removal starts, so removals do not shift positions still being read.
        adapter.let { theAdapter ->
            (0 until theAdapter.itemCount)
                .mapNotNull { theAdapter.itemAt(it) }
                .map { if (it is PrdBatchSetupFoundDeviceDisplayItem || it.id.startsWith("found.device.prefix.id")) it.id else null }
                .filterNotNull()
                .forEach {
                    theAdapter.removeItemWith(id = it)
                }
        }
        return this
    }

    fun addFoundDevices(foundDevices: List<PrdBatchSetupFoundDeviceDisplayItem>): PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this
        // Skips any device whose id already has a row in the adapter, so repeated scan results are
        // not shown twice.
        val foundDevicesToAdd = foundDevices.filterNot { adapter.itemWith(it.id) != null }
        val indexOfLastItemWithFoundDevicesLabel =
            adapter.lastIndexOfItemWith { it is PrdBatchSetupFoundDeviceDisplayItem }
        val lastIndexOfItemWithRefresh = adapter.lastIndexOfItemWith {  it.id == "refresh.button.id" }
        // The section is taken as empty when no found-device row exists, because
        // lastIndexOfItemWith yields a negative index in that case.
        var noFoundDevicesHasBeenAddedYet = indexOfLastItemWithFoundDevicesLabel < 0

        // Example: adding 3 devices to an empty section gives 2 rows for the first (32dp spacing,
        // device) and 4 rows each for the rest (16dp spacing, strip, 16dp spacing, device), 10
        // rows in all. With devices already shown, each device gets the 4-row group, 12 rows in
        // all.
        val items =
            foundDevicesToAdd.mapIndexed { index, item ->
                if (index == 0 && noFoundDevicesHasBeenAddedYet) {
                    listOf(
                        VerticalSpacingDisplayItem(
                            "found.device.prefix.id.${View.generateViewId()}",
                            32.dpToPx()
                        ),
                        item.copy()
                    )
                } else listOf(
                    VerticalSpacingDisplayItem(
                        "found.device.prefix.id.${View.generateViewId()}",
                        16.dpToPx()
                    ),
                    HorizontalStripDisplayItem(
                        "found.device.prefix.id.${View.generateViewId()}",
                        16.dpToPx(),
                        16.dpToPx()
                    ),
                    VerticalSpacingDisplayItem(
                        "found.device.prefix.id.${View.generateViewId()}",
                        16.dpToPx()
                    ),
                    item.copy()
                )
            }.flatten()

        // The first batch is placed by the refresh button's index; later batches are placed by the
        // last existing found-device row, so the section keeps growing in order.
        adapter.insertItems(
            items,
            if (noFoundDevicesHasBeenAddedYet) lastIndexOfItemWithRefresh else indexOfLastItemWithFoundDevicesLabel
        )
        return this
    }
    /**
     * Follows the same pattern as addFoundDevices, but this method returns early when nothing new
     * is left. Its separators are built with default ids rather than the found-device prefix, so
     * removeAllFoundBluetoothDevices does not select them by prefix.
     */
    fun addProcessedDevices(processedDevices: List<PrdBatchSetupProcessedDeviceDisplayItem>): PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this
        val processedDevicesToAdd = processedDevices.filterNot { adapter.itemWith(it.id) != null }
        if (processedDevicesToAdd.isEmpty()) return this
        // Three anchors are read before any insertion. Processed rows go after existing processed
        // rows; otherwise after the found devices; otherwise by the refresh button.
        val indexOfLastItemWithProcessedDeviceLabel =
            adapter.lastIndexOfItemWith { it is PrdBatchSetupProcessedDeviceDisplayItem }
        val lastIndexOfItemWithFoundDevicesLabel =
            adapter.lastIndexOfItemWith { it is PrdBatchSetupFoundDeviceDisplayItem }
        val lastIndexOfItemWithRefresh = adapter.lastIndexOfItemWith {  it.id == "refresh.button.id" }
        val noProcessedDeviceHasBeenAddedYet = indexOfLastItemWithProcessedDeviceLabel <  0
        val noFoundDevicesHasBeenAddedYet = lastIndexOfItemWithFoundDevicesLabel < 0

        // Example: a first batch of 2 processed devices yields 2 + 4 = 6 rows. The title block
        // below adds 2 more, so 8 rows are inserted.
        val items =
            processedDevicesToAdd.mapIndexed { index, item ->
                if (index == 0 && noProcessedDeviceHasBeenAddedYet) {
                    listOf(
                        VerticalSpacingDisplayItem(
                            height = 32.dpToPx()
                        ),
                        item.copy()
                    )
                } else listOf(
                    VerticalSpacingDisplayItem(
                        height = 16.dpToPx()
                    ),
                    HorizontalStripDisplayItem(
                        leftMargin = 16.dpToPx(),
                        rightMargin = 16.dpToPx(),
                    ),
                    VerticalSpacingDisplayItem(
                        height = 16.dpToPx()
                    ),
                    item.copy()
                )
            }.flatten()

        // The first processed devices get a section title placed above them.
        if (noProcessedDeviceHasBeenAddedYet) {
            val deployedClonedSettingsTo = getString(R.string.deployed_cloned_settings_to)
            // Shadows the outer items so the 32dp spacing and title rows come first, ahead of the
            // device rows.
            val items =
                listOf(
                    VerticalSpacingDisplayItem(
                        height = 32.dpToPx()
                    ),
                    TitleOnlyFirstStyleDisplayItem(
                        titleText = deployedClonedSettingsTo
                    ),
                ) + items
            adapter.insertItems(
                items,
                if (noFoundDevicesHasBeenAddedYet) lastIndexOfItemWithRefresh else lastIndexOfItemWithFoundDevicesLabel
            )
            return this
        }

        // Later batches are placed by the last processed-device row found before this call.
        adapter.insertItems(
            items,
            indexOfLastItemWithProcessedDeviceLabel
        )

        return this
    }

    /**
     * These setters use apply, so they return this fragment and can be chained like the other
     * configuration calls.
     */
    fun onWillDeployClonedSettingsToPrd(callback: (Triple<PrdBatchSetUpSettingsFragment, String, String>) -> Unit) = apply { onWillDeployClonedSettingsToPrd = callback }
    fun canUseNfc(callback: (() -> Boolean)) = apply { canUseNfc = callback }
    fun isInteractive(value: Boolean) = apply { isInteractive = value }
    /**
     * Only found-device rows are affected; a missing id or a row of another type returns without
     * any rebind.
     */
    fun showLoadingOn(id: String):PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this

        val item = adapter.itemWith(id) as? PrdBatchSetupFoundDeviceDisplayItem ?: return this
        item.isLoading = true
        adapter.updateItemWith(id)

        return this
    }
    fun hideLoadingOn(id: String):PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this

        val item = adapter.itemWith(id) as? PrdBatchSetupFoundDeviceDisplayItem ?: return this
        item.isLoading = false
        adapter.updateItemWith(id)

        return this
    }
    /**
     * device is the row id, as used by showLoadingOn and hideLoadingOn.
     */
    fun updateStatusOn(device: String, text: String):PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this

        val item = adapter.itemWith(device) as? PrdBatchSetupFoundDeviceDisplayItem ?: return this
        item.statusText = text
        adapter.updateItemWith(device)

        return this
    }
    /**
     * Takes the same path as a refresh button tap, but only once the adapter exists.
     */
    fun performDeviceListRefresh() :PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this

        return handleRefreshingOfBluetoothDevicesList()
    }
    /**
     * Only fires onWillClone. It does not set isCloning or change the clone button; the host does
     * that through isCloning(value) and updateCloneButton.
     */
    fun performCloning() :PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this

        onWillClone?.invoke(this)
        return this
    }

    fun onWillClone(callback: ((PrdBatchSetUpSettingsFragment) -> Unit)) = apply { onWillClone = callback }
    fun onLoaded(callback: ((PrdBatchSetUpSettingsFragment) -> Unit)) = apply { onLoaded = callback }
    fun onViewWillDestroy(callback: ((PrdBatchSetUpSettingsFragment) -> Unit)) = apply { onViewWillDestroy = callback }

    fun keptObservers(): List<BroadcastReceiver> = observers.toList()
    fun keepObserver(value: BroadcastReceiver): PrdBatchSetUpSettingsFragment = apply { observers.add(value) }
    fun isCloning(): Boolean = isCloning
    fun isCloning(value: Boolean): PrdBatchSetUpSettingsFragment = apply { this.isCloning = value }
    /**
     * Reads the name of a found-device row, with an empty-string fallback when the view is not
     * built or the id is not a found-device row.
     */
    fun foundDeviceNameTextFor(id: String): String {
        if (!isAdapterInitialized()) return ""

        val clonedDeviceItem = adapter.itemWith(id) as? PrdBatchSetupFoundDeviceDisplayItem
        return clonedDeviceItem?.nameText ?: ""
    }

    fun addRefreshDisplayItems(): PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this

        // A null canUseNfc callback counts as false, so the choose-from-list text is used.
        val chooseFromListOrHoldNewPrdText = getString(if (canUseNfc?.invoke() == true) R.string.hold_new_prd else R.string.choose_from_list)
        val refreshListText = getString(R.string.refresh_list)
        // The fixed ids with the refresh prefix let removeRefreshDisplayItems take out exactly
        // this block. The cloning block uses its own prefix, so the host can swap one block for
        // the other.
        val displayItems = listOf(
            VerticalSpacingDisplayItem("refresh.display.item.prefix.id.0", 16.dpToPx()),
            TitleOnlyFirstStyleDisplayItem("refresh.display.item.prefix.id.1", chooseFromListOrHoldNewPrdText),
            VerticalSpacingDisplayItem("refresh.display.item.prefix.id.2", 24.dpToPx()),
            ButtonFirstStyleDisplayItem("refresh.button.id", refreshListText),
            VerticalSpacingDisplayItem("refresh.display.item.prefix.id.3", 32.dpToPx()),
        )

        // Inserting at index 0 puts the block above every device row.
        adapter.insertItems(items = displayItems, index = 0)
        return this
    }

    fun addCloningDisplayItems(): PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this

        val chooseFromListOrHoldNewPrdText = getString(if (canUseNfc?.invoke() == true) R.string.hold_new_prd else R.string.choose_from_list)
        val cloneText = getString(R.string.clone)
        val displayItems = listOf(
            VerticalSpacingDisplayItem("cloning.display.item.prefix.id.0", 16.dpToPx()),
            TitleOnlyFirstStyleDisplayItem("cloning.display.item.prefix.id.1", chooseFromListOrHoldNewPrdText),
            VerticalSpacingDisplayItem("cloning.display.item.prefix.id.2", 24.dpToPx()),
            ButtonFirstStyleDisplayItem("clone.button.id", cloneText),
            VerticalSpacingDisplayItem("cloning.display.item.prefix.id.3", 32.dpToPx()),
        )

        adapter.insertItems(items = displayItems, index = 0)
        return this
    }

    fun removeRefreshDisplayItems(): PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this

        (0 until adapter.itemCount).mapNotNull { adapter.itemAt(it) }
            .filter { it.id.startsWith("refresh.display.item.prefix.id") || it.id == "refresh.button.id" }
            .forEach { adapter.removeItemWith(id = it.id) }
        return this
    }

    fun removeCloningDisplayItems(): PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this

        (0 until adapter.itemCount).mapNotNull { adapter.itemAt(it) }
            .filter { it.id.startsWith("cloning.display.item.prefix.id") || it.id == "clone.button.id" }
            .forEach { adapter.removeItemWith(id = it.id) }
        return this
    }

    fun enableClone() :PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this
        val cloneButtonItem = adapter.itemWith("clone.button.id") as? ButtonFirstStyleDisplayItem
        // Same in-place change and rebind as enableRefresh, applied to the clone button row.
        cloneButtonItem?.run {
            this.isEnabled = true
        }
        adapter.updateItemWith("clone.button.id")
        return this
    }

    fun disableClone() :PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this
        val cloneButtonItem = adapter.itemWith("clone.button.id") as? ButtonFirstStyleDisplayItem
        cloneButtonItem?.run {
            this.isEnabled = false
        }
        adapter.updateItemWith("clone.button.id")
        return this
    }

    fun updateCloneButton(text: String, isLoading: Boolean = false) :PrdBatchSetUpSettingsFragment {
        if (!isAdapterInitialized()) return this
        val cloneButtonItem = adapter.itemWith("clone.button.id") as? ButtonFirstStyleDisplayItem
        cloneButtonItem?.titleText = text
        cloneButtonItem?.isLoading = isLoading
        adapter.updateItemWith("clone.button.id")
        return this
    }

    /**
     * Lets the host tell which header block is showing, because the cloning block is recognised by
     * its id prefix or the clone button id.
     */
    fun hasCloneDisplayItems(): Boolean {
        if (!isAdapterInitialized()) return false

        return (0 until adapter.itemCount)
            .mapNotNull { adapter.itemAt(it) }
            .any { it.id.startsWith("cloning.display.item.prefix.id") || it.id == "clone.button.id" }
    }

    fun isDeploying(): Boolean = isDeploying

    fun isDeploying(value: Boolean): PrdBatchSetUpSettingsFragment = apply { this.isDeploying = value }

    /**
     * Has three outcomes: null when the view is not built, otherwise whether any row has this id.
     * A separator or processed row with the same id also counts.
     */
    fun hasFoundDevice(id: String): Boolean? {
        if (!isAdapterInitialized()) return null
        return adapter.itemWith(id) != null
    }

    /**
     * The meaning of the two strings is set by the host; this class only stores and returns the
     * pair.
     */
    fun infoOfClonedPrd(value: Pair<String, String>?): PrdBatchSetUpSettingsFragment = apply { this.infoOfClonedPrd = value }

    fun infoOfClonedPrd(): Pair<String, String>? = infoOfClonedPrd

    /**
     * Works before the view exists, because it touches only the id set and never the adapter.
     */
    fun addDeviceFoundViaNfc(id: String): PrdBatchSetUpSettingsFragment {
        idsOfFoundDeviceViaNfc.add(id)
        return this
    }
    fun removeAllDevicesFoundViaNfc(): PrdBatchSetUpSettingsFragment {
        idsOfFoundDeviceViaNfc.clear()
        return this
    }
    fun isDeviceFoundViaNfc(id: String): Boolean {
        return idsOfFoundDeviceViaNfc.contains(id)
    }

    fun isSearching(value: Boolean): PrdBatchSetUpSettingsFragment = apply { this.isSearching = value }

    fun isSearching(): Boolean = isSearching

    /**
     * The fragment does not disable the refresh button or set isSearching here; the host callback
     * is expected to do that through disableRefresh and updateRefreshButton.
     */
    private fun handleRefreshingOfBluetoothDevicesList(): PrdBatchSetUpSettingsFragment {
        onWillRefreshBluetoothDevicesList?.invoke(this)
        return this
    }

    /**
     * Checks the lateinit adapter through its property reference, because reading it before
     * onViewCreated would throw.
     */
    private fun isAdapterInitialized(): Boolean = this::adapter.isInitialized
}
