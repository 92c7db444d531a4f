/*
 * Shows a read-only list of app version, name, serial and part numbers, firmware and hardware
 * releases and battery voltage on a settings page, and lets the host refresh the battery line
 * later. onViewCreated adds a container to the page and puts a child collection fragment in it.
 * onResume then finds that child by tag, attaches an adapter and fills it from the item passed to
 * display(). display() may be called before or after the fragment resumes: before, the item waits
 * for onResume; after, the list is rebuilt at once. Hosts register callbacks and broadcast
 * receivers through setters that return the fragment, so calls can be chained.
 */
package com.brinovan.accurad.raphael.settings

import android.content.BroadcastReceiver
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.AboutSettingsItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleThirdStyleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.DefaultCollectionFragment
import com.brinovan.accurad.raphael.shared.dpToPx

class AboutSettingsFragment : SubSettingsFragment() {

    companion object {

        @JvmStatic
        fun newInstance(): AboutSettingsFragment = AboutSettingsFragment()
    }

    /**
     * Created in onResume once the child collection view exists and never reset in onDestroyView,
     * so a recreated collection view is given the same adapter with its existing rows.
     */
    private var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>? =
        null

    /**
     * Item waiting to be shown: set by display(), read by configureDisplayItems(), and cleared at
     * the end of both display() and onResume().
     */
    private var displayItem: AboutSettingsItem? = null

    /**
     * Set through onLoaded(callback) and run at most once per fragment instance, because the flag
     * below is never set back to true.
     */
    private var onLoaded: ((AboutSettingsFragment) -> Unit)? = null

    /**
     * Run at the start of onDestroyView(), before observers is emptied.
     */
    private var onViewWillDestroy: ((AboutSettingsFragment) -> Unit)? = null

    // The onLoaded callback is invoked only on the first onResume().
    private var isNeededToInvokeOnLoadedCallback = true

    /**
     * The fragment only stores these receivers, hands out copies and empties the list in
     * onDestroyView.
     */
    private val observers: MutableList<BroadcastReceiver> = mutableListOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as ConstraintLayout).run {
            val container = FrameLayout(context).also {
                it.id = R.id.displaySettingsCollectionFragmentContainer
            }
            this.addView(container)
            // Pins the new container to the parent's start, end and bottom, and lines up its top
            // with the top of subSettingsSubtitleTextView.
            ConstraintSet().also {
                it.connect(
                    container.id,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START
                )
                it.connect(
                    container.id,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END
                )
                it.connect(
                    container.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
                it.connect(
                    container.id,
                    ConstraintSet.TOP,
                    R.id.subSettingsSubtitleTextView,
                    ConstraintSet.TOP
                )
                it.applyTo(this)

                title(getString(R.string.about))
                val collectionFragment = DefaultCollectionFragment()

                // The tag must equal ABOUT_SETTINGS_COLLECTION_FRAGMENT_TAG, which
                // collectionFragment() uses to find this child; commit() runs later, so onResume()
                // looks the child up again instead of keeping this reference.
                childFragmentManager.beginTransaction().also { transaction ->
                    transaction.replace(
                        container.id,
                        collectionFragment,
                        "about.settings.collection.fragment.tag"
                    )
                    transaction.commit()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        run {
            // Attaches an adapter only when the collection view is found and either no adapter
            // exists yet or the view holds another one; if the child or its view is missing, the
            // chain stops and adapter stays null.
            collectionFragment()
                ?.collectionView()
                ?.takeIf { adapter == null || it.adapter !== adapter }
                ?.also {
                    adapter = (adapter ?: aboutSettingsAdapter()).also { anAdapter ->
                        it.adapter = anAdapter
                        it.itemAnimator = null
                        it.layoutManager = LinearLayoutManager(view?.context)
                    }
                }
        }
        // Fills only an existing, empty adapter: a null adapter maps to 1 and is skipped, and a
        // resume with all 13 rows already present does not insert them again.
        if ((adapter?.itemCount ?: 1) <= 0) {
            configureDisplayItems()
        }

        // A stored item is dropped here whether or not it was used, so a pending item lasts only
        // until the next resume.
        displayItem = null

        if (isNeededToInvokeOnLoadedCallback) {
            isNeededToInvokeOnLoadedCallback = false
            onLoaded?.invoke(this)
        }
    }

    override fun onBecomeInteractive() {
        // optional implementation
    }

    override fun onBecomeNonInteractive() {
        // optional implementation
    }

    override fun onDestroyView() {
        // The callback runs before clearing, so it still sees every entry in keptObservers().
        onViewWillDestroy?.invoke(this)
        // Only empties the list; nothing here unregisters the receivers.
        observers.clear()
        super.onDestroyView()
    }

    fun display(item: AboutSettingsItem): AboutSettingsFragment {
        displayItem = item

        // Before resume the item is only stored; onResume() shows it if the adapter then exists
        // and is empty.
        if (!isResumed) {
            return this
        }
        // Removing first matters because configureDisplayItems() inserts at position 0, which
        // would put the new rows ahead of the old ones; with no adapter both calls do nothing.
        adapter?.removeAllItems()
        configureDisplayItems()

        displayItem = null

        return this
    }

    fun onLoaded(callback: (AboutSettingsFragment) -> Unit): AboutSettingsFragment {
        onLoaded = callback
        return this
    }

    fun onViewWillDestroy(callback: (AboutSettingsFragment) -> Unit): AboutSettingsFragment {
        onViewWillDestroy = callback
        return this
    }

    /**
     * Returns a new list, so later keepObserver() calls do not change a list already handed out.
     */
    fun keptObservers(): List<BroadcastReceiver> = observers.map { it }

    fun keepObserver(value: BroadcastReceiver): AboutSettingsFragment {
        observers.add(value)
        return this
    }

    fun updateBatteryVoltage(text: String): AboutSettingsFragment {
        // Finds the battery row by the id given in configureDisplayItems(); if it is missing or of
        // another type, the text is dropped, yet updateItemWith is still called.
        val item = adapter?.itemWith(BATTERY_TITLE_AND_SUBTITLE_ID)
            as? TitleAndSubtitleThirdStyleDisplayItem
        item?.subtitleText = text
        adapter?.updateItemWith(BATTERY_TITLE_AND_SUBTITLE_ID)
        return this
    }

    private fun configureDisplayItems(): AboutSettingsFragment {
        // Builds 13 rows, 7 labelled values with 6 spacers of 16 dp between them, converted by
        // dpToPx; when no item is pending, nothing is added.
        displayItem?.also {
            val verticalSpacing = dpToPx(16)
            listOf(
                TitleAndSubtitleThirdStyleDisplayItem(
                    titleText = getString(R.string.app_version),
                    subtitleText = it.appVersionText
                ),
                VerticalSpacingDisplayItem(height = verticalSpacing),
                TitleAndSubtitleThirdStyleDisplayItem(
                    titleText = getString(R.string.name),
                    subtitleText = it.nameText
                ),
                VerticalSpacingDisplayItem(height = verticalSpacing),
                TitleAndSubtitleThirdStyleDisplayItem(
                    titleText = getString(R.string.serial_number),
                    subtitleText = it.serialNumberText
                ),
                VerticalSpacingDisplayItem(height = verticalSpacing),
                TitleAndSubtitleThirdStyleDisplayItem(
                    titleText = getString(R.string.part_number),
                    subtitleText = it.partNumberText
                ),
                VerticalSpacingDisplayItem(height = verticalSpacing),
                TitleAndSubtitleThirdStyleDisplayItem(
                    titleText = getString(R.string.firmware_release),
                    subtitleText = it.firmwareReleaseText
                ),
                VerticalSpacingDisplayItem(height = verticalSpacing),
                TitleAndSubtitleThirdStyleDisplayItem(
                    titleText = getString(R.string.hardware_release),
                    subtitleText = it.hardwareReleaseText
                ),
                VerticalSpacingDisplayItem(height = verticalSpacing),
                TitleAndSubtitleThirdStyleDisplayItem(
                    id = BATTERY_TITLE_AND_SUBTITLE_ID,
                    titleText = getString(R.string.battery_voltage),
                    subtitleText = it.batteryVoltageText
                )
            ).also { settingsCells ->
                adapter?.insertItems(settingsCells, 0)
            }
        }
        return this
    }

    /**
     * Returns null when the fragment is not added, because childFragmentManager throws
     * IllegalStateException without a host, and also when no child has the tag or it is not a
     * CollectionFragment.
     */
    private fun collectionFragment(): CollectionFragment? =
        if (!isAdded) {
            null
        } else {
            childFragmentManager.findFragmentByTag(ABOUT_SETTINGS_COLLECTION_FRAGMENT_TAG)
                as? CollectionFragment
        }
}
