package com.brinovan.accurad.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.annotation.ColorRes
import com.brinovan.accurad.R
import com.brinovan.accurad.database.entities.AppGradientMapLocation
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raphael.events.EventsGradientMapFragment
import com.brinovan.accurad.raphael.events.EventsGradientMapPointInfo
import com.brinovan.accurad.raphael.events.gradientMapScope
import java.text.DecimalFormat
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * The dose-rate levels of the gradient map, one per legend view of fragment_events_gradient_map
 * (17). A level runs from its start up to the next level's start, in µSv/h: a 1-2-5 series from
 * 0.1 to 10,000 µSv/h, and everything below 0.1 is the first level.
 */
private val gradientMapLevelStarts = listOf(
    0.0, 0.1, 0.2, 0.5, 1.0, 2.0, 5.0, 10.0, 20.0, 50.0, 100.0, 200.0, 500.0, 1_000.0, 2_000.0, 5_000.0, 10_000.0
)

/**
 * One colour per level, green at background rates through yellow, orange and red to purple.
 */
val gradientMapLevelColorResources = listOf(
    R.color.gradient_map_level_1, R.color.gradient_map_level_2, R.color.gradient_map_level_3,
    R.color.gradient_map_level_4, R.color.gradient_map_level_5, R.color.gradient_map_level_6,
    R.color.gradient_map_level_7, R.color.gradient_map_level_8, R.color.gradient_map_level_9,
    R.color.gradient_map_level_10, R.color.gradient_map_level_11, R.color.gradient_map_level_12,
    R.color.gradient_map_level_13, R.color.gradient_map_level_14, R.color.gradient_map_level_15,
    R.color.gradient_map_level_16, R.color.gradient_map_level_17
)

/**
 * The level of a dose rate in µSv/h. Negative and NaN rates count as the first level.
 */
fun Float.colorResourceIndexFor(): Int = gradientMapLevelStarts.indexOfLast { this >= it }.coerceAtLeast(0)

@ColorRes
fun colorResourceFor(doseRate: Float): Int = gradientMapLevelColorResources[doseRate.colorResourceIndexFor()]

/**
 * The legend: each level's start in the unit of measure (µrem/h is 100 × µSv/h), from 1000 on in
 * mSv/h or mrem/h.
 */
fun gradientMapLevelTexts(context: Context, unit: DoseMeasureUnit?): List<String> =
    gradientMapLevelStarts.map { microSievert ->
        val isRem = unit == DoseMeasureUnit.ROENTGEN
        val micro = if (isRem) microSievert * 100 else microSievert
        val (value, unitText) = when {
            micro >= 1_000 -> Pair(micro / 1_000, if (isRem) R.string.milli_rem_per_h else R.string.milli_sv_per_h)
            else -> Pair(micro, if (isRem) R.string.micro_rem_per_h else R.string.micro_sv_per_h)
        }
        "${DecimalFormat("0.#").format(value)} ${context.getString(unitText)}"
    }

fun EventsGradientMapFragment.updateLevelTextsOf(unit: DoseMeasureUnit?) {
    val context = context ?: return
    levelTexts(gradientMapLevelTexts(context, unit))
    gradientMapScope.launch { refresh() }
}

/**
 * A stored point of the path, drawn in the colour of its level.
 */
fun AppGradientMapLocation.toEventsGradientMapPointInfo() = EventsGradientMapPointInfo(
    coordinate = Pair(latitude, longitude),
    colorResource = gradientMapLevelColorResources[colorResourceIndex.coerceIn(gradientMapLevelColorResources.indices)],
    drawingSessionId = drawingSessionId,
    addedOn = addedOn,
    addedIndex = addedIndex
)

/**
 * Google Maps style JSON: dark land, roads and water, muted labels.
 */
fun darkModeMapStyleString(): String = """
[
  {"elementType": "geometry", "stylers": [{"color": "#242f3e"}]},
  {"elementType": "labels.text.fill", "stylers": [{"color": "#746855"}]},
  {"elementType": "labels.text.stroke", "stylers": [{"color": "#242f3e"}]},
  {"featureType": "road", "elementType": "geometry", "stylers": [{"color": "#38414e"}]},
  {"featureType": "water", "elementType": "geometry", "stylers": [{"color": "#17263c"}]}
]
"""

// Gathers gradient-map data while no map is shown; the getter and setter serve the callers that
// use the Java-style form.
@JvmField
internal var gradientMapPrematureDataGatherer: GradientMapPrematureDataGatherer? = null

internal fun getGradientMapPrematureDataGatherer() = gradientMapPrematureDataGatherer

@JvmField
var shouldStopGradientMapPrematureDataGather = false

fun setShouldStopGradientMapPrematureDataGather(value: Boolean) {
    shouldStopGradientMapPrematureDataGather = value
}

/**
 * When location collection began while no map was listening; the map restores the stored points
 * from there. Kept from the first fix until the map has restored them or the PRD is cleared.
 */
var collectLocationStart: Long? = null

fun setLocationCollectionStart(timeInMillis: Long) {
    if (collectLocationStart == null) collectLocationStart = timeInMillis
}

// The receivers of the shown gradient map, set while it is loaded.
internal var locServiceChangedBr: BroadcastReceiver? = null
internal var locUpdateObserver: Pair<BroadcastReceiver, IntentFilter>? = null
internal var drObserver: Pair<BroadcastReceiver, IntentFilter>? = null
internal var uomObserver: Pair<BroadcastReceiver, IntentFilter>? = null
internal var prdCommObserver: Pair<BroadcastReceiver, IntentFilter>? = null
internal var prdClearRequestObserver: Pair<BroadcastReceiver, IntentFilter>? = null
internal var gradientMapStoredTime: Long? = null
internal var isRemovingPolyLinesOlderThanGivenTime = false

/**
 * True while a gradient map listens for the points of the path.
 */
fun isGradientMapInitialized(): Boolean = locUpdateObserver != null

val startOfTodayInMilliSeconds: Long
    get() = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

fun getStartOfNextDayInMilliSeconds(startOfDayInMillis: Long): Long =
    Calendar.getInstance().apply {
        timeInMillis = startOfDayInMillis
        add(Calendar.DAY_OF_MONTH, 1)
    }.timeInMillis
