/*
 * Reads the device's contacts from the Android contacts provider on one background thread and
 * hands the results to main-thread callbacks. getPhoneContacts folds Contactables rows into
 * contacts by display name, sorting each value into emails or numbers. getAccountContacts makes
 * one contact per Contacts row, holding its first phone number and first valid email.
 * getAllContacts runs the first, then the second, and merges the two lists by display name. The
 * file also maps a contact to a ReachbackContact with a stable id.
 */
package com.brinovan.accurad.shared

import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import androidx.fragment.app.FragmentActivity
import com.brinovan.accurad.events.isValidEmail
import com.brinovan.accurad.models.ReachbackContact
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.newSingleThreadContext

/**
 * Every query in this file runs on this one thread, so the result lists are filled there and only
 * read on the main thread after completion.
 */
private val phoneContactsDispatcher = newSingleThreadContext(name = "com.brinovan.accurad.shared.PhoneContact")
/**
 * SupervisorJob keeps one failed query from cancelling the scope, so later calls can still launch.
 */
private val phoneContactsScope = CoroutineScope(SupervisorJob() + phoneContactsDispatcher)

/**
 * Create a unique Uuid based on the contacts PhoneContact id
 */
fun PhoneContact.toReachbackContact(): ReachbackContact {
    // A name-based UUID is deterministic, so the same contact id always yields the same
    // ReachbackContact id.
    val id = UUID.nameUUIDFromBytes(id.toByteArray()).toString()
    val name = displayName
    val email = emails.firstOrNull() ?: ""
    val number = numbers.firstOrNull() ?: "123-123-1234"
    return ReachbackContact(id, name, emailAddress = email, phoneNumber = number)
}

/**
 * Merge phoneContacts and accountContacts and provide the list in the callback
 */
fun getAllContacts(activity: FragmentActivity, callback: ((List<PhoneContact>) -> Unit)?) {
    val allContacts = ArrayList<PhoneContact>()

    // Phone contacts are added first, so on a name clash the phone entry keeps its id and absorbs
    // the account entry's values.
    getPhoneContacts(activity) { phoneContacts ->
        allContacts.addAll(phoneContacts)

        getAccountContacts(activity) { accountContacts ->
            accountContacts.forEach { contact ->
                val duplicateContact = allContacts.firstOrNull { it.displayName == contact.displayName }
                if (duplicateContact == null) {
                    allContacts.add(contact)
                } else {
                    // Only values not yet present are appended. An account contact's "" number or
                    // email can still be added once.
                    duplicateContact.numbers.addAll(contact.numbers.filter { !duplicateContact.numbers.contains(it) })
                    duplicateContact.emails.addAll(contact.emails.filter { !duplicateContact.emails.contains(it) })
                }
            }

            // This runs on the main thread, because getAccountContacts posts its callback there.
            callback?.invoke(allContacts)
        }
    }
}

/**
 * Provide a list of the contacts stored on the phone via callback
 */
fun getPhoneContacts(activity: FragmentActivity, callback: ((List<PhoneContact>) -> Unit)?) {
    val phoneContacts = ArrayList<PhoneContact>()
    // The Deferred is never awaited. invokeOnCompletion fires on normal end, early return or
    // failure, so the callback gets whatever was collected, possibly empty.
    phoneContactsScope.async {
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Contactables._ID,
            ContactsContract.CommonDataKinds.Contactables.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Contactables.DATA1
        )
        // With no cursor, the block ends and the callback receives an empty list.
        val cursor = activity.contentResolver.query(ContactsContract.CommonDataKinds.Contactables.CONTENT_URI, projection, null, null, null) ?: return@async
        try {
        if (cursor.moveToFirst()) {
            while (true) {
                val id = cursor.getString(0)
                val lookUpKey = cursor.getString(1)
                val name = cursor.getString(2)
                val value = cursor.getString(3)
                // Rows sharing a display name fold into the first contact seen, which keeps that
                // row's id and lookup key.
                val contact = phoneContacts.firstOrNull { it.displayName == name } ?: PhoneContact(id, lookUpKey, name, ArrayList(), ArrayList()).also {
                    phoneContacts.add(it)
                }

                // Contactables returns both email and phone rows in DATA1, so the email check
                // decides which list gets the value.
                if (value.isValidEmail()) {
                    contact.emails.add(value)
                } else {
                    contact.numbers.add(value)
                }

                if (!cursor.moveToNext()) {
                    break
                }
            }
        }
        } finally {
            cursor.close()
        }
    }.invokeOnCompletion {
        // The callback is posted to the main looper so callers can touch UI.
        Handler(Looper.getMainLooper()).post {
            callback?.invoke(phoneContacts)
        }
    }
}

/**
 * Provide a list of the account contacts, each with its first number and email, via callback
 */
fun getAccountContacts(activity: FragmentActivity, callback: ((List<PhoneContact>) -> Unit)?) {
    val accountContacts = ArrayList<PhoneContact>()
    phoneContactsScope.async {
        val contentResolver = activity.contentResolver
        val cursor = contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            arrayOf(
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME
            ),
            null,
            null,
            null
        ) ?: return@async

        try {
        if (cursor.moveToFirst()) {
            do {
                val id = cursor.getString(0)
                val lookupKey = cursor.getString(1)
                var number: String
                var email: String
                val name = cursor.getString(2)

                // Only the first returned number is kept, and the id is concatenated into the
                // selection.
                val phoneCursor = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                    null,
                    null
                )

                number = if (phoneCursor?.moveToFirst() == true) {
                    phoneCursor.getString(0)
                } else ""

                phoneCursor?.close()

                // Emails are found by lookup key and email MIME type, with both passed as bound
                // arguments.
                val emailCursor = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    arrayOf(ContactsContract.CommonDataKinds.Email.ADDRESS),
                    ContactsContract.Data.LOOKUP_KEY + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    arrayOf(lookupKey, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE),
                    null
                )

                email = ""
                if (emailCursor != null) {
                    email = if (emailCursor.moveToFirst()) {
                        emailCursor.getString(0)
                    } else ""

                    // A non-matching address is stored as "".
                    if (!email.isValidEmail()) {
                        email = ""
                    }

                    emailCursor.close()
                }

                // Each account contact holds exactly one number and one email, either of which may
                // be "".
                accountContacts.add(PhoneContact(id, lookupKey, name, mutableListOf(number), mutableListOf(email)))
            } while (cursor.moveToNext())
        }
        } finally {
            cursor.close()
        }
    }.invokeOnCompletion {
        Handler(Looper.getMainLooper()).post {
            callback?.invoke(accountContacts)
        }
    }
}
