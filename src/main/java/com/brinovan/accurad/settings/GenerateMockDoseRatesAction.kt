/*
 * Inserts a requested number of random mock dose rates for the selected address, invoked from
 * debug settings with the fragment and a count. It sets status 1 and refreshes the fragment before
 * starting. It builds and inserts the rows in the database scope, then clears the status and
 * refreshes on the UI scope.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.database.entities.DoseRate
import com.brinovan.accurad.models.getSelectedPrdAddress
import com.brinovan.accurad.shared.notifyOnShowCustomToast
import com.brinovan.accurad.shared.uiScope
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.launch
import kotlin.random.Random

object GenerateMockDoseRatesAction : (Pair<DebugSettingsFragment, Int>) -> Unit {
    override fun invoke(pair: Pair<DebugSettingsFragment, Int>) {
        val context = pair.first.context ?: return
        // Without a selected address the action returns before touching the status or showing any
        // toast.
        val selectedPrd = getSelectedPrdAddress() ?: return
        val db =
            AccuradDb.getInstance(context) ?: return
        val sessionIdPrefix = "mock.dose.rate.prefix."
        val size = pair.second
        val fragmentRef = WeakReference(pair.first)

        // Status 1 marks a running generation; null clears the status when done
        updateMockDoseRateGenerationStatus(1)
        pair.first.updateMockDoseRateGenerationItems()
        notifyOnShowCustomToast(context, "Started generating $size mock dose rates")

        db.scope().launch {
            val latestDoseRate = db.doseRateDao()
                .getLatestDoseRateBy(selectedPrd, sessionIdPrefix)
                .firstOrNull()
            // New rows continue after the newest mock row for this address; with none they start
            // ten years before now, so a latest end of 1,000,000 ms gives a first timestamp of
            // 1,005,000.
            val latestTimeStamp = latestDoseRate?.timestampEnd ?: run {
                val cal = Calendar.getInstance()
                cal.add(Calendar.YEAR, -10)
                cal.timeInMillis
            }
            var timeStamp = latestTimeStamp + 5000L
            // All rows of one run share this session id, and its prefix is what
            // DeleteMockDoseRatesAction matches on.
            val sessionId = "$sessionIdPrefix${UUID.randomUUID()}.$timeStamp"
            val mockDoseRates = mutableListOf<DoseRate>()
            (0 until size).forEach { index ->
                val mockDoseRate = DoseRate(
                    prdAddress = selectedPrd,
                    eventId = 0,
                    groupId = "dr_888",
                    doseValue_uSv_h = Random.nextDouble(0.00000001, 0.06),
                    countRate = Random.nextDouble(100.0),
                    bkgDoseValue_uSv_h = Random.nextDouble(0.00000001, 0.06),
                    bkgCountRate = Random.nextDouble(100.0),
                    timestampStart = timeStamp,
                    timestampEnd = timeStamp,
                    latitude = 0.0,
                    longitude = 0.0,
                    drawingSessionId = sessionId,
                    addedOn = timeStamp
                )
                // Rows are spaced 5 seconds apart, so a size of 3 gives offsets 0, 5000 and 10000
                // ms from the first timestamp.
                timeStamp += 5000L
                mockDoseRates.add(mockDoseRate)
            }
            // The whole batch goes in one insert call, and only after it returns is the status
            // cleared.
            db.doseRateDao().insert(mockDoseRates)
            uiScope.launch {
                updateMockDoseRateGenerationStatus(null)
                fragmentRef.get()?.updateMockDoseRateGenerationItems()
                notifyOnShowCustomToast(context, "Finished generating $size mock dose rates")
            }
        }
    }
}
