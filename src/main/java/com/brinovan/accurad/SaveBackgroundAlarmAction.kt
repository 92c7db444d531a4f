/*
 * Inserts one dose rate record into the database when invoked. Once the insert's callback fires,
 * it passes the preset result to the completion.
 */
package com.brinovan.accurad

import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.database.entities.DoseRate

internal class SaveBackgroundAlarmAction(
    private val db: AccuradDb,
    private val doseRateRecord: DoseRate,
    private val completion: (SaveBackgroundAlarmResult) -> Unit,
    private val result: SaveBackgroundAlarmResult
)
    : () -> Unit {
    override fun invoke() {
        db.insertDoseRate(doseRateRecord) {
            completion(result)
        }
    }
}
