/*
 * Shows alarm history rows in the shared collection list and lets a host drive it through chained
 * calls that return the fragment. The adapter is built in onViewCreated, so every display method
 * does nothing until then. Rows are addressed by string ids, with fixed ids for the loading row
 * and the three progress rows, which are always inserted at the top. Selecting a row passes its id
 * to the export callback while the fragment is interactive. onLoaded fires on the first resume,
 * and when the view is destroyed the query handler is cleared and the remove callback runs before
 * the stored N42 URIs are dropped.
 */
package com.brinovan.accurad.raphael.prd

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.models.AlarmHistoryDisplayItem
import com.brinovan.accurad.raphael.models.LoadingFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleOnlyFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.dpToPx

class AlarmHistoryFragment : CollectionFragment() {
    /**
     * Null until onViewCreated; each public display method returns early while it is null.
     */
    private var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>? = null
    private var onLoaded: ((AlarmHistoryFragment) -> Unit)? = null
    private var onWillExportAlarm: ((Pair<AlarmHistoryFragment, String>) -> Unit)? = null
    private var onWillRemoveN42: ((AlarmHistoryFragment) -> Unit)? = null
    private var queryHandler: Handler? = null

    /**
     * Cleared on the first onResume, so the loaded callback runs once per fragment instance rather
     * than on every resume.
     */
    private var isNeededToInvokeOnLoadedCallback = true

    /**
     * Key/value store for the host; onDestroyView does not clear it, unlike n42Uris.
     */
    private val userInfo = mutableMapOf<String, Any>()
    /**
     * URIs the host registers. allN42Uris hands out copies of them, and the list is cleared only
     * after onWillRemoveN42 has run in onDestroyView.
     */
    private val n42Uris = mutableListOf<Uri>()

    private var isInteractive = true

    // region Lifecycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A selection reports the row id paired with this fragment; taps are dropped while
        // isInteractive is false.
        this.adapter = alarmHistoryAdapter().onSelectItem { id ->
            if (isInteractive) {
                onWillExportAlarm?.invoke(this to id)
            }
        }

        this.recyclerView.also {
            it.adapter = this.adapter
            it.layoutManager = LinearLayoutManager(view.context)
            // A null animator means inserts and removals made by the methods below take effect
            // with no item animation.
            it.itemAnimator = null
        }
    }

    override fun onResume() {
        super.onResume()

        if (isNeededToInvokeOnLoadedCallback) {
            isNeededToInvokeOnLoadedCallback = false

            this.onLoaded?.invoke(this)
        }
    }

    override fun onDestroyView() {
        // Pending handler work is cancelled first. The URI list is cleared only after the host's
        // remove callback, so that callback can still read allN42Uris.
        cleanUpQueryHandler()

        onWillRemoveN42?.invoke(this@AlarmHistoryFragment)
        n42Uris.clear()

        super.onDestroyView()
    } // endregion

    fun showLoadingView(): AlarmHistoryFragment {
        val adapter = this.adapter ?: return this

        // Repeated calls leave a single loading row at index 0.
        if (adapter.itemWith("loading.id") as? LoadingFirstStyleDisplayItem != null) return this

        this.adapter?.run {
            insert(LoadingFirstStyleDisplayItem("loading.id"), 0)
        }

        return this
    }

    fun hideLoadingView(): AlarmHistoryFragment {
        val adapter = this.adapter ?: return this
        val item = (adapter.itemWith("loading.id") as? LoadingFirstStyleDisplayItem) ?: return this

        this.adapter?.run {
            removeItemWith(item.id)
        }

        return this
    }

    fun onLoaded(callback: (AlarmHistoryFragment) -> Unit): AlarmHistoryFragment {
        this.onLoaded = callback
        return this
    }

    fun updateProgress(text: String): AlarmHistoryFragment {
        val adapter = this.adapter ?: return this
        // Only the title row carries text; this does nothing when the progress view is not shown.
        val item = (adapter.itemWith("progress.title.id") as? TitleOnlyFirstStyleDisplayItem) ?: return this

        item.titleText = text

        this.adapter?.run {
            updateItemWith(item.id)
        }

        return this
    }

    fun showProgressView(): AlarmHistoryFragment {
        val adapter = this.adapter ?: return this

        // Only the title row is checked; if it is present, the two spacers are taken to be present
        // too.
        if (adapter.itemWith("progress.title.id") as? TitleOnlyFirstStyleDisplayItem != null) {
            return this
        }

        // Spacer, title and spacer occupy indices 0–2, and addDisplayItems finds the end of this
        // block through the trailing spacer id.
        val progressItems = listOf(
            VerticalSpacingDisplayItem("progress.prefix.id.0", dpToPx(8)),
            TitleOnlyFirstStyleDisplayItem("progress.title.id", ""),
            VerticalSpacingDisplayItem("progress.prefix.id.1", dpToPx(8))
        )

        this.adapter?.run {
            insertItems(progressItems, 0)
        }

        return this
    }

    fun hideProgressView(): AlarmHistoryFragment {
        val adapter = this.adapter ?: return this
        val item = (adapter.itemWith("progress.title.id") as? TitleOnlyFirstStyleDisplayItem) ?: return this

        this.adapter?.run {
            // Removal is keyed on the title row, so if the title is absent the spacers are left in
            // place.
            removeItemWith(item.id)
            removeItemWith("progress.prefix.id.0")
            removeItemWith("progress.prefix.id.1")
        }

        return this
    }

    infix fun queryHandler(value: Handler) = apply { this.queryHandler = value }

    fun cleanUpQueryHandler(): AlarmHistoryFragment {
        this.queryHandler?.removeCallbacksAndMessages(null)
        this.queryHandler = null
        return this
    }

    fun queryHandler() = queryHandler

    fun displayItems(list: List<AlarmHistoryDisplayItem>): AlarmHistoryFragment {
        val adapter = this.adapter ?: return this
        // Clears every row, including loading and progress rows, before the new list is inserted
        // at index 0 in its given order.
        adapter.removeAllItems()

        return configureDisplayItemsWith(list)
    }

    fun hasAlarmHistoryDisplayItems(): Boolean {
        val adapter = this.adapter ?: return false
        if (adapter.itemCount == 0) return false

        // Scans every row and returns true when at least one is an alarm row, so loading or
        // progress rows alone give false.
        return (0 until adapter.itemCount).mapNotNull {
            adapter.itemAt(it) as? AlarmHistoryDisplayItem
        }.isNotEmpty()
    }

    fun userInfo(key: String, value: Any): AlarmHistoryFragment {
        this.userInfo[key] = value
        return this
    }

    fun userInfoValue(key: String): Any? {
        return this.userInfo[key]
    }

    fun addN42Uri(value: Uri) = apply { this.n42Uris.add(value) }

    fun allN42Uris(): List<Uri> = this.n42Uris.toList()

    fun onWillRemoveN42(callback: (AlarmHistoryFragment) -> Unit): AlarmHistoryFragment {
        this.onWillRemoveN42 = callback
        return this
    }

    fun isInteractive(value: Boolean): AlarmHistoryFragment {
        // The value is ignored before the adapter exists, so a call made ahead of onViewCreated
        // leaves rows interactive.
        if (this.adapter == null) return this
        this.isInteractive = value

        return this
    }

    fun onWillExportAlarm(callback: (Pair<AlarmHistoryFragment, String>) -> Unit): AlarmHistoryFragment {
        this.onWillExportAlarm = callback
        return this
    }

    fun addDisplayItems(list: List<AlarmHistoryDisplayItem>): AlarmHistoryFragment {
        val adapter = this.adapter ?: return this

        // region Determine the insert index
        val prefixIndex = adapter.lastIndexOfItemWith { it.id == "progress.prefix.id.1" }
        // Both lookups are treated as absent when negative, as the >= 0 checks below show.
        val alarmHistoryIndex = adapter.lastIndexOfItemWith { it is AlarmHistoryDisplayItem }

        val insertIndex = when {
            // Inserts after the last alarm row, else after the trailing spacer. With progress rows
            // at 0–2 and alarms at 3–5, new items go to 6.
            prefixIndex >= 0 || alarmHistoryIndex >= 0 -> alarmHistoryIndex.takeIf { it >= 0 }?.plus(1) ?: (prefixIndex + 1)
            else -> 0
        } // endregion

        // region Prevent duplicate displays
        val newDisplayItems = list.filter {
            // Rows whose id the adapter already holds are skipped, so a list delivered again adds
            // only the new rows.
            adapter.itemWith(it.id) == null
        } // endregion

        adapter.insertItems(newDisplayItems, insertIndex)

        return this
    }

    // region Private Methods
    private fun configureDisplayItemsWith(list: List<AlarmHistoryDisplayItem>): AlarmHistoryFragment {
        this.adapter?.run {
            // When called from displayItems the adapter is empty, so the rows end up exactly in
            // list order.
            insertItems(list, 0)
        }

        return this
    }

    companion object {
        @JvmStatic
        fun newInstance(): AlarmHistoryFragment = AlarmHistoryFragment()
    }
    // endregion
}
