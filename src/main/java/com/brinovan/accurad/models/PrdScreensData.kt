package com.brinovan.accurad.models

import android.content.Context

import com.brinovan.accurad.R
import com.brinovan.accurad.raiden.bluetooth.coroutine.setInitialAlarmRead
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raiden.models.PrdSearchPhase
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.shared.PrdAllInfo
import com.brinovan.accurad.raiden.shared.PrdUtils
import com.brinovan.accurad.raphael.models.SupervisionSettingsItem
import com.brinovan.accurad.raphael.prd.PrdSnapshotDisplayItem
import com.brinovan.accurad.richie.radresponder.models.Event
import com.brinovan.accurad.shared.Security

import kotlin.math.abs

/**
 * Holds the data that is used across different screens, such as PRD snapshots and information.
 */

/** Map of all PRDs detected, keyed by address. */
private val prds: MutableMap<String, PrdSnapshotDisplayItem> = mutableMapOf()
/**
 * Supervision settings per PRD address. Entries are created on first lookup and replaced only by
 * updatePrdSupervision.
 */
private val prdSupervision: MutableMap<String, SupervisionSettingsItem> = mutableMapOf()
private var lastUiRender: Long = 0
private const val RENDER_INTERVAL: Long = 1_000

/** Read directly by other screens and services; set through setSelectedPrd and clearSelectedPrd. */
var selectedPrdAddress: String? = null
    @JvmName("selectedPrdAddressValue") get
    private set
private var selectedPrdName: String? = null

/** The number of alarm snapshots stored in the connected PRD's memory */
private var numberOfSnapshotAlarms: Int? = null

private const val PREF_NUMBER_OF_SNAPSHOT_ALARMS  = "pref.id.number.of.snapshot.alarm"

/** Radresponder events list for fragments */
var radResponderEvents : List<Event> = listOf()
    @JvmName("radResponderEventsValue") get
    @JvmName("radResponderEventsValue") private set

private var prdSearchPhase: PrdSearchPhase = PrdSearchPhase.STOPPED_SEARCHING

private var shouldDrawGradientMap: Boolean = false

/**
 * Runs the render lambda at most once per RENDER_INTERVAL to avoid excessive changes in the UI.
 *
 * @param render The lambda that actually renders updates
 */
fun controlledRender(render: () -> Unit) {
    val now = System.currentTimeMillis()
    // A call within RENDER_INTERVAL of the last accepted render is dropped, not deferred. With
    // renders at 0 ms and 600 ms, only the first runs, and the next one can run at 1000 ms. abs()
    // also applies the wait when the clock has moved backwards.
    if (abs(now - lastUiRender) < RENDER_INTERVAL)
        return
    // The time is stored before render runs, so a controlledRender call made from inside render is
    // dropped.
    lastUiRender = now
    render()
}

/**
 * Global function to get or create a new PrdSnapshotDisplayItem
 * @param address The address of the PRD device
 * @return The existing PrdSnapshotDisplayItem, or a new default one if no PRD device exists with the provided address
 */
fun getOrCreatePrd(context: Context?, address: String): PrdSnapshotDisplayItem {
    var prd = prds[address]
    if (prd == null) {
        val snapshot = PrdSnapshot(address = address)
        prd = snapshot.toPrdSnapshotDisplayItem(context)
        // An empty address gets no search text. Without a context the English fallback is used.
        prd.streamingDataText = if(address.isEmpty()) { "" } else { context?.getString(R.string.prd_service_scanning) ?: "Searching for PRD" }
        // The item is cached, so texts built with a null context stay empty even when later calls
        // pass a context.
        prds[address] = prd
    }

    return prd
}

/**
 * Global function to get or create a new SupervisionSettingsItem
 * @param address The address of the PRD device
 * @return The existing SupervisionSettingsItem, or a new default one if none exists for the provided address
 */
fun getOrCreatePrdSupervision(context: Context?, address: String): SupervisionSettingsItem {
    var item = prdSupervision[address]
    if(item == null) {
        item = SupervisionSettingsItem()
        prdSupervision[address] = item
    }

    return item
}

/**
 * Updates a PRD supervision item if is has changed and it exists.
 * @param address The address of the device
 * @param item The new values of the supervision
 * @return Whether the item changed, or null if no item exists for the address
 */
fun updatePrdSupervision(address: String, item: SupervisionSettingsItem): Boolean? {
    val current = prdSupervision[address] ?: return null
    // Only these five fields decide whether the item changed. If only other fields differ, nothing
    // is stored.
    val hasChanged = current.spirViewIsEnabled != item.spirViewIsEnabled ||
        current.brinovanSupervisionUrl != item.brinovanSupervisionUrl ||
        current.brinovanSupervisionPort != item.brinovanSupervisionPort ||
        current.brinovanSupervisionUsername != item.brinovanSupervisionUsername ||
        current.brinovanSupervisionPassword != item.brinovanSupervisionPassword

    if(hasChanged) {
        // A copy is stored, so the map does not hold the caller's instance.
        prdSupervision[address] = item.copy()
    }

    return hasChanged
}

/**
 * Returns the latest PrdSnapshotDisplayItem of the connected PRD.
 * @return A PrdSnapshotDisplayItem of the connected PRD, or a placeholder item if no PRD is connected.
 */
fun getConnectedPrdDisplayItem(context: Context?): PrdSnapshotDisplayItem {
    // This placeholder is never added to prds, so a new one is built on every call while nothing
    // is selected.
    val prdAddress = getSelectedPrdAddress() ?: return PrdSnapshot().toPrdSnapshotDisplayItem(context)
    return getOrCreatePrd(context, prdAddress)
}

/**
 * Creates or returns the PRD information for the connected PRD
 * @return PrdAllInfo object for the connected PRD
 */
fun getConnectedPrdInfo(): PrdAllInfo {
    val prdAddress = getSelectedPrdAddress() ?: return PrdAllInfo()
    return PrdUtils.getOrCreatePrdInfo(prdAddress)
}

/**
 * The same as getConnectedPrdInfo(), in property form.
 */
val connectedPrdInfo: PrdAllInfo
    @JvmName("connectedPrdInfoValue") get() = getConnectedPrdInfo()

fun getConnectedPrdSupervision(context: Context?): SupervisionSettingsItem {
    // With no selection a fresh item is returned and not stored, so changes to it are not kept.
    val prdAddress = getSelectedPrdAddress() ?: return SupervisionSettingsItem()
    return getOrCreatePrdSupervision(context, prdAddress)
}

/**
 * Converts the measurement unit to its display string equivalent
 * @param context The context
 * @param doseValue The actual dose value to determine which unit to use
 * @return The display string for the measurement unit
 */
fun DoseMeasureUnit.toDisplayString(context: Context, doseValue: Double): String {
    return when (this) {
        DoseMeasureUnit.SIEVERT -> {
            when {
                // Only the unit label changes with magnitude; the value is not rescaled. For
                // example, 2500.0 gets the milli label and 2000000.0 the per-hour unit without
                // prefix.
                doseValue >= 1000000 -> context.getString(R.string.sv_per_hour_unit)
                doseValue in 1000.0..999999.0 -> context.getString(R.string.milli_sv_per_hour_unit)
                else -> context.getString(R.string.micro_sv_per_hour_unit)
            }
        }
        DoseMeasureUnit.ROENTGEN -> {
            when {
                doseValue >= 1000000 -> context.getString(R.string.rem_per_hour_unit)
                doseValue in 1000.0..999999.0 -> context.getString(R.string.milli_rem_per_hour_unit)
                else -> context.getString(R.string.micro_rem_per_hour_unit)
            }
        }
    }
}

/**
 * Gets the display string for cumulative dose measurement unit
 * @param context The context
 * @return The display string for the cumulative dose unit
 */
fun DoseMeasureUnit.toCumulativeDoseDisplayString(context: Context): String {
    return when (this) {
        DoseMeasureUnit.SIEVERT -> context.getString(R.string.dose_unit_milli_sv)
        DoseMeasureUnit.ROENTGEN -> context.getString(R.string.dose_unit_milli_rem)
    }
}

/**
 * Sets the selected PRD.
 * @param context The context
 * @param prdPeripheral The PRD to select
 */
fun setSelectedPrd(context: Context, prdPeripheral: PrdPeripheral) {
    val editor = Security.getSharedPreferences(context, "PrdDataService.Preferences").edit()

    editor.putString("PrdDataService.Preferences.SelectedPRD", prdPeripheral.address)
    editor.putString("PrdDataService.Preferences.SelectedPRDName", prdPeripheral.name)
    // apply() writes asynchronously. The in-memory fields below are set at once, so the getters
    // see the new selection immediately.
    editor.apply()

    // This is true when nothing was selected before or the address differs. Selecting the same PRD
    // again does not request an initial alarm read.
    if(!selectedPrdAddress.isNullOrEmpty() && prdPeripheral.address != selectedPrdAddress || selectedPrdAddress.isNullOrEmpty()) {
        setInitialAlarmRead(context, true)
    }

    selectedPrdAddress = prdPeripheral.address
    selectedPrdName = prdPeripheral.name
}

/**
 * Gets the selected PRD.
 * @param context The context
 * @return The user's selected PRD, or a default PRD if no selection exists
 */
fun getSelectedPrd(context: Context): PrdPeripheral {
    val preferences = Security.getSharedPreferences(context, "PrdDataService.Preferences")
    // This reloads the cached fields from storage and overwrites them. The returned peripheral
    // uses empty strings when nothing is stored, while getSelectedPrdAddress() stays null.
    selectedPrdAddress = preferences.getString("PrdDataService.Preferences.SelectedPRD", null)
    selectedPrdName = preferences.getString("PrdDataService.Preferences.SelectedPRDName", null)
    return PrdPeripheral(selectedPrdAddress ?: "", selectedPrdName ?: "")
}

/**
 * Clear the user's selected PRD.
 * @param context The context
 */
fun clearSelectedPrd(context: Context) {
    val editor = Security.getSharedPreferences(context, "PrdDataService.Preferences").edit()

    editor.remove("PrdDataService.Preferences.SelectedPRD")
    editor.remove("PrdDataService.Preferences.SelectedPRDName")
    editor.apply()

    selectedPrdAddress = null
    selectedPrdName = null

    // Clearing always requests an initial alarm read, even if nothing was selected.
    setInitialAlarmRead(context, true)
}

fun setNumberOfSnapshotAlarms(context: Context, count: Int) {
    // This uses plain preferences, not Security. getNumberOfSnapshotAlarms reads it back the same
    // way.
    val editor = context.getSharedPreferences("PrdDataService.Preferences", Context.MODE_PRIVATE).edit()
    editor.putInt(PREF_NUMBER_OF_SNAPSHOT_ALARMS, count)
    editor.apply()

    // numberOfSnapshotAlarms() returns only this cache. It stays null until a set or get with a
    // context has run.
    numberOfSnapshotAlarms = count
}

fun getNumberOfSnapshotAlarms(context: Context) : Int? {
    val preferences = context.getSharedPreferences("PrdDataService.Preferences", Context.MODE_PRIVATE)

    // -8080 marks a value that was never stored
    val count = preferences.getInt(PREF_NUMBER_OF_SNAPSHOT_ALARMS, -8080)

    // A stored count of exactly -8080 also reads back as null.
    numberOfSnapshotAlarms = if(count == -8080)
        null
    else
        count
    return numberOfSnapshotAlarms
}

/**
 * Sets the search phase
 * @param searchPhase The new phase
 */
fun setSearchPhase(searchPhase: PrdSearchPhase){
    prdSearchPhase = searchPhase
}

/**
 * Gets the current search phase
 * @return The current phase
 */
fun getSearchPhase(): PrdSearchPhase{
    return prdSearchPhase
}

/**
 * Currently selected PRD's address.
 * @return The PRD address, or null if no PRD is selected
 */
fun getSelectedPrdAddress() = selectedPrdAddress

/**
 * Currently selected PRD's name.
 * @return The PRD name, or null if no PRD is selected
 */
fun getSelectedPrdName() = selectedPrdName

/**
 * Current number of stored PRD alarms.
 * @return Number of stored PRD alarms, or null if no reading from PRD
 */
fun numberOfSnapshotAlarms() = numberOfSnapshotAlarms

/**
 * Saves the list of Radresponder events
 * @param list The list of Radresponder events
 */
 fun setRadResponderEvents(list : List<Event>){
     radResponderEvents = list
 }


/**
 * Gets the list of Radresponder events
 * @return The list of Radresponder events
 */
fun getRadResponderEvents() : List<Event>{
    return  radResponderEvents
}

/**
 * Gets whether its currently allowed to draw a gradient map or not
 * @return True or false
 */
fun drawGradientMap(): Boolean{
    return shouldDrawGradientMap
}

/**
 * Sets whether its currently allowed to draw gradient map or not
 * @param value True or false
 */
fun setDrawGradientMap(value: Boolean){
    shouldDrawGradientMap = value
}
