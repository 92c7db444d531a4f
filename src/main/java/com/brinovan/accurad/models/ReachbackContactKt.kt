/*
 * Helpers that turn reachback contacts into selector display items, generate random sample
 * contacts and order contacts. fullName joins the non-empty names. toReachbackSelectorDisplayItem
 * uses fullName to find each name's character range, builds a styled title, then picks an item
 * style from which contact channels are filled in. randomReachbackContacts builds on
 * randomReachbackContact, then prefixes and renumbers each result.
 */
package com.brinovan.accurad.models

import android.content.Context
import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.models.ReachbackSelectorDisplayItem
import com.brinovan.accurad.raphael.models.ReachbackSelectorFirstStyleDisplayItem
import com.brinovan.accurad.raphael.models.ReachbackSelectorSecondStyleDisplayItem
import com.brinovan.accurad.raphael.shared.spannableString
import java.util.Comparator
import java.util.Locale
import java.util.UUID
import kotlin.random.Random

/**
 * An empty name is dropped, so no stray space appears; both empty gives "".
 */
fun ReachbackContact.fullName(): String = listOf(firstName, lastName).filter { it.isNotEmpty() }.joinToString(" ")

fun ReachbackContact.toReachbackSelectorDisplayItem(context: Context?): ReachbackSelectorDisplayItem? =
    context?.let {
        val fullName = fullName()
        val firstNameStartIndex = fullName.indexOf(firstName)
        // lastIndexOf finds the last name even when it repeats the first name: "Ann" and "Ann"
        // give "Ann Ann", with ranges 0..3 and 4..7.
        val lastNameStartIndex = fullName.lastIndexOf(lastName)
        val styles =
            listOf(
                if (firstName.isNotEmpty() && firstNameStartIndex >= 0) Triple(
                    R.font.regular,
                    firstNameStartIndex,
                    firstNameStartIndex + firstName.length
                ) else null,
                if (lastName.isNotEmpty() && lastNameStartIndex >= 0) Triple(
                    R.font.semibold,
                    lastNameStartIndex,
                    lastNameStartIndex + lastName.length
                ) else null
            ).filterNotNull()

        // Each style is a font resource with a start index and start plus name length; a name that
        // is empty or not found adds no style.
        val attributedFullName = spannableString(it, fullName, styles)

        // Both channels give the two-line item, one gives the one-line item, and neither gives
        // null, as does a null context.
        if (emailAddress.isNotEmpty() && phoneNumber.isNotEmpty()) {
            ReachbackSelectorSecondStyleDisplayItem(
                id = id,
                titleText = attributedFullName,
                firstText = emailAddress,
                secondText = phoneNumber
            )
        } else if (emailAddress.isNotEmpty()) {
            ReachbackSelectorFirstStyleDisplayItem(
                id = id,
                titleText = attributedFullName,
                firstText = emailAddress
            )
        } else if (phoneNumber.isNotEmpty()) {
            ReachbackSelectorFirstStyleDisplayItem(
                id = id,
                titleText = attributedFullName,
                firstText = phoneNumber
            )
        } else null
    }

fun randomReachbackContact(): ReachbackContact {
    // Negative odd values give -1 here, so about half of all draws include the field.
    val includeEmail = Random.nextInt() % 2 == 0
    val includePhone = Random.nextInt() % 2 == 0
    return ReachbackContact(
        id = UUID.randomUUID().toString(),
        firstName = "Firstname",
        lastName = "Lastname",
        emailAddress = if (includeEmail) "example@email.com" else "",
        phoneNumber = if (includePhone) "123-123-1234" else "",
        isEmailAddressSelected = includeEmail && Random.nextInt() % 2 == 0,
        isPhoneNumberSelected = includePhone && Random.nextInt() % 2 == 0
    )
}

/**
 * Draws 5 to 20 contacts, but the final filter keeps only those with both email and phone, so
 * fewer or none may remain.
 */
fun randomReachbackContacts() = (0 until Random.nextInt(5, 21)).map {
    randomReachbackContact().let { value ->
        val letters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        value.copy(
            firstName = "${letters.random()}${value.firstName}",
            emailAddress = if (value.emailAddress.isEmpty()) "" else "example${it + 1}@email.com",
            phoneNumber = if (value.phoneNumber.isEmpty()) "" else "${it + 1}23-123-1234"
        )
    }
}.filter { it.emailAddress.isNotEmpty() && it.phoneNumber.isNotEmpty() }

// Nulls sort first; first names starting with a digit sort after the others.
fun reachbackContactComparator() = Comparator<ReachbackContact?> { a, b ->
    if (a == null && b == null) {
        0
    } else if (a == null) {
        -1
    } else if (b == null) {
        1
    } else {
        val aFirstName = a.firstName
        val bFirstName = b.firstName
        // Both first names must be non-empty, because first() throws on an empty string.
        if (aFirstName.first().isDigit() && !bFirstName.first().isDigit()) {
            1
        } else if (!aFirstName.first().isDigit() && bFirstName.first().isDigit()) {
            -1
        } else {
            // Lowercases with the default locale, then compares character by character.
            aFirstName.lowercase(Locale.getDefault()).compareTo(bFirstName.lowercase(Locale.getDefault()))
        }
    }
}
