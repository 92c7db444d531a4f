/*
 * Gathers in one mutable record the transfer objects, counters and flags that code elsewhere reads
 * and writes, so they can be passed around as a single value. Every constructor parameter has a
 * default, so PrdAllInfo() yields a filled-in empty instance that callers then update property by
 * property. Nothing here validates values or enforces an order of updates.
 */
package com.brinovan.accurad.raiden.shared

import com.brinovan.accurad.raiden.models.datatransferobject.AboutData
import com.brinovan.accurad.raiden.models.datatransferobject.ButtonsStateData
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.DoseSummary
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.EventSummary
import com.brinovan.accurad.raiden.models.datatransferobject.Factory
import com.brinovan.accurad.raiden.models.datatransferobject.HmiParams
import com.brinovan.accurad.raiden.models.datatransferobject.OperatingThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.SedPrd15KevMergedMeasurementBattery
import com.brinovan.accurad.raiden.models.datatransferobject.SedPrdAlgoParams
import com.brinovan.accurad.raiden.models.datatransferobject.UserAreaReachbackInfo
import org.json.JSONObject

/**
 * Being a data class, copy() is shallow: a copy shares the same events list and supervisionJson
 * object, so adding an event through one instance shows in the other. The history indices start at
 * 0 except remainingEventHistoryIndex at -1, while prevLastDoseRecordIndex is a UInt and cannot go
 * negative. operatingThresholds and supervisionJson stay null until assigned.
 */
data class PrdAllInfo(var factory: Factory = Factory(),
                      var sedPrd15KevMergedMeasurementBattery: SedPrd15KevMergedMeasurementBattery
                        = SedPrd15KevMergedMeasurementBattery(),
                      var eventSummary: EventSummary = EventSummary(),
                      var doseSummary: DoseSummary = DoseSummary(),
                      var buttonsStateData: ButtonsStateData = ButtonsStateData(),
                      var about: AboutData = AboutData(),
                      var operatingThresholds: OperatingThresholds? = null,
                      var unit: DoseMeasureUnit = DoseMeasureUnit.SIEVERT,
                      var hmiParams: HmiParams = HmiParams(),
                      var prevLastEventIndex: Int = 0,
                      var startEventHistoryIndex: Int = 0,
                      var remainingEventHistoryIndex: Int = -1,
                      var events: MutableList<EventDescriptionLite> = mutableListOf(),
                      var sedPrdAlgoParams: SedPrdAlgoParams = SedPrdAlgoParams(),
                      var supervisionJson: JSONObject? = null,
                      var radResponderReachbackIsEnabled: Boolean = false,
                      var userAreaReachbackInfo: UserAreaReachbackInfo = UserAreaReachbackInfo(),
                      var shouldPollDoseRecords: Boolean = false,
                      var prevLastDoseRecordIndex: UInt = 0u,
                      var isValidSerial: Boolean = true,
                      var lastEventTimestamp: Long = 0)
