/*
 * Builds a settings screen for managing app data: deleting by age, deleting everything, and
 * choosing a size threshold for an alert, all shown as display items in a child collection
 * fragment. onViewCreated adds a container and places the child fragment in it under a fixed tag.
 * onResume then finds that child, attaches an adapter to its collection view, fills the items
 * while the adapter is empty, and fires onLoaded once. Chained setters store values and patch the
 * matching item by string id when an adapter exists. Taps route by item id to handlers that turn
 * the selected option text into an enum value for the registered callbacks.
 */
package com.brinovan.accurad.raphael.settings

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ButtonFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.MultipleOptionSelectorFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleOnlyFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.DefaultCollectionFragment
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.dpToPx

class AppDataManagerFragment : SubSettingsFragment() {

    /**
     * Cleared before onLoaded is invoked, so only the first onResume reports loading and later
     * resumes do not.
     */
    private var isNeededToInvokeOnLoadedCallback = true
    private var onLoaded: ((AppDataManagerFragment) -> Unit)? = null
    /**
     * Invoked only after the user confirms an option in the alert selector prompt, not when
     * appDataAlertSize(...) is called.
     */
    internal var onSelectedAppDataAlertSize: ((Pair<AppDataManagerFragment, AppDataAlertSize>) -> Unit)? = null
    private var onWillDeleteByAge: ((Pair<AppDataManagerFragment, AgeOfAppData>) -> Unit)? = null
    private var onWillDeleteAll: ((AppDataManagerFragment) -> Unit)? = null
    /**
     * Kept so that items built later by configureDisplayItems show a value set before the adapter
     * existed.
     */
    private var appDataAlertSize = AppDataAlertSize.defaultCase()
    /**
     * An empty value means unset; onResume replaces it with a formatted zero-megabyte text before
     * the items are built.
     */
    private var appDataCurrentSizeText = ""
    /**
     * Stays null until onResume finds the child's collection view; setters called earlier only
     * store their values.
     */
    internal var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>? = null

    companion object {
        @JvmStatic
        fun newInstance(): AppDataManagerFragment {
            return AppDataManagerFragment()
        }
    }

    /**
     * Casts the root to ConstraintLayout, so any other root type throws here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as ConstraintLayout).let { layoutView ->
            val fragmentContainerFrameLayout = FrameLayout(layoutView.context)
            fragmentContainerFrameLayout.id = R.id.appDataManagerSettingsCollectionFragmentContainer
            layoutView.addView(fragmentContainerFrameLayout)
            ConstraintSet().let { constraintSet ->
                constraintSet.connect(fragmentContainerFrameLayout.id, TOP, R.id.subSettingsSubtitleTextView, TOP)
                constraintSet.connect(fragmentContainerFrameLayout.id, START, ConstraintSet.PARENT_ID, START)
                constraintSet.connect(fragmentContainerFrameLayout.id, END, ConstraintSet.PARENT_ID, END)
                constraintSet.connect(fragmentContainerFrameLayout.id, BOTTOM, ConstraintSet.PARENT_ID, BOTTOM)
                constraintSet.applyTo(layoutView)
            }
            title(getString(R.string.manage_app_data))
            val defaultCollectionFragment = DefaultCollectionFragment()
            // The tag must match the one collectionFragment() looks up. commit() schedules the
            // transaction rather than running it at once, so the child is looked up by tag later
            // in onResume instead of here.
            childFragmentManager.beginTransaction().let { transction ->
                transction.replace(fragmentContainerFrameLayout.id, defaultCollectionFragment, "app.data.manager.settings.collection.fragment.tag")
                transction.commit()
            }
        }
    }

    /**
     * No work is needed when interactivity changes on this screen.
     */
    override fun onBecomeInteractive() {}

    override fun onBecomeNonInteractive() {}

    override fun onResume() {
        super.onResume()
        // For example, "%.2f".format(0.0) yields "0.00" (with a locale-dependent separator), which
        // fills the megabytes string resource.
        if (appDataCurrentSizeText.isEmpty()) {
            appDataCurrentSizeText = getString(R.string.number_of_megabytes_string, "%.2f".format(0.0))
        }
        // Rebuilds when no adapter is stored or when the collection view has lost its adapter,
        // such as after the view was recreated. Both cases attach a new adapter.
        if (adapter == null || collectionFragment()?.collectionView()?.adapter == null) {
            collectionFragment()?.let { collectionFragment ->
                collectionFragment.collectionView()?.let { collectionView ->
                    adapter = appDataManagerAdapter().let { a ->
                        a.onSelectItem { id ->
                            when (id) {
                                "delete.by.age.button.id" -> handleOnWillDeleteByAge()
                                "delete.all.button.id" -> handleOnWillDeleteAll()
                                "age.selection.option.selector.id",
                                "app.data.alert.options.selector.id" -> {
                                    // Clear focus from visible input fields before showing the prompt
                                    (collectionView.layoutManager as LinearLayoutManager).let { layoutManager ->
                                        val firstVisibleItemViewPosition = layoutManager.findFirstVisibleItemPosition()
                                        val lastVisibleItemViewPosition = layoutManager.findLastVisibleItemPosition()
                                        // findFirst/LastVisibleItemPosition return -1 when nothing
                                        // is visible; this guard then yields null, so the forEach
                                        // below is skipped.
                                        if (firstVisibleItemViewPosition >= 0 && lastVisibleItemViewPosition >= 0 && (firstVisibleItemViewPosition <= lastVisibleItemViewPosition)) {
                                            val indices = firstVisibleItemViewPosition..lastVisibleItemViewPosition
                                            // Only input view holders are kept. Positions without
                                            // a bound holder, or holders of other types, are
                                            // dropped by mapNotNull.
                                            indices.mapNotNull { position ->
                                                collectionView.findViewHolderForAdapterPosition(position) as? InputFirstStyleItemViewHolder
                                            }
                                        } else {
                                            null
                                        }
                                    }?.forEach { visibleInputFirstStyleItemViewHolder ->
                                        visibleInputFirstStyleItemViewHolder.valueEditText.clearFocus()
                                    }
                                    // The prompt opens after focus is cleared, so a focused text
                                    // field does not keep input while the dialog is up.
                                    showSelectorPromptFor(id)
                                }
                            }
                        }.let { adapter ->
                            collectionView.adapter = adapter
                            // Without an animator, updateItemWith changes appear immediately
                            // instead of animating.
                            collectionView.itemAnimator = null
                            collectionView.layoutManager = LinearLayoutManager(view?.context)
                            adapter
                        }
                    }
                }
            }
        }
        // A null adapter counts as 1, so nothing is built without one. Building only while the
        // list is empty keeps repeated resumes from inserting a second copy of the items at
        // position 0.
        if ((adapter?.itemCount ?: 1) <= 0) {
            configureDisplayItems()
        }
        if (isNeededToInvokeOnLoadedCallback) {
            isNeededToInvokeOnLoadedCallback = false
            onLoaded?.invoke(this)
        }
    }

    /**
     * Finds the value's position in sizeOfAppDataAlertAsList() and shows the option text at that
     * same position, so both lists must be in the same order. For example, a value at index 2
     * shows optionTexts[2]. If the value is missing, indexOf gives -1 and the item stays
     * unchanged, but the stored field is still updated.
     */
    fun appDataAlertSize(value: AppDataAlertSize): AppDataManagerFragment {
        appDataAlertSize = value
        adapter?.let { nonNullAdapter ->
            nonNullAdapter.itemWith("app.data.alert.options.selector.id")?.let { appDataAlertOptionsSelectorDisplayItem ->
                (appDataAlertOptionsSelectorDisplayItem as? MultipleOptionSelectorFirstStyleDisplayItem)?.let { nonNullAppDataAlertOptionsSelectorDisplayItem ->
                    val selectedIndex = sizeOfAppDataAlertAsList().indexOf(value)
                    if ((0 until nonNullAppDataAlertOptionsSelectorDisplayItem.optionTexts.size).contains(selectedIndex)) {
                        nonNullAppDataAlertOptionsSelectorDisplayItem.valueText = nonNullAppDataAlertOptionsSelectorDisplayItem.optionTexts[selectedIndex]
                        nonNullAdapter.updateItemWith(nonNullAppDataAlertOptionsSelectorDisplayItem.id)
                    }
                }
            }
        }
        return this
    }

    /**
     * Updates the item only if it exists; otherwise the stored text is used when
     * configureDisplayItems later builds the title.
     */
    fun appDataCurrentSizeText(value: String): AppDataManagerFragment {
        appDataCurrentSizeText = value
        adapter?.let { nonNullAdapter ->
            nonNullAdapter.itemWith("app.data.current.size.title.id")?.let { appDataCurrentSizeTitleDisplayItem ->
                (appDataCurrentSizeTitleDisplayItem as? TitleOnlyFirstStyleDisplayItem)?.let { nonNullAppDataCurrentSizeTitleDisplayItem ->
                    nonNullAppDataCurrentSizeTitleDisplayItem.titleText = value
                    nonNullAdapter.updateItemWith(nonNullAppDataCurrentSizeTitleDisplayItem.id)
                }
            }
        }
        return this
    }

    /**
     * Must be registered before the first onResume, because the callback fires only once.
     */
    fun onLoaded(callback: (AppDataManagerFragment) -> Unit): AppDataManagerFragment {
        onLoaded = callback
        return this
    }

    fun onWillDeleteByAge(callback: (Pair<AppDataManagerFragment, AgeOfAppData>) -> Unit): AppDataManagerFragment {
        onWillDeleteByAge = callback
        return this
    }

    fun onWillDeleteAll(callback: (AppDataManagerFragment) -> Unit): AppDataManagerFragment {
        onWillDeleteAll = callback
        return this
    }

    fun onSelectedAppDataAlertSize(callback: (Pair<AppDataManagerFragment, AppDataAlertSize>) -> Unit): AppDataManagerFragment {
        onSelectedAppDataAlertSize = callback
        return this
    }

    /**
     * Reads the chosen age from the selector's displayed text. Its index in optionTexts picks the
     * entry in ageOfAppDataAsList(), so both lists must line up. For example, if valueText equals
     * optionTexts[1], the callback receives ageOfAppDataAsList()[1]. If the text is not found, the
     * index is -1 and no callback runs.
     */
    internal fun handleOnWillDeleteByAge(): AppDataManagerFragment {
        adapter?.let { nonNullAdapter ->
            (nonNullAdapter.itemWith("age.selection.option.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem)?.let { nonNullAgeSelectionSelectorDisplayItem ->
                val ageOfAppDataList = ageOfAppDataAsList()
                val selectedIndex = nonNullAgeSelectionSelectorDisplayItem.optionTexts.indexOf(nonNullAgeSelectionSelectorDisplayItem.valueText)
                if ((0 until ageOfAppDataList.size).contains(selectedIndex)) {
                    onWillDeleteByAge?.invoke(Pair(this, ageOfAppDataList[selectedIndex]))
                }
            }
        }
        return this
    }

    internal fun handleOnWillDeleteAll(): AppDataManagerFragment {
        onWillDeleteAll?.invoke(this)
        return this
    }

    /**
     * childFragmentManager throws while the fragment is not attached, so this returns null first
     * in that case.
     */
    private fun collectionFragment(): CollectionFragment? {
        if (isAdded.not()) {
            return null
        }
        return childFragmentManager.findFragmentByTag("app.data.manager.settings.collection.fragment.tag") as? CollectionFragment
    }

    /**
     * Does nothing without a context. Needs at least one age option, because first() throws
     * NoSuchElementException on an empty list; that first option is the default selection.
     */
    private fun configureDisplayItems(): AppDataManagerFragment {
        context?.let { nonNullContext ->
            val ageOfAppData = ageOfAppDataOptionTexts(nonNullContext)
            val appDataSize = sizeOfAppDataAlertOptionTexts(nonNullContext)
            mutableListOf<CollectionItem>().also { collectionItems ->
                collectionItems.add(MultipleOptionSelectorFirstStyleDisplayItem(id = "age.selection.option.selector.id",
                        titleText = getString(R.string.specify_age),
                        valueText = ageOfAppData.first(),
                        optionTexts = ageOfAppData
                ))
                collectionItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
                collectionItems.add(ButtonFirstStyleDisplayItem(id = "delete.by.age.button.id", titleText = getString(R.string.delete)))
                collectionItems.add(VerticalSpacingDisplayItem(height = 4.dpToPx()))
                collectionItems.add(TitleOnlyFirstStyleDisplayItem(titleText = getString(R.string.delete_by_age_desc), fontSize = 11F))
                collectionItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
                collectionItems.add(HorizontalStripDisplayItem(leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()))
                collectionItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
                collectionItems.add(ButtonFirstStyleDisplayItem(id = "delete.all.button.id", titleText = getString(R.string.delete_all)))
                collectionItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
                collectionItems.add(HorizontalStripDisplayItem(leftMargin = 16.dpToPx(), rightMargin = 16.dpToPx()))
                collectionItems.add(VerticalSpacingDisplayItem(height = 16.dpToPx()))
                // The alert selector starts at the stored appDataAlertSize, converted into its
                // option text.
                collectionItems.add(MultipleOptionSelectorFirstStyleDisplayItem(id = "app.data.alert.options.selector.id",
                        titleText = getString(R.string.app_data_alert),
                        valueText = convertSizeToOptionText(nonNullContext, appDataAlertSize),
                        optionTexts =  appDataSize
                ))
                collectionItems.add(VerticalSpacingDisplayItem(height = 8.dpToPx()))
                collectionItems.add(TitleOnlyFirstStyleDisplayItem(titleText = getString(R.string.app_data_alert_desc), fontSize = 11F))
                collectionItems.add(VerticalSpacingDisplayItem(height = 4.dpToPx()))
                // Its id lets appDataCurrentSizeText(...) find and update this title later.
                collectionItems.add(TitleOnlyFirstStyleDisplayItem(id = "app.data.current.size.title.id", titleText = appDataCurrentSizeText, fontSize = 14F))
            }.let { collectionItems ->
                adapter?.insertItems(collectionItems, 0)
            }
        }
        return this
    }

    /**
     * Does nothing unless selectorId names a multiple-option selector item in the adapter. Unknown
     * ids fall back to a generic prompt title.
     */
    internal fun showSelectorPromptFor(selectorId: String): AppDataManagerFragment {
        (adapter?.itemWith(selectorId) as? MultipleOptionSelectorFirstStyleDisplayItem)?.let { nonNullMultipleOptionSelectorFirstStyleDisplayItem ->
            val prompt = when (selectorId) {
                "age.selection.option.selector.id" -> getString(R.string.specify_age)
                "app.data.alert.options.selector.id" -> getString(R.string.app_data_alert)
                else -> getString(R.string.select)
            }
            // A null result means no prompt is shown and nothing else happens.
            showMultipleSelectorPromptFragment(childFragmentManager)?.let { multipleSelectorPromptFragment ->
                multipleSelectorPromptFragment.isSingleSelection(true).title(text = prompt).display(nonNullMultipleOptionSelectorFirstStyleDisplayItem.optionTexts.map { optionText ->
                    MultipleSelectorPromptDisplayItem(optionText, optionText, nonNullMultipleOptionSelectorFirstStyleDisplayItem.valueText == optionText)
                }).onWillTriggerPositiveAction { it: MultipleSelectorPromptFragment ->
                    it.selectedIds().firstOrNull()?.let { selectedOptionText ->
                        nonNullMultipleOptionSelectorFirstStyleDisplayItem.valueText = selectedOptionText
                        adapter?.updateItemWith(selectorId)
                    }
                    it.dismiss()
                    // Only the alert selector reports back immediately. The age choice stays in
                    // the item until handleOnWillDeleteByAge reads it when the delete button is
                    // tapped.
                    if (selectorId == "app.data.alert.options.selector.id") {
                        val appDataAlertSizeList = sizeOfAppDataAlertAsList()
                        // Maps the new text back to an enum by position. For example, picking
                        // optionTexts[0] sends sizeOfAppDataAlertAsList()[0]. An index outside the
                        // list's range sends nothing.
                        val selectedIndex = nonNullMultipleOptionSelectorFirstStyleDisplayItem.optionTexts.indexOf(nonNullMultipleOptionSelectorFirstStyleDisplayItem.valueText)
                        if ((0 until appDataAlertSizeList.size).contains(selectedIndex)) {
                            onSelectedAppDataAlertSize?.invoke(Pair(this, appDataAlertSizeList[selectedIndex]))
                        }
                    }
                }
            }
        }
        return this
    }

}
