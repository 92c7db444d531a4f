package com.brinovan.accurad.raphael.settings

private const val MANAGE_REACHBACK_CONTACTS_COLLECTION_FRAGMENT_TAG = "ManageReachbackContactsFragment.Tag"
/**
 * Five phone and five email slots; each id begins with the matching prefix below.
 */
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
 * The adapter chooses the email input type by this prefix in its own literal, so keep both equal.
 */
private const val REACHBACK_CONTACT_PREFIX_EMAIL = "reachback.contact.email"
private const val REACHBACK_CONTACT_PREFIX_PHONE = "reachback.contact.phone"
