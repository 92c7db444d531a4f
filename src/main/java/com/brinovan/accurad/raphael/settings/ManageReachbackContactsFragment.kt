/*
 * Shows a settings screen with five phone and five e-mail input rows for reachback contacts,
 * inside a child collection fragment. onViewCreated adds a container and commits the child
 * fragment. Once the child's list exists, onResume builds the adapter and inserts the rows a
 * single time. Text edits come back through the adapter's callbacks into the phoneNumbers and
 * emails slot lists, and updatedValues copies those lists out. The host sets onSaved and
 * showInvalidInputMessage, calls inputsOk to check the e-mail slots, then calls performOnSaved to
 * close the keyboard and hand this fragment back.
 */
package com.brinovan.accurad.raphael.settings

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.ReachbackSettingsItem
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.VerticalSpacingDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.DefaultCollectionFragment
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.hideKeyboardFrom

/**
 * Tag under which the child collection fragment is committed and later looked up by
 * collectionFragment.
 */
private const val MANAGE_REACHBACK_CONTACTS_COLLECTION_FRAGMENT_TAG = "ManageReachbackContactsFragment.Tag"
private const val REACHBACK_CONTACT_PHONE_1 = "reachback.contact.phone.1"
private const val REACHBACK_CONTACT_PHONE_2 = "reachback.contact.phone.2"
private const val REACHBACK_CONTACT_PHONE_3 = "reachback.contact.phone.3"
private const val REACHBACK_CONTACT_PHONE_4 = "reachback.contact.phone.4"
private const val REACHBACK_CONTACT_PHONE_5 = "reachback.contact.phone.5"
private const val REACHBACK_CONTACT_EMAIL_1 = "reachback.contact.email.1"
private const val REACHBACK_CONTACT_EMAIL_2 = "reachback.contact.email.2"
private const val REACHBACK_CONTACT_EMAIL_3 = "reachback.contact.email.3"
private const val REACHBACK_CONTACT_EMAIL_4 = "reachback.contact.email.4"
private const val REACHBACK_CONTACT_EMAIL_5 = "reachback.contact.email.5"
/**
 * Prefixes for the section title ids. The adapter also picks the e-mail keyboard for any input id
 * that starts with the e-mail prefix, so e-mail row ids must keep it.
 */
private const val REACHBACK_CONTACT_PREFIX_EMAIL = "reachback.contact.email"
private const val REACHBACK_CONTACT_PREFIX_PHONE = "reachback.contact.phone"

/**
 * Slot order: the index of an id in these lists is the index into phoneNumbers or emails, so the
 * id ending in n maps to slot n - 1.
 */
private val REACHBACK_CONTACT_PHONE_IDS = listOf(
    REACHBACK_CONTACT_PHONE_1, REACHBACK_CONTACT_PHONE_2, REACHBACK_CONTACT_PHONE_3,
    REACHBACK_CONTACT_PHONE_4, REACHBACK_CONTACT_PHONE_5
)
private val REACHBACK_CONTACT_EMAIL_IDS = listOf(
    REACHBACK_CONTACT_EMAIL_1, REACHBACK_CONTACT_EMAIL_2, REACHBACK_CONTACT_EMAIL_3,
    REACHBACK_CONTACT_EMAIL_4, REACHBACK_CONTACT_EMAIL_5
)

/**
 * Edits the five phone numbers and five e-mail addresses that reachback alarms are sent to. The
 * values are handed back through onSaved; saving them to the PRD is left to the reachback screen.
 */
class ManageReachbackContactsFragment(
    item: ReachbackSettingsItem = ReachbackSettingsItem()
) : SubSettingsFragment() {

    // Passed unchanged into updatedValues, since this screen never edits them.
    private val isRadResponderEnabled = item.isRadResponderEnabled
    private val serialNumber = item.serialNumber
    // One slot per input row; missing entries are empty and anything past the fifth is dropped.
    private val phoneNumbers = MutableList(REACHBACK_CONTACT_PHONE_IDS.size) { item.mobilePhoneNumbers.getOrNull(it) ?: "" }
    private val emails = MutableList(REACHBACK_CONTACT_EMAIL_IDS.size) { item.emails.getOrNull(it) ?: "" }

    // Built on the first resume that finds the child list and null until then. It also serves as
    // the flag that the rows were already inserted.
    private var adapter: ManageReachbackContactsFragmentAdapter? = null
    // Host callbacks set through the chaining setters below. Either may stay null, and then its
    // events are dropped.
    private var onSaved: ((ManageReachbackContactsFragment) -> Unit)? = null
    private var showInvalidInputMessage: ((ManageReachbackContactsFragment, String) -> Unit)? = null

    /**
     * The edited contacts, in slot order, with the RadResponder flag and serial number it was
     * given.
     */
    val updatedValues: ReachbackSettingsItem
        get() = ReachbackSettingsItem(
            emails = emails.toList(),
            mobilePhoneNumbers = phoneNumbers.toList(),
            isRadResponderEnabled = isRadResponderEnabled,
            serialNumber = serialNumber
        )

    // Expects the layout root to be a ConstraintLayout, and the cast throws otherwise. The
    // container gets its fixed id before it is added, so the constraints and the fragment
    // transaction can refer to it. Its top is pinned to the top of the subtitle view.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rootLayout = view as ConstraintLayout
        val fragmentLayout = FrameLayout(rootLayout.context).also {
            it.id = R.id.displaySettingsCollectionFragmentContainer
            rootLayout.addView(it)
        }
        ConstraintSet().apply {
            connect(fragmentLayout.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(fragmentLayout.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(fragmentLayout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(fragmentLayout.id, ConstraintSet.TOP, R.id.subSettingsSubtitleTextView, ConstraintSet.TOP)
        }.applyTo(rootLayout)

        title(getString(R.string.manage_contacts_title))

        childFragmentManager.beginTransaction().apply {
            replace(fragmentLayout.id, DefaultCollectionFragment(), MANAGE_REACHBACK_CONTACTS_COLLECTION_FRAGMENT_TAG)
            commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // The child transaction commits asynchronously, so the list may only exist on a later
        // resume.
        if (adapter == null) {
            val collectionView = collectionFragment()?.collectionView() ?: return
            adapter = ManageReachbackContactsFragmentAdapter().apply {
                onInputIsEditing = { inputView ->
                    // Room to scroll the focused input above the keyboard.
                    collectionView.setPadding(0, 0, 0, if (inputView.isFocused) dpToPx(216) else 0)
                }
                onInvalidInput = { messageId ->
                    showInvalidInputMessage?.invoke(this@ManageReachbackContactsFragment, getString(messageId))
                }
                // Maps the row id to its slot. For example, reachback.contact.email.3 gives -1 in
                // the phone list, so that step is skipped, and index 2 in the e-mail list, so
                // emails[2] takes the value. Ids in neither list, such as the section titles,
                // change nothing.
                onTextInputDone = { id, value ->
                    REACHBACK_CONTACT_PHONE_IDS.indexOf(id).takeIf { it >= 0 }?.let { phoneNumbers[it] = value }
                    REACHBACK_CONTACT_EMAIL_IDS.indexOf(id).takeIf { it >= 0 }?.let { emails[it] = value }
                }
            }
            collectionView.adapter = adapter
            collectionView.itemAnimator = null
            collectionView.layoutManager = LinearLayoutManager(view?.context)
            configureDisplayItems()
        }
    }

    override fun onBecomeInteractive() {}

    override fun onBecomeNonInteractive() {}

    // Stores the callback and returns this fragment so the setters can be chained.
    fun onSaved(callback: (ManageReachbackContactsFragment) -> Unit) = apply {
        onSaved = callback
    }

    fun showInvalidInputMessage(callback: (ManageReachbackContactsFragment, String) -> Unit) = apply {
        showInvalidInputMessage = callback
    }

    // Hides the keyboard before the callback runs. Nothing is stored here; the callback receives
    // this fragment and can read updatedValues.
    fun performOnSaved() = apply {
        hideKeyboardFrom(activity)
        onSaved?.invoke(this)
    }

    /**
     * An e-mail slot must be empty or hold a valid address. The first invalid one is reported
     * through showInvalidInputMessage.
     */
    fun inputsOk(): Boolean {
        // Phone slots are not checked, and an empty e-mail slot passes. However many addresses are
        // bad, one generic message is sent.
        if (emails.any { it.isNotEmpty() && !isValidEmail(it) }) {
            showInvalidInputMessage?.invoke(this, getString(R.string.invalid_reachback_email))
            return false
        }
        return true
    }

    // Returns null while detached, because childFragmentManager throws when the fragment is not
    // attached. It is also null until the child transaction has run.
    private fun collectionFragment(): CollectionFragment? = if (isAdded) {
        childFragmentManager.findFragmentByTag(MANAGE_REACHBACK_CONTACTS_COLLECTION_FRAGMENT_TAG) as? CollectionFragment
    } else {
        null
    }

    // Builds the full row list and inserts it at the top. The rows are a 4 dp spacer, the phone
    // section, a strip with 16 dp side margins, the e-mail section and a closing 16 dp spacer.
    // Each section has a spacer and a title, then a spacer and an input for each of the five
    // slots, which makes 12 rows, so the list has 27 items in all. This runs only from the adapter
    // == null branch in onResume, so the rows are inserted once.
    private fun configureDisplayItems() {
        val items = mutableListOf<CollectionItem>(VerticalSpacingDisplayItem(height = dpToPx(4)))
        items += contactItems(REACHBACK_CONTACT_PREFIX_PHONE, getString(R.string.reachback_phone_numbers), REACHBACK_CONTACT_PHONE_IDS, phoneNumbers, R.string.reachback_phone_number)
        items += HorizontalStripDisplayItem(leftMargin = dpToPx(16), rightMargin = dpToPx(16))
        items += contactItems(REACHBACK_CONTACT_PREFIX_EMAIL, getString(R.string.reachback_email_addresses), REACHBACK_CONTACT_EMAIL_IDS, emails, R.string.reachback_email_address)
        items += VerticalSpacingDisplayItem(height = dpToPx(16))
        adapter?.insertItems(items, 0)
    }

    // values must hold at least ids.size entries, and the slot lists are sized from the id lists,
    // so values[index] stays in range. Input titles pass index + 1 as the format argument, so
    // slots show as 1 to 5. The title id is the prefix plus ".title".
    private fun contactItems(prefix: String, title: String, ids: List<String>, values: List<String>, itemTitle: Int): List<CollectionItem> =
        listOf<CollectionItem>(
            VerticalSpacingDisplayItem(height = dpToPx(16)),
            TitleAndSubtitleSecondStyleDisplayItem(id = "$prefix.title", titleText = title)
        ) + ids.flatMapIndexed { index, id ->
            listOf(
                VerticalSpacingDisplayItem(height = dpToPx(16)),
                InputFirstStyleDisplayItem(id = id, titleText = getString(itemTitle, index + 1), valueText = values[index])
            )
        }
}
