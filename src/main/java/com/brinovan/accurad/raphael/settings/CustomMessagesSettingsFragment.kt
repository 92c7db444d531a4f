/*
 * Runs a settings screen for a list of custom messages. The user picks one message, turns it on or
 * off, edits its text within a character limit, and asks for it to be shown on or hidden from a
 * device. onViewCreated adds a container and commits a child collection fragment into it. Each
 * onResume then builds the adapter once the child's view exists and fills the rows from the first
 * message. Row state lives in adapter items looked up by string ids, text and enabled edits are
 * written back into displayItem.items, and on-device visibility is tracked per message id. Owners
 * register chained callbacks to act on show, hide, load and view teardown.
 */
package com.brinovan.accurad.raphael.settings

import android.content.BroadcastReceiver
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.ButtonFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.CustomMessageItem
import com.brinovan.accurad.raphael.models.CustomMessagesSettingsItem
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.MultipleOptionSelectorFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitledRunningSwitchDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.DefaultCollectionFragment
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.RunningSwitch
import com.brinovan.accurad.raphael.shared.SimplePromptFragment
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.forceHideKeyboardFrom
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment

/**
 * Every public setter wraps its body in apply and returns this, so an owner can chain the callback
 * registrations after newInstance().
 */
class CustomMessagesSettingsFragment: SubSettingsFragment() {

    /**
     * Holds the message list and messageCountLimit. It is replaced wholesale by display(), and its
     * items are changed in place by the text callback and by handleToggledUsability.
     */
    private var displayItem = CustomMessagesSettingsItem()
    /**
     * Stays null until onResume finds the child collection view, so every adapter?. call made
     * before then does nothing.
     */
    private var adapter: CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>? = null
    /**
     * Cleared on the first onResume, so onLoaded fires once per instance rather than on every
     * resume.
     */
    private var isNeededToInvokeOnLoadedCallback = true
    private var onLoaded: ((CustomMessagesSettingsFragment) -> Unit)? = null
    private var onWillShowCustomMessageOnPrd: ((Pair<CustomMessagesSettingsFragment, CustomMessageItem>) -> Unit)? = null
    private var onWillHideCustomMessageOnPrd: ((Pair<CustomMessagesSettingsFragment, CustomMessageItem>) -> Unit)? = null
    /**
     * Assigned by the owner. While it is non-null, onPause dismisses the prompt and runs the hide
     * flow.
     */
    private var timerHandler: Handler? = null
    private var onViewWillDestroy: ((CustomMessagesSettingsFragment) -> Unit)? = null
    /**
     * Only stored here. The owner reads them through keptObservers(), and onDestroyView empties
     * the list without unregistering anything.
     */
    private val observers = mutableListOf<BroadcastReceiver>()
    /**
     * Maps a message id to true while that message is meant to be shown on the device. Hiding
     * removes the key rather than storing false, so a missing key means hidden.
     */
    private val visibilityStatusOfCustomMessageOnPrd = mutableMapOf<Int, Boolean>()

    companion object {
        @JvmStatic
        fun newInstance() = CustomMessagesSettingsFragment()
    }

    /**
     * The cast throws unless the root view is a ConstraintLayout, and the top constraint needs a
     * child with id subSettingsSubtitleTextView. The container spans the parent's width and
     * bottom, and its top edge is aligned with that subtitle's top edge.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val clView = view as ConstraintLayout
        val displaySettingsCollectionFragmentContainer = FrameLayout(clView.context)
            .apply {
                id = R.id.displaySettingsCollectionFragmentContainer
            }

        // The container is added before the ConstraintSet is applied, so applyTo can find it by
        // id.
        clView.addView(displaySettingsCollectionFragmentContainer)

        val cs = ConstraintSet().apply {
            connect(displaySettingsCollectionFragmentContainer.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(displaySettingsCollectionFragmentContainer.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(displaySettingsCollectionFragmentContainer.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(displaySettingsCollectionFragmentContainer.id, ConstraintSet.TOP, R.id.subSettingsSubtitleTextView, ConstraintSet.TOP)
        }

        cs.applyTo(clView)

        title(getString(R.string.custom_messages))

        // The commit runs later, so the child's view is not ready here. The adapter is therefore
        // built in onResume, where collectionFragment() finds the child by this same tag.
        val collectionFragment = DefaultCollectionFragment()
        childFragmentManager
            .beginTransaction()
            .replace(displaySettingsCollectionFragmentContainer.id, collectionFragment, "custom.messages.settings.collection.fragment.tag")
            .commit()
    }

    override fun onResume() {
        super.onResume()

        // The adapter is built only once. If the child fragment or its view is still missing,
        // adapter stays null and the next onResume tries again.
        if (adapter == null) {
            // The text callback finds the input row and computes the counter. It sets the counter
            // both on the item and directly on the given text view, so the count changes without a
            // rebind. It then writes the text into the matching message of displayItem and into
            // the row's value. With a limit of 40, typing 12 characters gives "12/40".
            adapter = collectionFragment()?.collectionView()?.let { collectionView ->
                customMessagesSettingsAdapter(
                        maxChars = displayItem.messageCountLimit,
                        callback = { (id, inputtedText, tv) ->
                            val inputItem = adapter?.itemWith(id) as? InputFirstStyleDisplayItem?: return@customMessagesSettingsAdapter
                            val remainingText = customMessageCharacterRemainingTextWith(inputtedText.length)
                            inputItem.subtitleText = remainingText
                            tv.text = remainingText
                            displayItem.items
                                .firstOrNull {
                                    // Messages are matched by title against the selector's current
                                    // value. If two messages share a title, only the first is
                                    // updated.
                                    it.titleText == (adapter?.itemWith("select.custom.message.option.multiple.option.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem?)?.valueText
                                }?.apply {
                                    messageText = "$inputtedText"
                                }
                            inputItem.valueText = "$inputtedText"
                        },
                    onWillUpdatePaddingOfCollectionView = { editTextOfFocus ->
                        if(!isAdded || isRemoving || isDetached) return@customMessagesSettingsAdapter

                        val ctx = activity?:return@customMessagesSettingsAdapter

                        if (editTextOfFocus == null) return@customMessagesSettingsAdapter

                        val lm = collectionView.layoutManager as LinearLayoutManager
                        val firstVisibleItemPosition = lm.findFirstVisibleItemPosition()
                        val lastVisibleItemPosition = lm.findLastVisibleItemPosition()

                        collectionView.setPadding(0, 0, 0, if (editTextOfFocus.isFocused) dpToPx(180) else 0)

                        if (firstVisibleItemPosition < 0 || lastVisibleItemPosition < 0 || firstVisibleItemPosition > lastVisibleItemPosition) return@customMessagesSettingsAdapter

                        val inputFirstStyleItemViewHolders =
                                (firstVisibleItemPosition..lastVisibleItemPosition).mapNotNull {
                                    // The focus callback pads the list bottom by 180dp while the
                                    // field is focused and removes the padding otherwise. The
                                    // range check skips lookup when the visible positions are
                                    // negative (nothing laid out) or reversed. Positions without a
                                    // bound holder give null, and the cast drops rows that are not
                                    // input rows, so only visible input holders are checked for
                                    // focus.
                                    collectionView.findViewHolderForAdapterPosition(it) as? InputFirstStyleItemViewHolder?
                                }

                        // Hides the keyboard once no visible input field holds the focus
                        if (!inputFirstStyleItemViewHolders.map { it.valueEditText.isFocused }.contains(true))
                            ctx.forceHideKeyboardFrom(editTextOfFocus)
                    })
                    .onSelectItem { idOfSelectedItem ->
                        when (idOfSelectedItem) {
                            "select.custom.message.option.multiple.option.selector.id" -> showSelectorPromptFor(idOfSelectedItem)
                            "custom.message.usability.running.switch.id" -> handleToggledUsability()
                            "display.message.on.device.button.id" -> handleShowingOrHidingOfCustomMessageOnPrd()
                        }
                    }.also {
                        // With the item animator removed, updateItemWith rebinds in place without
                        // a change animation. The padding callback casts layoutManager to
                        // LinearLayoutManager, so it must stay that type.
                        collectionView.adapter = it
                        collectionView.itemAnimator = null
                        collectionView.layoutManager = LinearLayoutManager(view?.context)
                    }
                
                }
        }

        // Rows are filled only while the list is empty, so coming back from a pause does not
        // duplicate them. If displayItem has no messages, the list stays empty.
        if (adapter?.itemCount == 0) {
            displayItem.items.firstOrNull()?.also { item ->
                configureDisplayItems(item)
            }
        }

        if (isNeededToInvokeOnLoadedCallback) {
            isNeededToInvokeOnLoadedCallback = false
            onLoaded?.invoke(this)
        }
    }

    /**
     * Runs before super.onPause. The prompt is closed first, then the current message is hidden,
     * which fires onWillHideCustomMessageOnPrd.
     */
    override fun onPause() {
        if (timerHandler != null) {
            hideRemoteControlPromptMessage().handleHidingOfCustomMessageOnPrd()
        }

        super.onPause()
    }

    /**
     * The callback runs before the list is cleared, so the owner can still read keptObservers() to
     * unregister them.
     */
    override fun onDestroyView() {
        onViewWillDestroy?.invoke(this)

        observers.clear()

        super.onDestroyView()
    }

    override fun onBecomeInteractive() {
        toggleInteractivity(true)
    }
    override fun onBecomeNonInteractive() {
        toggleInteractivity(false)
    }
    /**
     * Interactivity is cleared first. toggleEnableStatus then grays the rows, and its AND with the
     * current flags keeps them off.
     */
    override fun onBecomeLocked() {
        toggleInteractivity(false).toggleEnableStatus(false)
    }
    override fun onBecomeUnlocked() {
        // toggleEnableStatus can only keep the switch and interaction flags on if they are already
        // on, so interactivity must be restored first.
        toggleInteractivity(true).toggleEnableStatus(true)
    }

    fun onLoaded(callback: (CustomMessagesSettingsFragment) -> Unit) = apply {
        onLoaded = callback
    }

    fun onWillShowCustomMessageOnPrd(callback: (Pair<CustomMessagesSettingsFragment, CustomMessageItem>) -> Unit) = apply {
        onWillShowCustomMessageOnPrd = callback
    }

    fun onWillHideCustomMessageOnPrd(callback: (Pair<CustomMessagesSettingsFragment, CustomMessageItem>) -> Unit) = apply {
        onWillHideCustomMessageOnPrd = callback
    }

    /**
     * When resumed, the rows are rebuilt at once from the new first message. Otherwise onResume
     * builds them, but only if the adapter is empty at that point.
     */
    fun display(item: CustomMessagesSettingsItem) = apply {
        displayItem = item

        if (isResumed) {
            adapter?.removeAllItems()
            displayItem.items.firstOrNull()?.also { configureDisplayItems(it) }
        }
    }

    /**
     * Returns displayItem.copy(). It carries any text and enabled changes already written into
     * displayItem.items.
     */
    fun updatedCustomMessagesSettingsItem() =  displayItem.copy()

    /**
     * Looks up the prompt by the tag given in showPromptMessageForPopUpDisplayedOnDevice.
     * dismissAllowingStateLoss lets this run from onPause even after state has been saved.
     */
    fun hideRemoteControlPromptMessage() = apply {
        (childFragmentManager?.findFragmentByTag("remote.control.prompt.message.tag") as? SimplePromptFragment?)
            ?.apply {
                dismissAllowingStateLoss()
            }
    }

    /**
     * Acts only when the given id belongs to the message now selected; for any other id nothing
     * changes, including its map entry. Unlike handleHidingOfCustomMessageOnPrd, it resets the
     * button without calling onWillHideCustomMessageOnPrd.
     */
    fun changeToDefaultDisplayButtonFor(idOfCustomMessage: Int) = apply {
        if (currentCustomMessageItem()?.id != idOfCustomMessage) return@apply

        val item = currentCustomMessageItem() ?: return@apply
        visibilityStatusOfCustomMessageOnPrd.remove(item.id)
        (adapter?.itemWith("display.message.on.device.button.id") as? ButtonFirstStyleDisplayItem?)
            ?.apply {
                titleText = getString(R.string.display_message_on_device)
            }

        adapter?.updateItemWith("display.message.on.device.button.id")
    }

    fun timerHandler(value: Handler) = apply {
        timerHandler = value
    }

    fun cleanUpTimerHandler() = apply {
        // Passing null removes every pending callback and message on the handler. Setting the
        // field to null then stops onPause from running the hide flow.
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler = null
    }

    fun timerHandler() = timerHandler

    fun onViewWillDestroy(callback: (CustomMessagesSettingsFragment) -> Unit) = apply {
        onViewWillDestroy = callback
    }

    fun keptObservers() = observers.toList()
    fun keepObserver(value: BroadcastReceiver ) = apply {
        observers.add(value)
    }

    /**
     * Builds the full row list for one message and inserts it at position 0, so callers must clear
     * the adapter first or rows will repeat. The message text is cut to messageCountLimit for both
     * value and counter. A 50-character message with a limit of 40 shows its first 40 characters
     * and "40/40". The stored messageText itself is left uncut.
     */
    private fun configureDisplayItems(item: CustomMessageItem) = apply {
        val items = mutableListOf<CollectionItem>()

        items.add(VerticalSpacingDisplayItem(height = dpToPx(16)))

        // The options are the titles of all messages, so titles act as keys between the selector,
        // the prompt and displayItem.items.
        items.add(MultipleOptionSelectorFirstStyleDisplayItem(
            id = "select.custom.message.option.multiple.option.selector.id",
            titleText = getString(R.string.set_custom_message_for),
            valueText = item.titleText,
            optionTexts = displayItem.items.map { it.titleText }))

        items.add(VerticalSpacingDisplayItem(height = dpToPx(16)))

        items.add(HorizontalStripDisplayItem(
            leftMargin = dpToPx(16),
            rightMargin = dpToPx(16)
        ))

        items.add(VerticalSpacingDisplayItem(height = dpToPx(16)))

        val listOfEnabledRunningSwitchItemEnabledItems = listOf(
            RunningSwitch.Item(id = "enabled.switch.item.id", title = getString(R.string.yes)),
            RunningSwitch.Item(id = "disabled.switch.item.id", title = getString(R.string.no)))

        // The first switch item ("yes") is selected when the message is enabled, and the last
        // ("no") otherwise. handleToggledUsability and toggleEnableStatus read this selected id.
        items.add(TitledRunningSwitchDisplayItem(
            id = "custom.message.usability.running.switch.id",
            titleText = getString(R.string.enabled),
            items = listOfEnabledRunningSwitchItemEnabledItems,
            idOfSelectedItem = if(item.isEnabled) listOfEnabledRunningSwitchItemEnabledItems.first().id else listOfEnabledRunningSwitchItemEnabledItems.last().id))

        items.add(VerticalSpacingDisplayItem(height = dpToPx(16)))

        items.add(HorizontalStripDisplayItem(
            leftMargin = dpToPx(16),
            rightMargin = dpToPx(16)
        ))

        items.add(VerticalSpacingDisplayItem(height = dpToPx(16)))

        // The enabled state of the input and button comes only from the message's isEnabled.
        // isLocked() is not consulted while building rows.
        items.add(InputFirstStyleDisplayItem(
            id = "custom.message.input.id",
            titleText = getString(R.string.message),
            valueText = item.messageText.take(displayItem.messageCountLimit),
            subtitleText = customMessageCharacterRemainingText(item.messageText.take(displayItem.messageCountLimit)),
            isEnabled = item.isEnabled))

        items.add(VerticalSpacingDisplayItem(height = dpToPx(16)))

        items.add(HorizontalStripDisplayItem(
            leftMargin = dpToPx(16),
            rightMargin = dpToPx(16)
        ))

        items.add(VerticalSpacingDisplayItem(height = dpToPx(16)))

        // The title always starts as the "display" text, whatever the visibility map holds for
        // this message.
        items.add(ButtonFirstStyleDisplayItem(
            id = "display.message.on.device.button.id",
            titleText = getString(R.string.display_message_on_device),
            isEnabled = item.isEnabled
        ))

        items.add(VerticalSpacingDisplayItem(height = dpToPx(32)))

        // Position 0 is used because callers clear the adapter first, so the new rows fill the
        // whole list.
        adapter?.insertItems(items, 0)
    }

    /**
     * Sets the interaction flag on each of the four known rows and rebinds it. Ids whose row is
     * missing or of another type fall through to the else branch. map is used only for its side
     * effects.
     */
    private fun toggleInteractivity(isInteractive: Boolean) = apply {
        listOfInteractibleIds()
            .map { identifierOfInteractibleItem ->
                when(val item = adapter?.itemWith(identifierOfInteractibleItem)){
                    is TitledRunningSwitchDisplayItem -> {
                        item.also {
                            it.isSwitchClickable = isInteractive
                        }.also {
                            adapter?.updateItemWith(identifierOfInteractibleItem)
                        }
                    }
                    is MultipleOptionSelectorFirstStyleDisplayItem -> {
                        item.also {
                            it.isInteractive = isInteractive
                        }.also {
                            adapter?.updateItemWith(identifierOfInteractibleItem)
                        }
                    }
                    is ButtonFirstStyleDisplayItem -> {
                        item.also {
                            it.isInteractive = isInteractive
                        }.also {
                            adapter?.updateItemWith(identifierOfInteractibleItem)
                        }
                    }
                    is InputFirstStyleDisplayItem -> {
                        item.also {
                            it.isInteractive = isInteractive
                        }.also {
                            adapter?.updateItemWith(identifierOfInteractibleItem)
                        }
                    }
                    else -> {
                        // do nothing
                    }
                }
            }
    }

    /**
     * Each flag is ANDed with its current value, so this can turn interaction off but never back
     * on. The input and button also need the usability switch on "enabled.switch.item.id". For
     * example, when unlocked (isEnabled true) with the switch on "no", the input stays disabled
     * and grayed.
     */
    private fun toggleEnableStatus(isEnabled: Boolean) = apply {
        listOfInteractibleIds()
            .map { identifierOfInteractibleItem ->
                when (val item = adapter?.itemWith(identifierOfInteractibleItem)) {
                    is TitledRunningSwitchDisplayItem -> {
                        item.also {
                            it.isSwitchClickable = it.isSwitchClickable && isEnabled
                            it.titleColorResource = if (!it.isSwitchClickable) R.color.white_with_opacity_1 else android.R.color.white
                            it.bgResourceOfSwitchSelectorView = if (it.isSwitchClickable) R.drawable.running_switch_default_selector_bg else R.drawable.running_switch_grayed_selector_view
                        }.also {
                            adapter?.updateItemWith(identifierOfInteractibleItem)
                        }
                    }
                    is MultipleOptionSelectorFirstStyleDisplayItem -> {
                        item.also {
                            it.isInteractive = it.isInteractive && isEnabled
                            it.isEnabled = isEnabled
                            it.titleColorResource = if (!it.isEnabled) R.color.white_with_opacity_1 else android.R.color.white
                        }.also {
                            adapter?.updateItemWith(identifierOfInteractibleItem)
                        }
                    }
                    is ButtonFirstStyleDisplayItem -> {
                        val correspondingItemId =  when(identifierOfInteractibleItem){
                            "display.message.on.device.button.id" -> "custom.message.usability.running.switch.id"
                            else -> null

                        }

                        val correspondingItem = correspondingItemId?.let { id ->
                            adapter?.itemWith(id)?.let { correspondingItem ->
                                correspondingItem as? TitledRunningSwitchDisplayItem?
                            }
                        }

                        item.also {
                            val isCorrespondingSwitchUsable = correspondingItem?.idOfSelectedItem == "enabled.switch.item.id"
                            // If the switch row is missing (correspondingItem null), the button
                            // follows isEnabled alone.
                            it.isEnabled = isEnabled && (correspondingItem == null || isCorrespondingSwitchUsable)
                            it.isInteractive = it.isInteractive && it.isEnabled
                        }.also {
                            adapter?.updateItemWith(identifierOfInteractibleItem)
                        }
                    }
                    is InputFirstStyleDisplayItem -> {
                        val correspondingItemId =  when(identifierOfInteractibleItem){
                            "custom.message.input.id" -> "custom.message.usability.running.switch.id"
                            else -> null

                        }

                        val correspondingItem = correspondingItemId?.let { id ->
                            adapter?.itemWith(id)?.let { correspondingItem ->
                                correspondingItem as? TitledRunningSwitchDisplayItem?
                            }
                        }

                        item.also {
                            val isCorrespondingSwitchUsable = correspondingItem?.idOfSelectedItem == "enabled.switch.item.id"
                            it.isEnabled = isEnabled && (correspondingItem == null || isCorrespondingSwitchUsable)
                            it.titleColorResource = if(!it.isEnabled) R.color.white_with_opacity_1 else android.R.color.white
                        }.also {
                            adapter?.updateItemWith(identifierOfInteractibleItem)
                        }
                    }
                    else -> {
                        // do nothing.
                    }
                }
            }
    }

    /**
     * Returns null before attachment, and also until the commit in onViewCreated has run.
     */
    private fun collectionFragment(): CollectionFragment? {
        if (!isAdded) return null
        return childFragmentManager
            ?.findFragmentByTag("custom.messages.settings.collection.fragment.tag") as? CollectionFragment?
    }

    private fun listOfInteractibleIds() = listOf(
            "select.custom.message.option.multiple.option.selector.id",
            "custom.message.usability.running.switch.id",
            "custom.message.input.id",
            "display.message.on.device.button.id"
    )

    /**
     * Rebuilds every row for the message with the chosen title. A title with no match leaves the
     * rows unchanged.
     */
    internal fun handleCustomMessageSelectedOption(newTitleText: String) = apply {
        val newSelectedItem = displayItem.items.firstOrNull { it.titleText == newTitleText } ?: return@apply
        adapter?.removeAllItems()
        configureDisplayItems(newSelectedItem)
    }

    /**
     * Runs after the switch is toggled. It finds the selected message in displayItem, not a copy,
     * so the change sticks. The message is enabled only when the switch reads "enabled" and the
     * screen is not locked. That state is then copied to the input row's enabled flag and color
     * and to the button's enabled flag, each rebound. Any missing row stops the chain at that
     * point.
     */
    private fun handleToggledUsability() = apply {
        val messageItem = (adapter?.itemWith("select.custom.message.option.multiple.option.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem?
                ?: return@apply)
            .let { item->
                displayItem.items.firstOrNull {
                    it.titleText == item.valueText
                }
            } ?: return@apply

        val usableRunningSwitchItem = adapter?.itemWith("custom.message.usability.running.switch.id") as? TitledRunningSwitchDisplayItem?
                ?: return@apply

        messageItem.isEnabled = usableRunningSwitchItem.idOfSelectedItem == "enabled.switch.item.id" && !isLocked()

        val customMessageItem = adapter?.itemWith("custom.message.input.id") as? InputFirstStyleDisplayItem?
                ?: return@apply

        customMessageItem.isEnabled = messageItem.isEnabled
        customMessageItem.titleColorResource = if(customMessageItem.isEnabled) android.R.color.white else R.color.white_with_opacity_1

        adapter?.updateItemWith("custom.message.input.id")

        val displayOnDeviceButton = adapter?.itemWith("display.message.on.device.button.id") as? ButtonFirstStyleDisplayItem?
                ?: return@apply


        displayOnDeviceButton.isEnabled = customMessageItem.isEnabled

        adapter?.updateItemWith("display.message.on.device.button.id")
    }

    /**
     * Opens a single-choice prompt listing every option, with the current value pre-checked.
     * Option ids equal their texts, so the first selected id is a title and can be passed straight
     * to handleCustomMessageSelectedOption. The prompt is dismissed even when nothing is selected.
     */
    private fun showSelectorPromptFor(idOfSelectorItem: String) = apply {
        (adapter?.itemWith(idOfSelectorItem) as? MultipleOptionSelectorFirstStyleDisplayItem?)?.also { itemToModify ->
            showMultipleSelectorPromptFragment(childFragmentManager)
                    ?.also { fragment ->
                        fragment.isSingleSelection(true)
                                .title(itemToModify.titleText)
                                .display(itemToModify.optionTexts
                                        .map { optionText ->
                                            MultipleSelectorPromptDisplayItem(optionText, optionText, itemToModify.valueText == optionText)
                                        }
                                )
                                .onWillTriggerPositiveAction {
                                    it.selectedIds().firstOrNull()?.also { selectedId ->
                                        when(idOfSelectorItem) {
                                            "select.custom.message.option.multiple.option.selector.id" -> handleCustomMessageSelectedOption(selectedId)
                                        }
                                    }
                                    it.dismiss()
                                }
                    }
        }
    }

    /**
     * The prompt cannot be cancelled, so OK is the only way out. Pressing it dismisses the prompt
     * and runs the hide flow.
     */
    private fun showPromptMessageForPopUpDisplayedOnDevice() = apply {
        showSimplePromptFragment(childFragmentManager, promptIdentifierTag = "remote.control.prompt.message.tag")
            ?.also { prompt ->
                prompt.isCancelable = false
                    prompt
                    .title(getString(R.string.remote_control))
                    .subtitle(getString(R.string.remote_control_message))
                    .positiveButton(getString(R.string.ok))
                    .subtitleText(4)
                    .onWillTriggerPositiveAction { d ->
                        d.dismiss()
                        handleHidingOfCustomMessageOnPrd()
                    }
            }
    }

    private fun customMessageCharacterRemainingText(text: String) = customMessageCharacterRemainingTextWith(text.length)

    /**
     * Formats the counter as length over limit, e.g. "12/40".
     */
    private fun customMessageCharacterRemainingTextWith(messageLength: Int) =
            "$messageLength/${displayItem.messageCountLimit}"

    /**
     * The map decides the direction: a message already marked visible is hidden, and any other is
     * shown.
     */
    private fun handleShowingOrHidingOfCustomMessageOnPrd() = apply {
        if(separateVisibilityStatusFor(currentCustomMessageItem()?.id)) handleHidingOfCustomMessageOnPrd()
        else handleShowingOfCustomMessageOnPrd()
    }

    /**
     * A null id finds no entry and yields false, which leads to the show path. That path returns
     * early because there is no current item.
     */
    private fun separateVisibilityStatusFor(idOfCustomMessage: Int?) = visibilityStatusOfCustomMessageOnPrd.toMap()[idOfCustomMessage] == true

    /**
     * The prompt is opened before the state changes. The owner's callback receives the copy from
     * currentCustomMessageItem, not the stored item.
     */
    private fun handleShowingOfCustomMessageOnPrd() = apply {
        val item = currentCustomMessageItem() ?: return@apply

        showPromptMessageForPopUpDisplayedOnDevice()

        visibilityStatusOfCustomMessageOnPrd[item.id] = true
        (adapter?.itemWith("display.message.on.device.button.id") as? ButtonFirstStyleDisplayItem?)
            ?.apply {
                titleText = getString(R.string.hide_message_on_device)
            }

        adapter?.updateItemWith("display.message.on.device.button.id")

        onWillShowCustomMessageOnPrd?.invoke(Pair(this, item))
    }

    /**
     * Clears the map entry, restores the button title and then notifies the owner. It does nothing
     * when no message matches the selector.
     */
    private fun handleHidingOfCustomMessageOnPrd() = apply {
        val item = currentCustomMessageItem() ?: return@apply

        visibilityStatusOfCustomMessageOnPrd.remove(item.id)
        (adapter?.itemWith("display.message.on.device.button.id") as? ButtonFirstStyleDisplayItem?)
                ?.apply {
                    titleText = getString(R.string.display_message_on_device)
                }

        adapter?.updateItemWith("display.message.on.device.button.id")

        onWillHideCustomMessageOnPrd?.invoke(Pair(this, item))
    }

    /**
     * Returns a copy, so changes to the result never reach displayItem. It is null when the
     * selector row is missing or no message title matches its value.
     */
    private fun currentCustomMessageItem() = (adapter?.itemWith("select.custom.message.option.multiple.option.selector.id") as? MultipleOptionSelectorFirstStyleDisplayItem?)
            ?.let { itemToModify ->
                displayItem.items.firstOrNull { it.titleText == itemToModify.valueText }?.copy()
            }
}
