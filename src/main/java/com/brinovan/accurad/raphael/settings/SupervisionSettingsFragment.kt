/*
 * Renders supervision settings as a list of display items inside a child
 * DefaultCollectionFragment, which onViewCreated places in a container built in code and which is
 * later looked up by tag. On the first resume after each view is created, it builds the adapter
 * and wires item selection to RadResponder callbacks, SpirView input toggling and a single-choice
 * prompt. It then fills the SpirView section from the SupervisionSettingsItem given to display().
 * Callers add and remove the RadResponder section with addRadResponderDisplayItems and
 * removeRadResponderDisplayItems, and the update methods restyle its button and event selection in
 * place. Results go back through callbacks set by the chained setters, and through
 * updatedSupervisionSettingsItem, which reads edited values from the adapter's items.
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
import com.brinovan.accurad.raphael.models.ButtonFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.MultipleOptionSelectorFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.SupervisionSettingsItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleFourthStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitleWithLoaderFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitledRunningSwitchDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.DefaultCollectionFragment
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.RunningSwitch
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.forceHideKeyboardFrom
import com.brinovan.accurad.raphael.shared.log
import java.util.Locale

class SupervisionSettingsFragment : SubSettingsFragment() {

    /**
     * Each callback slot below is filled by the chained setter of the same name. A setter replaces
     * any earlier callback, and a slot left null is skipped through ?.invoke.
     */
    private var onLoaded: ((SupervisionSettingsFragment) -> Unit)? = null

    private var onResumed: ((SupervisionSettingsFragment) -> Unit)? = null
    private var onPaused: ((SupervisionSettingsFragment) -> Unit)? = null
    private var selectedOption: Pair<String, String>? = null

    /**
     * Receives the fragment and a message resolved from the string resource id that the adapter's
     * invalid-input hook passes in onResume.
     */
    private var showInvalidInputMessage: ((SupervisionSettingsFragment, String) -> Unit)? = null

    private var onPressRadResponderButton: ((SupervisionSettingsFragment) -> Unit)? = null
    private var onPressRadResponderRegister: ((SupervisionSettingsFragment) -> Unit)? = null
    private var onPressRadResponderSelectEvent: ((SupervisionSettingsFragment) -> Unit)? = null
    private var onViewWillDestroy: ((SupervisionSettingsFragment) -> Unit)? = null
    /**
     * Receives the fragment paired with true or false, matching the RadResponder switch entry
     * picked in the list.
     */
    private var onChangeRadResponderState: ((Pair<SupervisionSettingsFragment, Boolean>) -> Unit)? = null
    private var onWillCheckRadResponderState: ((SupervisionSettingsFragment) -> Unit)? = null
    /**
     * Null until the first onResume after a view is created, and reset to null in onDestroyView.
     * While it is null, every public update method returns early or does nothing.
     */
    internal var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>? = null
    /**
     * Last item given to display(). It outlives view recreation, so onResume can refill an empty
     * adapter, and addRadResponderDisplayItems refuses to run without it.
     */
    private var displayItem: SupervisionSettingsItem? = null
    /**
     * Receivers handed in through keepObserver. They are only stored and returned here, and the
     * list is emptied when the view is destroyed.
     */
    private var observers = mutableListOf<BroadcastReceiver>()
    /**
     * Never reset in onDestroyView, so onLoaded fires automatically only on the first resume of
     * this fragment instance. reloadUI can fire it again on demand.
     */
    private var isNeededToInvokeOnLoadedCallback = true
    /**
     * Starts true, so the first resume asks for a RadResponder state check. The RadResponder
     * button handlers set it again, so the next resume repeats the check.
     */
    private var isNeededToCheckRadResponderState = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // NOTE: Container of the collection fragment is created in code, below the subtitle
        val constraintLayout = view as ConstraintLayout
        // The container takes the same id that the child transaction below targets, so the
        // collection fragment is placed in this view.
        val container = FrameLayout(constraintLayout.context).also {
            it.id = R.id.displaySettingsCollectionFragmentContainer
        }
        constraintLayout.addView(container)

        // Pins the container to the parent's start, end and bottom edges, with its top edge
        // aligned to the top of the subtitle view.
        ConstraintSet().also {
            it.connect(container.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            it.connect(container.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            it.connect(container.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            it.connect(
                container.id,
                ConstraintSet.TOP,
                R.id.subSettingsSubtitleTextView,
                ConstraintSet.TOP
            )
        }.applyTo(constraintLayout)

        title(getString(R.string.supervision))

        // collectionFragment() searches for the tag given here. commit() only schedules the
        // transaction, so the child may not be attached yet when this method returns.
        childFragmentManager.beginTransaction().also {
            it.replace(
                R.id.displaySettingsCollectionFragmentContainer,
                DefaultCollectionFragment(),
                "supervision.settings.collection.fragment.tag"
            )
        }.commit()
    }

    override fun onDestroyView() {
        // Runs the destroy callback first, while keptObservers() still returns the stored
        // receivers. Then it drops them and the adapter, so the next view gets a fresh adapter in
        // onResume.
        onViewWillDestroy?.invoke(this)
        observers.clear()
        adapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Builds the adapter once per view. If the child fragment or its list view is not
        // available yet, nothing is built and the steps below see a null adapter.
        if (null == adapter) {
            collectionFragment()?.collectionView()?.also { collectionView ->
                fun onInputFocusChange(focusedView: View?) {
                    // Handles focus changes from the input cells. It grows the bottom padding
                    // while a field is focused and, once no visible input holds focus, hides the
                    // keyboard and scrolls back. The guards stop all work once the fragment has
                    // left its activity.
                    if (!isAdded || isRemoving || isDetached) return

                    val materialActivity = activity ?: return
                    val editTextView = focusedView ?: return
                    val layoutManager = collectionView.layoutManager as LinearLayoutManager
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                    // Adds 216 dp of bottom padding while the edited field is focused, so the last
                    // rows can scroll above the keyboard; losing focus sets it back to 0. This
                    // runs before the range checks, so the padding changes even when no rows are
                    // visible.
                    collectionView.setPadding(0, 0, 0, if (editTextView.isFocused) 216.dpToPx() else 0)

                    // findFirstVisibleItemPosition and findLastVisibleItemPosition return
                    // RecyclerView.NO_POSITION (-1) when no row is laid out, so an empty or
                    // unmeasured list stops here.
                    if (firstVisibleItemPosition < 0 || lastVisibleItemPosition < 0) return
                    if (firstVisibleItemPosition > lastVisibleItemPosition) return

                    val viewHolders = mutableListOf<InputFirstStyleItemViewHolder>()

                    // Only laid-out rows have view holders, so the scan covers the visible range,
                    // for example positions 3..9, and collects the input cells among them.
                    for (interator in firstVisibleItemPosition..lastVisibleItemPosition) {
                        val viewHolder = collectionView.findViewHolderForAdapterPosition(interator)

                        if (viewHolder is InputFirstStyleItemViewHolder) {
                            viewHolders.add(viewHolder)
                        }
                    }

                    // When focus moves from one visible field to another, the keyboard stays. Only
                    // when none of them is focused is it hidden and the list scrolled back by the
                    // same 216 dp the padding added. The scroll is posted, so it runs after the
                    // current focus event has finished.
                    if (!viewHolders.map { it.valueEditText.isFocused }.contains(true)) {
                        materialActivity.forceHideKeyboardFrom(editTextView)
                        collectionView.post {
                            collectionView.scrollBy(0, -216.dpToPx())
                        }
                    }
                }

                // The second lambda turns a string resource id from the adapter into text and
                // forwards it to showInvalidInputMessage.
                adapter = supervisionSettingsAdapter(
                    ::onInputFocusChange,
                    { showInvalidInputMessage?.invoke(this, getString(it)) }
                ).onSelectItem { id ->
                    when (id) {

                        "supervision.radresponder.enabled.switch.item.id" -> {
                            // The caller is told first; then the RadResponder button and the event
                            // selection corner are enabled or greyed to match the new choice.
                            onChangeRadResponderState?.invoke(Pair(this, true))
                            updateRadResponderButton(true).updateRadResponderEventSelection(true)
                        }

                        "supervision.radresponder.disabled.switch.item.id" -> {
                            onChangeRadResponderState?.invoke(Pair(this, false))
                            updateRadResponderButton(false).updateRadResponderEventSelection(false)
                        }

                        "enabled.supervision.spirview.switch.item.id" -> {
                            // Turning SpirView on or off only enables or greys the URL, port,
                            // username and password inputs; their values stay in the list.
                            updateBrinovanSupervisionDisplayItems(true)
                        }


                        "disabled.supervision.spirview.switch.item.id" -> {
                            updateBrinovanSupervisionDisplayItems(false)
                        }

                        "supervision.radresponder.registerequipment.button.id" -> {
                            onPressRadResponderRegister?.invoke(this)
                            // Set after the press is handed to the caller, so the next onResume
                            // calls onWillCheckRadResponderState again.
                            isNeededToCheckRadResponderState = true
                        }

                        "supervision.radresponder.button.id" -> {
                            onPressRadResponderButton?.invoke(this)
                            isNeededToCheckRadResponderState = true
                        }

                        "supervision.radresponder.event.selection.item.id" -> {
                            onPressRadResponderSelectEvent?.invoke(this)
                            isNeededToCheckRadResponderState = true
                        }

                        "service.selection.options.selector.id" -> {
                            // Before the selector prompt opens, focus is cleared from every
                            // visible input so that no text field stays focused under the prompt.
                            // The range checks match those in onInputFocusChange.
                            val layoutManager = collectionView.layoutManager as LinearLayoutManager
                            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                            if (firstVisibleItemPosition >= 0 && lastVisibleItemPosition >= 0 &&
                                firstVisibleItemPosition <= lastVisibleItemPosition
                            ) {
                                val viewHolders = mutableListOf<InputFirstStyleItemViewHolder>()

                                for (interator in firstVisibleItemPosition..lastVisibleItemPosition) {
                                    val viewHolder = collectionView.findViewHolderForAdapterPosition(interator)

                                    if (viewHolder is InputFirstStyleItemViewHolder) {
                                        viewHolders.add(viewHolder)
                                    }
                                }

                                viewHolders.forEach { it.valueEditText.clearFocus() }
                            }

                            showSelectorPromptFor(id)
                        }


                        else -> Unit
                    }
                }.also {
                    collectionView.adapter = it
                }

                // With no item animator, each updateItemWith refresh redraws its row in place,
                // without a change animation.
                collectionView.itemAnimator = null
                collectionView.layoutManager = LinearLayoutManager(context)
            }
        }

        // itemCount falls back to 1 when there is no adapter. The list is therefore filled only
        // when an adapter exists, holds no items and display() has already supplied data, for
        // example when display() ran before the fragment was resumed or after the view was
        // recreated.
        if ((adapter?.itemCount ?: 1) <= 0 && null != displayItem) {
            configureDisplayItems()
        }

        if (isNeededToInvokeOnLoadedCallback) {
            // Cleared before the callback runs, so later resumes of this instance skip it.
            isNeededToInvokeOnLoadedCallback = false
            onLoaded?.invoke(this)
        }

        if(isNeededToCheckRadResponderState) {
            isNeededToCheckRadResponderState = false
            onWillCheckRadResponderState?.invoke(this)
        }

        // Runs on every resume, after the one-shot callbacks above.
        onResumed?.invoke(this)
    }

    override fun onPause() {
        super.onPause()

        onPaused?.invoke(this)
    }

    override fun onBecomeInteractive() {
        // Interactivity changes touch only the interactive and clickable flags; lock changes also
        // restyle the items as enabled or disabled.
        toggleInteractivity(true)
    }

    override fun onBecomeNonInteractive() {
        toggleInteractivity(false)
    }

    override fun onBecomeLocked() {
        toggleInteractivity(false)
        toggleEnableStatus(false)
    }

    override fun onBecomeUnlocked() {
        // Order matters here. toggleEnableStatus ANDs the current button interactivity and switch
        // clickability with the new state, so interactivity must be restored first. After a lock,
        // a switch has isSwitchClickable false: toggleInteractivity(true) sets it to true, and
        // true && true then keeps it true. The reverse order would leave it false.
        toggleInteractivity(true)
        toggleEnableStatus(true)
    }

    fun display(item: SupervisionSettingsItem): SupervisionSettingsFragment {
        displayItem = item

        // Before the fragment is resumed, the item is only stored; onResume fills the list from it
        // once the adapter exists and is empty.
        if (!isResumed) return this

        // Clearing removes every row, including any RadResponder section, but only the SpirView
        // section is rebuilt here. Callers must re-add RadResponder rows with
        // addRadResponderDisplayItems.
        adapter?.removeAllItems()

        configureDisplayItems()

        return this
    }

    fun updatedSupervisionSettingsItem(): SupervisionSettingsItem? {
        // Reads back the values now held by the list items, not the item passed to display(). A
        // missing input gives an empty string, a missing switch gives false for spirViewIsEnabled,
        // and a null adapter returns null.
        val collectionAdapter = adapter ?: return null
        val isEnabledSwitchItem = collectionAdapter.itemWith("supervision.spriview.mobile.switch.id") as? TitledRunningSwitchDisplayItem
        val brinovanSupervisionUrlItem = collectionAdapter.itemWith("url.address.input.id") as? InputFirstStyleDisplayItem
        val brinovanSupervisionPortItem = collectionAdapter.itemWith("port.input.id") as? InputFirstStyleDisplayItem
        val brinovanSupervisionUsernameItem = collectionAdapter.itemWith("username.input.id") as? InputFirstStyleDisplayItem
        val brinovanSupervisionPasswordItem = collectionAdapter.itemWith("password.input.id") as? InputFirstStyleDisplayItem

        val brinovanSupervisionUrl = brinovanSupervisionUrlItem?.valueText ?: ""
        val brinovanSupervisionPort = brinovanSupervisionPortItem?.valueText ?: ""

        log("updatedSupervisionSettingsItem url=${brinovanSupervisionUrl}, port=${brinovanSupervisionPort}")

        return SupervisionSettingsItem(
            spirViewIsEnabled = isEnabledSwitchItem?.idOfSelectedItem == "enabled.supervision.spirview.switch.item.id",

            brinovanSupervisionUrl = brinovanSupervisionUrl,
            brinovanSupervisionPort = brinovanSupervisionPort,
            brinovanSupervisionUsername = brinovanSupervisionUsernameItem?.valueText ?: "",
            brinovanSupervisionPassword = brinovanSupervisionPasswordItem?.valueText ?: ""
        )
    }

    fun removeAllDisplayItems(): SupervisionSettingsFragment {
        // displayItem is kept, so a list emptied here is refilled by the next onResume.
        adapter?.removeAllItems()

        return this
    }

    fun showBrinovanSupervisionDisplayItems(): SupervisionSettingsFragment {
        // Needs both an adapter and display data; otherwise nothing is inserted.
        val collectionAdapter = adapter ?: return this
        val item = displayItem ?: return this
        val brinovanSupervisionUrl = item.brinovanSupervisionUrl
        val brinovanSupervisionPort = item.brinovanSupervisionPort
        val brinovanSupervisionUsername = item.brinovanSupervisionUsername
        val brinovanSupervisionPassword = item.brinovanSupervisionPassword
        // New items go before the last service selector, or at the top when there is none
        val serviceSelectionItemIndex = collectionAdapter.lastIndexOfItemWith { it.id == "service.selection.options.selector.id" }

        // Row order: spacing, section title, strip, the SpirView switch, then the URL, port,
        // username and password inputs, each separated by strip and spacing rows. Spacing and
        // strip rows get no explicit id here.
        val newItems = mutableListOf<CollectionItem>().apply {

            this += VerticalSpacingDisplayItem(height = 16.dpToPx())

            this += TitleAndSubtitleSecondStyleDisplayItem(
                titleText = getString(R.string.spirview_mobile)
            )

            this += VerticalSpacingDisplayItem(height = 8.dpToPx())

            this += HorizontalStripDisplayItem(
                leftMargin = 12.dpToPx(),
                rightMargin = 16.dpToPx()
            )

            this += VerticalSpacingDisplayItem(height = 16.dpToPx())

            // Preselects the yes or no entry from spirViewIsEnabled. Picking an entry later
            // reaches the enabled and disabled SpirView cases in onSelectItem.
            this += TitledRunningSwitchDisplayItem(
                id = "supervision.spriview.mobile.switch.id",
                titleText = getString(R.string.enabled),
                items = listOf(
                    RunningSwitch.Item(
                        id = "enabled.supervision.spirview.switch.item.id",
                        title = getString(R.string.yes)
                    ),
                    RunningSwitch.Item(
                        id = "disabled.supervision.spirview.switch.item.id",
                        title = getString(R.string.no)
                    )
                ),
                idOfSelectedItem = if (item.spirViewIsEnabled) {
                    "enabled.supervision.spirview.switch.item.id"
                } else {
                    "disabled.supervision.spirview.switch.item.id"
                }
            )

            this += VerticalSpacingDisplayItem(height = 16.dpToPx())

            this += HorizontalStripDisplayItem(
                leftMargin = 16.dpToPx(),
                rightMargin = 16.dpToPx()
            )

            this += VerticalSpacingDisplayItem(height = 16.dpToPx())

            this += InputFirstStyleDisplayItem(
                id = "url.address.input.id",
                titleText = getString(R.string.url_address),
                valueText = brinovanSupervisionUrl,
                cellResourceId = R.layout.cell_input_first_style_3
            )

            this += VerticalSpacingDisplayItem(height = 16.dpToPx())

            this += HorizontalStripDisplayItem(
                leftMargin = 16.dpToPx(),
                rightMargin = 16.dpToPx()
            )

            this += VerticalSpacingDisplayItem(height = 16.dpToPx())

            this += InputFirstStyleDisplayItem(
                id = "port.input.id",
                titleText = getString(R.string.port),
                valueText = brinovanSupervisionPort
            )

            this += VerticalSpacingDisplayItem(height = 16.dpToPx())

            this += HorizontalStripDisplayItem(
                leftMargin = 16.dpToPx(),
                rightMargin = 16.dpToPx()
            )

            this += VerticalSpacingDisplayItem(height = 16.dpToPx())

            this += InputFirstStyleDisplayItem(
                id = "username.input.id",
                titleText = getString(R.string.username),
                valueText = brinovanSupervisionUsername
            )

            this += VerticalSpacingDisplayItem(height = 16.dpToPx())

            this += HorizontalStripDisplayItem(
                leftMargin = 16.dpToPx(),
                rightMargin = 16.dpToPx()
            )

            this += VerticalSpacingDisplayItem(height = 16.dpToPx())

            this += InputFirstStyleDisplayItem(
                id = "password.input.id",
                titleText = getString(R.string.password),
                valueText = brinovanSupervisionPassword
            )

            this += VerticalSpacingDisplayItem(height = 16.dpToPx())

        }

        // lastIndexOfItemWith gives a negative value when no selector exists, and that is mapped
        // to position 0. For example, a selector at index 5 makes the new block start at 5, ahead
        // of it.
        collectionAdapter.insertItems(newItems, if (serviceSelectionItemIndex < 0) 0 else serviceSelectionItemIndex)

        return this
    }


    fun updateBrinovanSupervisionDisplayItems(isEnabled: Boolean): SupervisionSettingsFragment {
        // Styles the four inputs in place. Enabled inputs are interactive with white titles;
        // disabled ones are neither interactive nor enabled and get the translucent white title.
        // Inputs not in the list are dropped by listOfNotNull.
        val collectionAdapter = adapter ?: return this
        collectionAdapter.also { collectionAdapter ->
            val brinovanSupervisionUrlItem = collectionAdapter.itemWith("url.address.input.id") as? InputFirstStyleDisplayItem
            val brinovanSupervisionPortItem = collectionAdapter.itemWith("port.input.id") as? InputFirstStyleDisplayItem
            val brinovanSupervisionUsernameItem = collectionAdapter.itemWith("username.input.id") as? InputFirstStyleDisplayItem
            val brinovanSupervisionPasswordItem = collectionAdapter.itemWith("password.input.id") as? InputFirstStyleDisplayItem

            listOfNotNull(
                brinovanSupervisionUrlItem,
                brinovanSupervisionPortItem,
                brinovanSupervisionUsernameItem,
                brinovanSupervisionPasswordItem
            ).forEach {
                it.isInteractive = isEnabled
                it.isEnabled = isEnabled
                it.titleColorResource = if (isEnabled) android.R.color.white else R.color.white_with_opacity_1
                collectionAdapter.updateItemWith(it.id)
            }
        }

        return this
    }

    fun removeRadResponderDisplayItems(): SupervisionSettingsFragment {
        val collectionAdapter = adapter ?: return this
        val ids: List<String> = listOf(
            "supervision.settings.radresponder.enable.switch.id",
            "supervision.radresponder.event.selection.item.id",
            "supervision.radresponder.button.id",
            "supervision.radresponder.registerequipment.button.id"
        )

        // Matching ids are gathered first and removed afterwards, because removing rows while
        // walking indexes would shift later positions and skip rows.
        val filteredIds = mutableListOf<String>()

        for (i in 0 until collectionAdapter.itemCount) {
            val id = collectionAdapter.itemAt(i)?.id
            // Keeps the listed switch, event selection and button ids, plus every id carrying the
            // RadResponder prefix, which addRadResponderDisplayItems gives to its spacing, strip,
            // title and loader rows.
            if(null != id && (ids.contains(id) || ids.any {
                    id.startsWith("supervision.radresponder.prefix.id")
            })) filteredIds.add(id)
        }

        filteredIds.forEach(collectionAdapter::removeItemWith)

        return this
    }

    /**
     * Appends the RadResponder section to the adapter: the enable switch and,
     * depending on the given state, a loader, the event selection and the action buttons.
     */
    fun addRadResponderDisplayItems(
        radResponderState: RadreponderViewOptions
    ): SupervisionSettingsFragment {
        // Returns without change unless an adapter exists and display() has stored data.
        val collectionAdapter = adapter ?: return this
        displayItem ?: return this
        // isEnabled only sets the switch choice and whether the buttons are enabled; which rows
        // appear depends on the flags read below.
        val isEnabled = radResponderState.isRadreponderEnabled
        val newItems = mutableListOf<CollectionItem>()

        newItems += VerticalSpacingDisplayItem(height = 32.dpToPx())

        newItems += TitleAndSubtitleSecondStyleDisplayItem(
            titleText = getString(R.string.rad_responder)
        )

        newItems += VerticalSpacingDisplayItem(height = 8.dpToPx())

        newItems += HorizontalStripDisplayItem(
            leftMargin = 16.dpToPx(),
            rightMargin = 16.dpToPx()
        )

        newItems += VerticalSpacingDisplayItem(height = 16.dpToPx())

        newItems += TitledRunningSwitchDisplayItem(
            id = "supervision.settings.radresponder.enable.switch.id",
            titleText = getString(R.string.enabled),
            items = listOf(
                RunningSwitch.Item(
                    id = "supervision.radresponder.enabled.switch.item.id",
                    title = getString(R.string.yes)
                ),
                RunningSwitch.Item(
                    id = "supervision.radresponder.disabled.switch.item.id",
                    title = getString(R.string.no)
                )
            ),
            idOfSelectedItem = if (isEnabled) {
                "supervision.radresponder.enabled.switch.item.id"
            } else {
                "supervision.radresponder.disabled.switch.item.id"
            }
        )

        newItems += VerticalSpacingDisplayItem(height = 16.dpToPx())

        val isAuthorized = radResponderState.isAuthorized
        val equipmentRegistered = radResponderState.equipmentRegistered

        // Row choice: not authorized gives an Authorize button; authorized and loading gives a
        // loader row; authorized, not loading and registered gives the event selection and a
        // Refresh button; otherwise Register and Refresh buttons. The Authorize and Refresh
        // buttons share one id, so updateRadResponderButton reaches whichever one is shown.
        if (isAuthorized) {
            if (radResponderState.eventsLoading) {
                newItems += HorizontalStripDisplayItem(
                    leftMargin = 16.dpToPx(),
                    rightMargin = 16.dpToPx()
                )

                newItems += VerticalSpacingDisplayItem(height = 16.dpToPx())

                // This id is replaced by a prefixed one in the mapping below, so removal finds the
                // loader through the prefix.
                newItems += TitleWithLoaderFirstStyleDisplayItem(
                    id = "supervision.radresponder.loadingequipment.id",
                    titleText = getString(R.string.radresponder_loading_events),
                    isLoaderVisible = true
                )

                newItems += VerticalSpacingDisplayItem(height = 16.dpToPx())
            } else if (equipmentRegistered) {
                newItems += HorizontalStripDisplayItem(
                    leftMargin = 16.dpToPx(),
                    rightMargin = 16.dpToPx()
                )

                newItems += VerticalSpacingDisplayItem(height = 16.dpToPx())

                // The subtitle shows the event name from the state, which is an empty string by
                // default.
                newItems += TitleAndSubtitleFourthStyleDisplayItem(
                    id = "supervision.radresponder.event.selection.item.id",
                    titleText = getString(R.string.dose_readings_sent_to_event),
                    subtitleText = radResponderState.eventName,
                    cornerText = getString(R.string.edit).uppercase(Locale.getDefault()),
                    cornerIconDrawableResource = R.drawable.pencil_and_paper_icon
                )

                newItems += VerticalSpacingDisplayItem(height = 16.dpToPx())

                newItems += HorizontalStripDisplayItem(
                    leftMargin = 16.dpToPx(),
                    rightMargin = 16.dpToPx()
                )

                newItems += VerticalSpacingDisplayItem(height = 16.dpToPx())

                newItems += ButtonFirstStyleDisplayItem(
                    id = "supervision.radresponder.button.id",
                    titleText = getString(R.string.refresh),
                    isEnabled = isEnabled
                )

                newItems += VerticalSpacingDisplayItem(height = 32.dpToPx())
            } else {
                newItems += HorizontalStripDisplayItem(
                    leftMargin = 16.dpToPx(),
                    rightMargin = 16.dpToPx()
                )

                newItems += VerticalSpacingDisplayItem(height = 16.dpToPx())

                // The Register button has its own id, which updateRadResponderButton does not
                // touch.
                newItems += ButtonFirstStyleDisplayItem(
                    id = "supervision.radresponder.registerequipment.button.id",
                    titleText = getString(R.string.register),
                    isEnabled = isEnabled
                )

                newItems += VerticalSpacingDisplayItem(height = 16.dpToPx())

                newItems += HorizontalStripDisplayItem(
                    leftMargin = 16.dpToPx(),
                    rightMargin = 16.dpToPx()
                )

                newItems += VerticalSpacingDisplayItem(height = 16.dpToPx())

                newItems += ButtonFirstStyleDisplayItem(
                    id = "supervision.radresponder.button.id",
                    titleText = getString(R.string.refresh),
                    isEnabled = isEnabled
                )

                newItems += VerticalSpacingDisplayItem(height = 32.dpToPx())
            }
        } else {
            newItems += HorizontalStripDisplayItem(
                leftMargin = 16.dpToPx(),
                rightMargin = 16.dpToPx()
            )

            newItems += VerticalSpacingDisplayItem(height = 16.dpToPx())

            newItems += ButtonFirstStyleDisplayItem(
                id = "supervision.radresponder.button.id",
                titleText = getString(R.string.authorize),
                isEnabled = isEnabled
            )

            newItems += VerticalSpacingDisplayItem(height = 32.dpToPx())
        }

        // Decorative items get unique prefixed ids so that they can be removed later
        val mapedItems = newItems.mapIndexed { index, collectionItem ->
            when(collectionItem) {
                is VerticalSpacingDisplayItem -> {
                    // The suffix is the row's index in newItems, so the rows of one call get
                    // distinct ids: the first spacing becomes prefix.id.0 and the section title
                    // prefix.id.1.
                    collectionItem.copy(
                        id = "supervision.radresponder.prefix.id.${index}"
                    )
                }

                is HorizontalStripDisplayItem -> {
                    collectionItem.copy(
                        id = "supervision.radresponder.prefix.id.${index}"
                    )
                }

                is TitleAndSubtitleSecondStyleDisplayItem -> {
                    collectionItem.copy(
                        id = "supervision.radresponder.prefix.id.${index}"
                    )
                }

                is TitleWithLoaderFirstStyleDisplayItem -> {
                    collectionItem.copy(
                        id = "supervision.radresponder.prefix.id.${index}"
                    )
                }

                else -> {
                    // Switch, event selection and button rows keep their fixed ids, so the update
                    // and toggle methods can find them.
                    collectionItem
                }
            }
        }

        // Asks for insertion at itemCount - 1, for example position 19 in a list of 20 rows,
        // placing the block ahead of the row that was last.
        collectionAdapter.insertItems(mapedItems, collectionAdapter.itemCount - 1)

        return this
    }

    fun updateRadResponderButton(
        isSupervisionEnabled: Boolean,
        label: String? = null
    ): SupervisionSettingsFragment {
        val collectionAdapter = adapter ?: return this
        // Targets the shared RadResponder button id, so it reaches whichever of Authorize or
        // Refresh is present; returns unchanged when that row is absent.
        val item = collectionAdapter.itemWith("supervision.radresponder.button.id") as? ButtonFirstStyleDisplayItem
            ?: return this

        // A null label keeps the current title; only the enabled flag always changes.
        label?.also { item.titleText = it }
        item.isEnabled = isSupervisionEnabled

        collectionAdapter.updateItemWith("supervision.radresponder.button.id")

        return this
    }

    fun updateRadResponderEventSelection(
        isEnabled: Boolean? = null,
        subtitleText: String? = null
    ): SupervisionSettingsFragment {
        val collectionAdapter = adapter ?: return this
        val item = collectionAdapter.itemWith("supervision.radresponder.event.selection.item.id") as? TitleAndSubtitleFourthStyleDisplayItem
            ?: return this

        // A null isEnabled leaves clickability, colours and icon as they are, so a call with only
        // subtitleText changes just the text. This styling matches what toggleEnableStatus applies
        // to the same row.
        isEnabled?.also {
            item.isCornerClickable = it
            item.cornerTextColorResource = if(it) R.color.sky_blue_1 else R.color.white_with_opacity_1
            item.textColorResource = if(it) R.color.white else R.color.white_with_opacity_1
            item.cornerIconDrawableResource = if(it) {
                R.drawable.pencil_and_paper_icon
            } else {
                R.drawable.pencil_and_paper_disabled_icon
            }
        }

        subtitleText?.also { item.subtitleText = it }

        collectionAdapter.updateItemWith("supervision.radresponder.event.selection.item.id")

        return this
    }

    /**
     * Returns a copy, so a caller iterating it is not affected by later keepObserver calls or by
     * the clearing in onDestroyView.
     */
    fun keptObservers(): List<BroadcastReceiver> = observers.toList()
    fun keepObserver(value: BroadcastReceiver): SupervisionSettingsFragment {
        observers.add(value)

        return this
    }

    fun onLoaded(callback: (SupervisionSettingsFragment) -> Unit): SupervisionSettingsFragment {
        // Each setter stores its callback and returns this, so callers can chain them after
        // newInstance().
        onLoaded = callback
        return this
    }

    fun onResumed(callback: (SupervisionSettingsFragment) -> Unit): SupervisionSettingsFragment {
        onResumed = callback
        return this
    }

    fun onPaused(callback: (SupervisionSettingsFragment) -> Unit): SupervisionSettingsFragment {
        onPaused = callback
        return this
    }

    fun onPressRadResponderButton(callback: (SupervisionSettingsFragment) -> Unit): SupervisionSettingsFragment {
        onPressRadResponderButton = callback

        return this
    }


    fun onPressRadResponderRegister(callback: (SupervisionSettingsFragment) -> Unit): SupervisionSettingsFragment {
        onPressRadResponderRegister = callback

        return this
    }

    fun onPressRadResponderSelectEvent(callback: (SupervisionSettingsFragment) -> Unit): SupervisionSettingsFragment {
        onPressRadResponderSelectEvent = callback

        return this
    }

    fun onViewWillDestroy(callback: (SupervisionSettingsFragment) -> Unit): SupervisionSettingsFragment {
        onViewWillDestroy = callback

        return this
    }

    fun onChangeRadResponderState(callback: (Pair<SupervisionSettingsFragment, Boolean>) -> Unit): SupervisionSettingsFragment {
        onChangeRadResponderState = callback

        return this
    }

    fun onWillCheckRadResponderState(callback: (SupervisionSettingsFragment) -> Unit): SupervisionSettingsFragment {
        onWillCheckRadResponderState = callback

        return this
    }

    fun showInvalidInputMessage(callback: (SupervisionSettingsFragment, String) -> Unit): SupervisionSettingsFragment {
        showInvalidInputMessage = callback
        return this
    }

    fun reloadUI() {
        // Calls onLoaded directly, regardless of the one-shot flag used in onResume.
        onLoaded?.invoke(this)
    }

    private fun collectionFragment(): CollectionFragment? {
        // childFragmentManager throws when the fragment is not attached, so the lookup is skipped
        // and null is returned.
        if (!isAdded) return null

        return childFragmentManager.findFragmentByTag("supervision.settings.collection.fragment.tag") as? CollectionFragment
    }

    private fun configureDisplayItems(): SupervisionSettingsFragment {
        // Only the SpirView section is built from displayItem; the RadResponder section comes from
        // addRadResponderDisplayItems.
        showBrinovanSupervisionDisplayItems()

        return this
    }

    private fun toggleInteractivity(isInteractive: Boolean): SupervisionSettingsFragment {
        val collectionAdapter = adapter
        // An id missing from the list, or a null adapter, yields a null item that falls to the
        // else branch. The same id list therefore works whether or not the RadResponder rows are
        // shown.
        val interactableItemIds = listOfInteractibleIds()

        interactableItemIds.forEach { id ->
            when (val item = collectionAdapter?.itemWith(id)) {
                is MultipleOptionSelectorFirstStyleDisplayItem -> {
                    item.also {
                        it.isInteractive = isInteractive
                        collectionAdapter?.updateItemWith(id)
                    }
                }

                is InputFirstStyleDisplayItem -> {
                    item.also {
                        it.isInteractive = isInteractive
                        collectionAdapter?.updateItemWith(id)
                    }
                }

                is ButtonFirstStyleDisplayItem -> {
                    item.also {
                        it.isInteractive = isInteractive
                        collectionAdapter?.updateItemWith(id)
                    }
                }

                is TitledRunningSwitchDisplayItem -> {
                    item.also {
                        // Switches and the event selection use their own click flags instead of
                        // isInteractive.
                        it.isSwitchClickable = isInteractive
                        collectionAdapter?.updateItemWith(id)
                    }
                }

                is TitleAndSubtitleFourthStyleDisplayItem -> {
                    item.also {
                        it.isCornerClickable = isInteractive
                        collectionAdapter?.updateItemWith(id)
                    }
                }

                else -> Unit
            }
        }

        return this
    }

    private fun toggleEnableStatus(isEnabled: Boolean): SupervisionSettingsFragment {
        val collectionAdapter = adapter
        // Enabling or disabling restyles titles with white or the translucent white colour and
        // refreshes each row that is found.
        val interactableItemIds = listOfInteractibleIds()

        interactableItemIds.forEach { id ->
            when (val item = collectionAdapter?.itemWith(id)) {
                is MultipleOptionSelectorFirstStyleDisplayItem -> {
                    item.also {
                        it.isEnabled = isEnabled
                        it.titleColorResource = if (it.isEnabled) android.R.color.white else R.color.white_with_opacity_1
                        collectionAdapter?.updateItemWith(id)
                    }
                }

                is InputFirstStyleDisplayItem -> {
                    item.also {
                        it.isEnabled = isEnabled
                        it.titleColorResource = if (it.isEnabled) android.R.color.white else R.color.white_with_opacity_1
                        collectionAdapter?.updateItemWith(id)
                    }
                }

                is ButtonFirstStyleDisplayItem -> {
                    item.also {
                        // A button stays interactive only if it already was and the new state is
                        // enabled; for example, interactive true with isEnabled false gives false.
                        it.isInteractive = it.isInteractive && isEnabled
                        it.isEnabled = isEnabled
                        collectionAdapter?.updateItemWith(id)
                    }
                }

                is TitledRunningSwitchDisplayItem -> {
                    item.also {
                        // Switches follow the same rule: clickability drops when disabled and
                        // comes back only if toggleInteractivity restored it first. The title
                        // colour and selector background follow the combined value.
                        val newValue = it.isSwitchClickable && isEnabled
                        it.isSwitchClickable = newValue
                        it.titleColorResource = if (newValue) android.R.color.white else R.color.white_with_opacity_1
                        it.bgResourceOfSwitchSelectorView = if(newValue) {
                            R.drawable.running_switch_default_selector_bg
                        } else {
                            R.drawable.running_switch_grayed_selector_view
                        }
                        collectionAdapter?.updateItemWith(id)
                    }
                }

                is TitleAndSubtitleFourthStyleDisplayItem -> {
                    item.also {
                        // Overwrites any corner styling set by updateRadResponderEventSelection
                        // with the lock state.
                        it.isCornerClickable = isEnabled
                        it.cornerTextColorResource = if(isEnabled) R.color.sky_blue_1 else R.color.white_with_opacity_1
                        it.textColorResource = if(isEnabled) R.color.white else R.color.white_with_opacity_1
                        it.cornerIconDrawableResource = if(isEnabled) {
                            R.drawable.pencil_and_paper_icon
                        } else {
                            R.drawable.pencil_and_paper_disabled_icon
                        }
                        collectionAdapter?.updateItemWith(id)
                    }
                }

                else -> Unit
            }
        }

        return this
    }

    private fun showSelectorPromptFor(id: String): SupervisionSettingsFragment {
        // Opens a single-choice prompt for a MultipleOptionSelectorFirstStyleDisplayItem. It lists
        // the item's optionTexts, using each text as both id and title, with the current valueText
        // preselected.
        val displayItems = adapter ?: return this
        val item = (displayItems.itemWith(id) as? MultipleOptionSelectorFirstStyleDisplayItem) ?: return this
        // The service selector is titled with its own title text; any other id falls back to the
        // generic select string.
        val title = when (id) {
            "service.selection.options.selector.id" -> item.titleText
            else -> getString(R.string.select)
        }

        // ?.also skips the setup when the helper returns no prompt.
        showMultipleSelectorPromptFragment(childFragmentManager)?.also {
            it.isSingleSelection(true)
                .title(title)
                .display(item.optionTexts.map {
                    MultipleSelectorPromptDisplayItem(
                        id = it,
                        titleText = it,
                        isSelected = item.valueText == it
                    )
                })
                .onWillTriggerPositiveAction { displayItem ->
                    displayItem.selectedIds().firstOrNull()?.also {
                        // Only the first selected id counts, and the row is refreshed only when
                        // the choice differs. The prompt closes on the positive action even when
                        // nothing is selected.
                        if (item.valueText != it) {
                            item.valueText = it
                            adapter?.updateItemWith(id)
                        }
                    }

                    displayItem.dismiss()
                }
        }

        return this
    }

    /**
     * Ids walked by toggleInteractivity and toggleEnableStatus; ids whose rows are not in the list
     * are skipped there.
     */
    private fun listOfInteractibleIds(): List<String> = listOf(
        "supervision.spriview.mobile.switch.id",

        "url.address.input.id",
        "port.input.id",
        "username.input.id",
        "password.input.id",

        "supervision.settings.radresponder.enable.switch.id",
        "supervision.radresponder.button.id",
        "supervision.radresponder.event.selection.item.id",
    )

    private fun loadCacheWhenEmpty(item: String, cacheItem: String): String {
        return if (item.isEmpty()) cacheItem else item
    }


    /**
     * State passed to addRadResponderDisplayItems. With the defaults, it renders the switch set to
     * no and an Authorize button that is not enabled.
     */
    data class RadreponderViewOptions(
        val isRadreponderEnabled: Boolean = false,
        val isAuthorized: Boolean = false,
        val hasAccessToken: Boolean = false,
        val equipmentRegistered: Boolean = false,
        val eventsLoading: Boolean = false,
        val eventName: String = ""
    )

    companion object {
        /**
         * Takes no arguments; data and callbacks are supplied afterwards through display() and the
         * chained setters.
         */
        @JvmStatic
        fun newInstance() = SupervisionSettingsFragment()
    }
}
