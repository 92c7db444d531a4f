/*
 * Removes every dose rate whose session id starts with the mock prefix, then compacts the
 * database. The status, fragment refresh and start toast happen first on the calling thread. The
 * delete, VACUUM and WAL checkpoint run in the database scope, and the cleanup runs afterwards on
 * the UI scope.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.shared.notifyOnShowCustomToast
import com.brinovan.accurad.shared.uiScope
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import androidx.sqlite.db.SimpleSQLiteQuery

object DeleteMockDoseRatesAction : (DebugSettingsFragment) -> Unit {
    override fun invoke(fragment: DebugSettingsFragment) {
        val context = fragment.context ?: return
        val db =
            AccuradDb.getInstance(context) ?: return
        val sessionIdPrefix = "mock.dose.rate.prefix."
        // Held weakly so the background work does not keep a closed fragment alive; if it is gone
        // by the end, only the status and toast are updated.
        val fragmentRef = WeakReference(fragment)

        // Status 2 marks a running delete; null clears the status when done
        updateMockDoseRateGenerationStatus(2)
        fragment.updateMockDoseRateGenerationItems()
        notifyOnShowCustomToast(context, "Started deleting generated mock dose rates by size")

        db.scope().launch {
            // This prefix must match the one GenerateMockDoseRatesAction puts in its session ids,
            // or those rows are left behind.
            db.doseRateDao().deleteAllWithSessionIdThatStartsWith(sessionIdPrefix)
            // Vacuum the database and checkpoint the WAL after the bulk delete
            db.rawExecutorDao().performRawQuery(SimpleSQLiteQuery("VACUUM"))
            db.rawExecutorDao().performRawQuery(SimpleSQLiteQuery("pragma wal_checkpoint(full)"))

            uiScope.launch {
                updateMockDoseRateGenerationStatus(null)
                fragmentRef.get()?.updateMockDoseRateGenerationItems()
                notifyOnShowCustomToast(context, "Finished deleting generated mock dose rates by size")
            }
        }
    }
}
