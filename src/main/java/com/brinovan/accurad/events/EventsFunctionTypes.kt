/*
 * Names the callback shapes used around events. Each takes one value, such as a stored record, a
 * list of records, a fragment, a unit of measure, a string or a pair, and all but one return Unit,
 * so any lambda or callback object of matching shape can be passed where these are expected.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.database.entities.AppAlarmNote
import com.brinovan.accurad.database.entities.AppAlarmPhoto
import com.brinovan.accurad.models.ReachbackContact
import com.brinovan.accurad.models.ShareHistory
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raphael.events.EventDetailFragment
import com.brinovan.accurad.raphael.reachback.ReachbackSharingFragment

/**
 * The function types that the callback classes of this package implement, so that each instance
 * is accepted wherever a plain lambda of that shape is expected.
 */
typealias FindEventSent = (AppAlarm?) -> Unit

/**
 * This is the only alias here that returns a value: a String is mapped to a String, so an
 * implementation has to produce its answer when it is called.
 */
typealias ReachbackContactIdForIndexTitle = (String) -> String

typealias QueryReachbackContacts = (List<ReachbackContact>) -> Unit

typealias ReachbackSharingFragmentClosure = (ReachbackSharingFragment) -> Unit

typealias CalculateCumulativeCompletion = (DoseMeasureUnit) -> Unit

typealias QueryEventNotes = (List<AppAlarmNote>) -> Unit

typealias QueryEventPhotos = (List<AppAlarmPhoto>) -> Unit

typealias QueryShareHistory = (List<ShareHistory>) -> Unit

/**
 * Both values travel in one Pair, which keeps the shape a single-argument function: first is the
 * fragment, second the String.
 */
typealias DidSelectShareHistoryWithIdentifier = (Pair<EventDetailFragment, String>) -> Unit

typealias NoteDidSave = (String) -> Unit

typealias PhotoLibraryDidAddPhotos = (List<String>) -> Unit

/**
 * The String and the Boolean arrive together as one Pair, read as first and second.
 */
typealias RadResponderShareLoadingStateBlock = (Pair<String, Boolean>) -> Unit
