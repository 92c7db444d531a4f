/*
 * Shows the reachback settings screen as a list inside a child collection fragment: two tappable
 * detail rows that the owner handles through callbacks, and two text fields for the sender name
 * and email. The owner passes data in with display() and the chained setters. The fragment keeps
 * that item until onResume has created the ReachBackSettingsAdapter, then builds the rows once and
 * drops the item. Edits flow from the adapter's text and focus listeners back into senderName and
 * senderEmail, and the owner reads and checks them with getUpdatedValues(), the sender getters and
 * senderValuesOk(). Lock and interactivity changes from SubSettingsFragment become per-row flags
 * followed by a rebind of each row.
 */
package com.brinovan.accurad.raphael.settings

import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.DetailIndicatingDisplayItem
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.models.bind
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder
import com.brinovan.accurad.raphael.shared.DetailIndicatingItemViewHolder
import com.brinovan.accurad.raphael.shared.InputFirstStyleItemViewHolder
import com.brinovan.accurad.raphael.shared.VerticalSpacingItemViewHolder
import com.brinovan.accurad.raphael.shared.bind
import com.brinovan.accurad.raphael.shared.hideKeyboardFrom
import android.content.BroadcastReceiver
import android.os.Bundle
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.models.ReachbackSettingsItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.DefaultCollectionFragment
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.forceHideKeyboardFrom
import kotlin.jvm.JvmStatic
import com.brinovan.accurad.raphael.shared.VERTICAL_SPACING_ITEM_VIEW_TYPE
import com.brinovan.accurad.raphael.shared.INPUT_FIRST_STYLE_ITEM_VIEW_TYPE_3
import com.brinovan.accurad.raphael.shared.DETAIL_INDICATING_ITEM_VIEW_TYPE

/**
 * Holds the same text as the literal tag used in onViewCreated and collectionFragment(); those two
 * literals must match each other for the child list to be found.
 */
private const val REACHBACK_SETTINGS_COLLECTION_FRAGMENT_TAG = "reachback.settings.collection.fragment.tag"

// Reachback Sender Section (id's)
private const val REACHBACK_SENDER_NAME_ID = "reachback.sender.name.id"
private const val REACHBACK_SENDER_EMAIL_ID = "reachback.sender.email.id"

// Email Detail Indicating (id)
private const val MANAGE_REACHBACK_CONTACTS_DETAIL_INDICATING_ID = "manage.reachback.contacts.detail.indicating.id"
private const val EMAILS_DETAIL_INDICATING_ID = "email.detail.indicating.id"

// Mobile Phone Number Detail Indicating (id)
private const val MOBILE_PHONE_NUMBERS_DETAIL_INDICATING_ID = "mobile.phone.numbers.detail.indicating.id"

// RAD Responder Detail Indicating (id)
private const val RAD_RESPONDER_DETAIL_INDICATING_ID = "rad.responder.detail.indicating.id"

/**
 * Uses Android's Patterns.EMAIL_ADDRESS with matches(), so the whole string must fit the pattern;
 * an empty string or one with a trailing space gives false. Both the adapter's Done handling and
 * senderValuesOk() rely on it.
 */
fun isValidEmail(string: String): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(string).matches()
}

/**
 * Builds one of three holder kinds per row type, wires the input listeners once per holder, and
 * reports events upward through the nullable callbacks below; a callback left null turns its event
 * into a no-op.
 */
private class ReachBackSettingsAdapter :
    CollectionFragmentAdapter<CollectionItem, CollectionItemViewHolder>() {

    /**
     * Called on every focus gain and loss of an input field, with the EditText; the fragment uses
     * it to pad the list and hide the keyboard.
     */
    var onInputIsEditing: ((view: View) -> Unit)? = null
    /**
     * Receives the row id and the current text on every text change and on the Done key, so the
     * fragment's sender fields follow typing live.
     */
    var onTextInputDone: ((inputID: String, text: String) -> Unit)? = null
    /**
     * Receives a string resource id, not text; the fragment resolves it with getString before
     * showing it.
     */
    var onInvalidInput: ((error: Int) -> Unit)? = null

    // View type ids: 7543 detail indicating, 12231 input, 9001 vertical spacing
    override fun getItemViewType(position: Int): Int =
        when (itemAt(position)) {
            is DetailIndicatingDisplayItem -> DETAIL_INDICATING_ITEM_VIEW_TYPE
            is InputFirstStyleDisplayItem -> INPUT_FIRST_STYLE_ITEM_VIEW_TYPE_3
            else -> VERTICAL_SPACING_ITEM_VIEW_TYPE
        }

    /**
     * Listeners are attached here, once per holder, and look the row up through adapterPosition
     * only when they fire, so a recycled holder acts on the row it currently shows rather than the
     * one it was created for.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionItemViewHolder =
        when (viewType) {
            DETAIL_INDICATING_ITEM_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.cell_detail_indicating, parent, false)
                DetailIndicatingItemViewHolder(view).also { viewHolder ->
                    viewHolder.itemView.setOnClickListener {
                        clickDelay.perform {
                            // Only enabled detail rows report a selection, so after
                            // toggleEnableStatus(false) in the fragment a tap does nothing.
                            itemAt(viewHolder.adapterPosition)?.let { item ->
                                if (item is DetailIndicatingDisplayItem && item.isEnabled) {
                                    onSelectItem?.invoke(item.id)
                                }
                            }
                        }
                    }
                }
            }

            INPUT_FIRST_STYLE_ITEM_VIEW_TYPE_3 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.cell_input_first_style_3, parent, false)
                InputFirstStyleItemViewHolder(view).also { viewHolder ->
                    viewHolder.valueEditText.setOnFocusChangeListener { view, hasFocus ->
                        onInputIsEditing?.invoke(view)
                        // Only on focus loss is the typed text copied into the row's valueText,
                        // and only when it differs and the row is not flagged by
                        // shouldPerformRemoveAnimation.
                        if (hasFocus.not()) {
                            (view as? EditText)?.let { editText ->
                                (itemAt(viewHolder.adapterPosition) as? InputFirstStyleDisplayItem)?.let { inputItem ->
                                    val editTextText = editText.text.toString()
                                    // Setting the same text again fires the TextWatcher below, so
                                    // afterTextChanged runs and onTextInputDone reports the value
                                    // once more.
                                    editText.setText(editTextText)
                                    if (inputItem.valueText != editTextText) {
                                        if (inputItem.shouldPerformRemoveAnimation.not()) {
                                            inputItem.valueText = editTextText
                                        }
                                    }
                                }
                            }
                        }
                    }
                    viewHolder.valueEditText.addTextChangedListener(
                        object : TextWatcher {
                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int
                            ) {
                            }

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int
                            ) {
                            }

                            // Each change writes the text into the row model and reports the id
                            // and text; a null Editable, or a position that holds no input row,
                            // does nothing.
                            override fun afterTextChanged(s: Editable?) {
                                if (s != null) {
                                    itemAt(viewHolder.adapterPosition).let { inputItem ->
                                        if (inputItem is InputFirstStyleDisplayItem) {
                                            inputItem.valueText = s.toString()
                                            onTextInputDone?.invoke(inputItem.id, s.toString())
                                        }
                                    }
                                }
                            }
                        }
                    )
                    // On Done, non-empty text that fails isValidEmail raises the invalid-email
                    // message, but only for a field whose inputType is exactly text plus the email
                    // variation. The text is reported either way, so an invalid address still
                    // reaches senderEmail. Empty text skips the check, so a cleared field reports
                    // an empty value with no message.
                    viewHolder.valueEditText.setOnEditorActionListener { editText, actionId, _ ->
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            editText.text.toString().let { text ->
                                if (editText.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) && text.isNotEmpty() && isValidEmail(text).not()) {
                                    onInvalidInput?.invoke(R.string.invalid_reachback_email)
                                }
                                itemAt(viewHolder.adapterPosition)?.let { inputItem ->
                                    onTextInputDone?.invoke(inputItem.id, text)
                                }
                                editText.clearFocus()
                                (editText.context as? AppCompatActivity).hideKeyboardFrom()
                                // Returning true consumes Done so the keyboard's own action does
                                // not also run; any other action returns false and keeps the
                                // default handling.
                                true
                            }
                        } else {
                            false
                        }
                    }
                }
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.cell_vertical_spacing, parent, false)
                VerticalSpacingItemViewHolder(view)
            }
        }

    /**
     * Binds only when the row kind and the holder kind agree, as getItemViewType pairs them; a
     * mismatched pair leaves the holder unbound.
     */
    override fun onBindViewHolder(holder: CollectionItemViewHolder, position: Int) {
        itemAt(position).let { item ->
            when {
                item is VerticalSpacingDisplayItem && holder is VerticalSpacingItemViewHolder -> {
                    item.bind(holder)
                }

                item is DetailIndicatingDisplayItem && holder is DetailIndicatingItemViewHolder -> {
                    item.bind(holder)
                    holder.itemView.context?.let { context ->
                        holder.iconView.imageTintList = when (item.id) {
                            RAD_RESPONDER_DETAIL_INDICATING_ID,
                            MANAGE_REACHBACK_CONTACTS_DETAIL_INDICATING_ID,
                            -> null
                            else -> ColorStateList.valueOf(
                                ContextCompat.getColor(context, R.color.gray_1)
                            )
                        }
                    }
                }

                item is InputFirstStyleDisplayItem && holder is InputFirstStyleItemViewHolder -> {
                    item.bind(holder)
                    // The input type is chosen by row id after bind. The email variation set here
                    // is what the Done handler compares against, so changing it turns off that
                    // check for the email row.
                    holder.valueEditText.inputType = when (item.id) {
                        REACHBACK_SENDER_NAME_ID -> {
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                        }
                        REACHBACK_SENDER_EMAIL_ID -> {
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        }
                        else -> {
                            InputType.TYPE_CLASS_TEXT
                        }
                    }
                    // Needed by the editor action listener, which only acts on IME_ACTION_DONE.
                    holder.valueEditText.imeOptions = EditorInfo.IME_ACTION_DONE
                    // Drops focus carried over from the row this holder showed before; if the
                    // holder did have focus, the focus listener runs as for any focus loss.
                    holder.valueEditText.clearFocus()
                }
            }
        }
    }
}

/**
 * Owners configure it through chained setters that return the fragment and receive events through
 * the stored callbacks.
 */
class ReachbackSettingsFragment : SubSettingsFragment() {
    // MARK: Companion
    companion object {
        @JvmStatic fun newInstance() = ReachbackSettingsFragment()
    }

    /**
     * Fired once per instance, on the first onResume, guarded by isNeededToInvokeOnLoadedCallback.
     */
    private var onLoaded: ((ReachbackSettingsFragment) -> Unit)? = null
    private var onViewWillDestroy: ((ReachbackSettingsFragment) -> Unit)? = null
    private var onWillShowRadResponder: ((ReachbackSettingsFragment) -> Unit)? = null
    private var onWillShowManageReachbackContacts: ((ReachbackSettingsFragment) -> Unit)? = null
    private var showInvalidInputMessage: ((ReachbackSettingsFragment, String) -> Unit)? = null
    private var isNeededToInvokeOnLoadedCallback = true
    /**
     * Receivers handed in through keepObserver. The fragment only holds them, and the list is
     * emptied in onDestroyView after onViewWillDestroy has seen it.
     */
    private val observers = mutableListOf<BroadcastReceiver>()
    /**
     * Copied from the display item and returned unchanged by getUpdatedValues.
     */
    private var prdSerialNumber = ""
    private var emails: List<String> = listOf()
    private var mobilePhoneNumbers: List<String> = listOf()
    /**
     * Not taken from the display item; only isRadResponderEnabled(Boolean) sets it, and
     * getUpdatedValues reports it.
     */
    private var isRadResponderEnabled = false

    // sender
    private var senderName: String = ""
    /**
     * The sender values are not part of ReachbackSettingsItem. They come from setSenderValues and
     * from typing (only the two sender row ids write back), and configureDisplayItems reads them
     * only when it builds the rows.
     */
    private var senderEmail: String = ""

    fun getSenderName() = senderName
    fun getSenderEmail() = senderEmail
    fun isRadResponderEnabled() = isRadResponderEnabled

    /**
     * Item handed in by display() and still waiting to be built. It is dropped once the rows are
     * built, or once an adapter exists.
     */
    private var displayItem: ReachbackSettingsItem? = null
    /**
     * Created in onResume once the child list view exists; until then it is null and the row
     * helpers do nothing.
     */
    private var adapter: ReachBackSettingsAdapter? = null

    // MARK: -
    // MARK: - Callbacks
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The base layout's root must be a ConstraintLayout; the cast throws otherwise.
        val rootLayout = view as ConstraintLayout
        // The container for the child collection fragment is created in code and given a fixed id
        // so that the transaction below can target it.
        val fragmentLayout = FrameLayout(rootLayout.context).also {
            it.id = R.id.displaySettingsCollectionFragmentContainer
            rootLayout.addView(it)
        }
        ConstraintSet().apply {
            this.connect(fragmentLayout.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            this.connect(fragmentLayout.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            this.connect(fragmentLayout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            // The top is tied to the subtitle's top edge, so the list starts where the subtitle
            // starts and fills down to the bottom of the parent.
            this.connect(fragmentLayout.id, ConstraintSet.TOP, R.id.subSettingsSubtitleTextView, ConstraintSet.TOP)
        }.applyTo(rootLayout)

        val title = getString(R.string.reachback)
        // super.onViewCreated has already bound the title view, so this writes straight to the
        // TextView instead of storing the text for onResume.
        title(title)

        // display_collection_fragment
        val collectionFragment = DefaultCollectionFragment()
        // commit() is carried out later, so the child fragment and its RecyclerView are not ready
        // yet; onResume finds them by tag.
        childFragmentManager.beginTransaction().apply {
            replace(fragmentLayout.id, collectionFragment, "reachback.settings.collection.fragment.tag")
            commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // make new adapter
        if (adapter == null) {
            // Either lookup may still return null; the adapter then stays null and the next
            // onResume tries again.
            val collectionFragment = collectionFragment()
            if (collectionFragment != null) {
                val collectionRecyclerView = collectionFragment.collectionView()
                if (collectionRecyclerView != null) {
                    adapter = ReachBackSettingsAdapter().apply {
                        // configure click behavior
                        onSelectItem {
                            // Only the two detail rows shown here reach the owner; the phone and
                            // email ids are accepted and ignored.
                            when (it) {
                                "rad.responder.detail.indicating.id" -> onWillShowRadResponder?.invoke(this@ReachbackSettingsFragment)
                                "manage.reachback.contacts.detail.indicating.id" -> onWillShowManageReachbackContacts?.invoke(this@ReachbackSettingsFragment)
                                "mobile.phone.numbers.detail.indicating.id" -> {}
                                "email.detail.indicating.id" -> {}
                            }
                        }

                        // MARK: ACTION: keyboard show
                        // focus changed
                        onInputIsEditing = setOnInputIsEditing@{
                            // Ignores events that arrive while the fragment is leaving or
                            // detached, when its activity and views may be gone.
                            if (!isAdded || isRemoving || isDetached) {
                                return@setOnInputIsEditing
                            }
                            val theActivity = activity ?: return@setOnInputIsEditing
                            val inputView = it ?: return@setOnInputIsEditing

                            // The layout manager is read when the event fires; the assignment
                            // below, when the adapter is installed, makes it a
                            // LinearLayoutManager.
                            val layoutManager = (collectionRecyclerView.layoutManager as LinearLayoutManager)
                            val first = layoutManager.findFirstVisibleItemPosition()
                            val last = layoutManager.findLastVisibleItemPosition()

                            // make bottom padding according to focus state
                            val bottomPadding = if (inputView.isFocused) {
                                dpToPx(216)
                            } else {
                                0
                            }
                            // A focused field adds 216dp of bottom padding so rows near the end
                            // can scroll above the keyboard; any focus loss resets it to 0.
                            collectionRecyclerView.setPadding(0, 0, 0, bottomPadding)

                            // Visible positions are -1 before the first layout; the padding has
                            // already been applied, but the keyboard handling stops here.
                            if (first < 0 || last < 0 || first > last) {
                                // not ready yet
                                return@setOnInputIsEditing
                            }
                            // Collects the holders of the visible input rows; spacing and detail
                            // holders fail the cast and are dropped.
                            val inputViewHolders = (first..last).mapNotNull {
                                collectionRecyclerView
                                        .findViewHolderForAdapterPosition(it) as? InputFirstStyleItemViewHolder
                            }

                            // keep the keyboard while any visible input still has focus
                            if (inputViewHolders.map { it.valueEditText.isFocused }.contains(true)) {
                                return@setOnInputIsEditing
                            }

                            // Reached when no visible field has focus, for example after Done
                            // cleared it. The keyboard is hidden and the list is scrolled up by
                            // the same 216dp the padding added, posted so it runs after the
                            // padding change is laid out.
                            theActivity.forceHideKeyboardFrom(inputView)
                            collectionRecyclerView.post {
                                collectionRecyclerView.scrollBy(0, -dpToPx(216))
                            }
                        }

                        onInvalidInput = setOnInvalidInput@{
                            // The adapter passes a string resource id, which is resolved here
                            // before it reaches the owner.
                            showInvalidInputMessage?.invoke(this@ReachbackSettingsFragment, getString(it))
                        }

                        // text input done
                        onTextInputDone = setOnTextInputDone@{ key, value ->
                            when (key) {
                                "reachback.sender.name.id" -> { senderName = value }
                                "reachback.sender.email.id" -> { senderEmail = value }
                            }
                        }
                    }
                    collectionRecyclerView.adapter = adapter
                    // With no item animator, inserts and the rebinds from updateItemWith appear
                    // without change animations.
                    collectionRecyclerView.itemAnimator = null
                    // Uses the fragment view's context; the focus handler above casts this manager
                    // back to LinearLayoutManager.
                    collectionRecyclerView.layoutManager = LinearLayoutManager(view?.context)
                }
            }
        }
        // Rows are built only when the adapter is empty and an item is waiting. For example,
        // display() before the first resume stores the item, and this resume sees 0 rows and
        // builds all 10. If no adapter could be made, configureDisplayItems returns early and the
        // item is kept for the next resume.
        if (0 < (adapter?.itemCount ?: 0) || displayItem == null) {
            // skip if items are already composed
            // .. or no display item
        } else {
            // set items, clear source
            configureDisplayItems()
        }
        // Cleared once an adapter exists, even when nothing was built, so a pending item is used
        // at most once. A later display() call is needed to rebuild.
        if (adapter != null) {
            displayItem = null
        }
        // invoke callback if needed
        if (isNeededToInvokeOnLoadedCallback) {
            // The flag is never set back to true, so onLoaded fires at most once per fragment
            // instance, even across later resumes.
            isNeededToInvokeOnLoadedCallback = false
            onLoaded?.invoke(this)
        }
    }

    override fun onDestroyView() {
        // The callback runs before the list is cleared, so it can still read keptObservers().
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
     * Locking both blocks interaction and greys the rows, and unlocking restores both; the plain
     * interactivity hooks leave the enabled state alone.
     */
    override fun onBecomeLocked() {
        toggleInteractivity(false)
        toggleEnableStatus(false)
    }

    override fun onBecomeUnlocked() {
        toggleInteractivity(true)
        toggleEnableStatus(true)
    }

    // MARK: -
    // MARK: - Public methods
    fun display(item: ReachbackSettingsItem) = apply {
        this.displayItem = item
        this.prdSerialNumber = item.serialNumber
        this.emails = item.emails
        this.mobilePhoneNumbers = item.mobilePhoneNumbers
        // if already resumed, configure items.
        // otherwise, it will be done in onResume
        if (!isResumed) {
            return@apply
        }
        // All rows are removed first because configureDisplayItems inserts a full set at index 0;
        // without this the rows would appear twice.
        adapter?.removeAllItems()
        configureDisplayItems()
        // Cleared so that the next onResume does not build from the same item again.
        displayItem = null
    }

    fun onLoaded(callback: (ReachbackSettingsFragment) -> Unit) = apply {
        this.onLoaded = callback
    }

    fun onViewWillDestroy(callback: (ReachbackSettingsFragment) -> Unit) = apply {
        onViewWillDestroy = callback
    }

    fun onWillShowRadResponder(callback: (ReachbackSettingsFragment) -> Unit) = apply {
        onWillShowRadResponder = callback
    }

    fun onWilShowManageReachbackContacts(callback: (ReachbackSettingsFragment) -> Unit) = apply {
        onWillShowManageReachbackContacts = callback
    }

    fun showInvalidInputMessage(callback: (ReachbackSettingsFragment, String) -> Unit) = apply {
        showInvalidInputMessage = callback
    }

    /**
     * Returns a copy, so later keepObserver calls, or the clear in onDestroyView, do not change a
     * list already handed out.
     */
    fun keptObservers(): List<BroadcastReceiver> = observers.toList()

    fun keepObserver(value: BroadcastReceiver) = apply {
        observers.add(value)
    }

    /**
     * Only updates the stored flag; no row is built from it, so the screen does not change.
     */
    fun isRadResponderEnabled(value: Boolean) = apply {
        this.isRadResponderEnabled = value
    }

    /**
     * Replaces the stored list for getUpdatedValues without rebuilding any row.
     */
    fun updateEmails(items: List<String>) {
        this.emails = items
    }

    fun updateMobilePhoneNumbers(items: List<String>) {
        this.mobilePhoneNumbers = items
    }

    /**
     * Builds a new item from the stored fields. Sender name and email are not included and are
     * read through getSenderName and getSenderEmail.
     */
    fun getUpdatedValues(): ReachbackSettingsItem {
        return ReachbackSettingsItem(
                emails = emails,
                mobilePhoneNumbers = mobilePhoneNumbers,
                isRadResponderEnabled = isRadResponderEnabled,
                serialNumber = prdSerialNumber
        )
    }

    /**
     * Rows read these values only when they are built. Call this before display(), or before the
     * first resume, for the fields to show them; later calls change the stored values but not the
     * text fields.
     */
    fun setSenderValues(name: String, email: String): ReachbackSettingsFragment {
        senderName = name
        senderEmail = email
        return this
    }

    /**
     * Checks for empty values first, then the email pattern, and at the first failure reports one
     * message through showInvalidInputMessage and returns false. For example, name "A" with an
     * empty email gives the empty-details warning, while two filled values whose email fails
     * isValidEmail give the invalid-email message.
     */
    fun senderValuesOk(): Boolean {
        if (senderName.isEmpty() || senderEmail.isEmpty()) {
            showInvalidInputMessage?.invoke(this, getString(R.string.reachback_sender_details_empty_warning))
            return false
        }
        if (!isValidEmail(senderEmail)) {
            showInvalidInputMessage?.invoke(this, getString(R.string.invalid_reachback_email))
            return false
        }
        return true
    }

    // MARK: -
    // MARK: - Private methods
    private fun collectionFragment(): CollectionFragment? {
        // childFragmentManager throws when the fragment is not attached, so the lookup is skipped
        // then.
        if (!isAdded) {
            return null
        }
        return childFragmentManager.findFragmentByTag("reachback.settings.collection.fragment.tag") as? CollectionFragment
    }

    /**
     * Needs both a waiting displayItem and an adapter, and otherwise returns without changes. The
     * row ids built here must match listOfInteractibleIds, the adapter's id checks and onResume's
     * click and text branches. The two consecutive 16dp spacers give a 32dp gap before the sender
     * name.
     */
    private fun configureDisplayItems(): ReachbackSettingsFragment = apply {
        if (displayItem == null) {
            return this
        }
        adapter ?: return this
        // rad responder row
        val radResponderTitle = getString(R.string.rad_responder)
        val radResponderSubtitle = getString(R.string.reachback_rad_responder_description)

        // manage reachback contacts row
        val manageContactsitle = getString(R.string.manage_contacts_title)
        val manageContactsSubtitle = getString(R.string.manage_contacts_subtitle)

        val reachBackSenderName = getString(R.string.reachback_sender_name)
        val reachBackSenderEmail = getString(R.string.reachback_sender_email)

        // collect rows
        val items: List<CollectionItem> = listOf(
                // spacing top,
                VerticalSpacingDisplayItem(height = dpToPx(4)),
                // rad responder row
                DetailIndicatingDisplayItem(
                        id = "rad.responder.detail.indicating.id",
                        titleText = radResponderTitle,
                        subtitleText = radResponderSubtitle,
                        iconResource = R.drawable.ic_radresponder),

                // spacing,
                VerticalSpacingDisplayItem(height = dpToPx(16)),
                // manage reachback contact row
                DetailIndicatingDisplayItem(
                        id = "manage.reachback.contacts.detail.indicating.id",
                        titleText = manageContactsitle,
                        subtitleText = manageContactsSubtitle,
                        iconResource = R.drawable.address_book_solid_32_bcbbbb),
                // spacing,
                VerticalSpacingDisplayItem( height = dpToPx(16)),

                // spacing,
                VerticalSpacingDisplayItem(height = dpToPx(16)),

                // reachback sender name
                InputFirstStyleDisplayItem(
                        id = "reachback.sender.name.id",
                        titleText = reachBackSenderName,
                        valueText = senderName,
                        cellResourceId = R.layout.cell_input_first_style_3),

                // spacing,
                VerticalSpacingDisplayItem( height = dpToPx(16)),
                // reachback sender email
                InputFirstStyleDisplayItem(
                        id = "reachback.sender.email.id",
                        titleText = reachBackSenderEmail,
                        valueText = senderEmail,
                        cellResourceId = R.layout.cell_input_first_style_3),
                // spacing bottom,
                VerticalSpacingDisplayItem( height = dpToPx(16))
        )

        // insert items
        adapter?.insertItems(
                items = items,
                index = 0
        )
    }

    /**
     * Looks up each listed row by id, sets its flag and rebinds it; ids with no row yet, as before
     * the rows are built, are skipped.
     */
    private fun toggleInteractivity(isInteractive: Boolean) = apply {
        listOfInteractibleIds().forEach { id ->
            val item = adapter?.itemWith(id)
            when (item) {
                is DetailIndicatingDisplayItem -> {
                    item.isInteractive = isInteractive
                    adapter?.updateItemWith(id)
                }
                is InputFirstStyleDisplayItem -> {
                    item.isInteractive = isInteractive
                    adapter?.updateItemWith(id)
                }
            }
        }
    }

    /**
     * Also sets the text colors: enabled rows use white and disabled rows white_with_opacity_1.
     * Detail rows change title and subtitle, input rows only the title. A disabled detail row also
     * ignores taps in the adapter.
     */
    private fun toggleEnableStatus(isEnabled: Boolean) = apply {
        listOfInteractibleIds().forEach { id ->
            when (val item = adapter?.itemWith(id)) {
                is DetailIndicatingDisplayItem -> {
                    item.isEnabled = isEnabled
                    val colorResId = if (item.isEnabled) {
                        android.R.color.white
                    } else {
                        R.color.white_with_opacity_1
                    }
                    item.titleColorResource = colorResId
                    item.subtitleColorResource = colorResId
                    adapter?.updateItemWith(id)
                }
                is InputFirstStyleDisplayItem -> {
                    item.isEnabled = isEnabled
                    val colorResId = if (item.isEnabled) {
                        android.R.color.white
                    } else {
                        R.color.white_with_opacity_1
                    }
                    item.titleColorResource = colorResId
                    adapter?.updateItemWith(id)
                }
            }
        }
    }

    /**
     * Spacing rows have no id and are left out; these four rows are the ones that lock and
     * interactivity changes touch.
     */
    private fun listOfInteractibleIds() = listOf(
            "rad.responder.detail.indicating.id",
            "manage.reachback.contacts.detail.indicating.id",
            "reachback.sender.name.id",
            "reachback.sender.email.id"
    )
}
