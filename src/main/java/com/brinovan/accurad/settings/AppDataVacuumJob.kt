package com.brinovan.accurad.settings

import android.content.Context
import androidx.sqlite.db.SimpleSQLiteQuery
import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.raphael.settings.AppDataAlertSize
import com.brinovan.accurad.raphael.settings.AppDataManagerFragment
import com.brinovan.accurad.shared.uiScope
import kotlinx.coroutines.launch

/**
 * Vacuums the database and checkpoints the write-ahead log, then uses the resulting
 * database size to update the UI in the app data manager settings page.
 */
class AppDataVacuumJob(
    private val database: AccuradDb,
    private val context: Context,
    private val fragment: AppDataManagerFragment,
    private val size: AppDataAlertSize
) {

    /**
     * Runs on the database scope; only the final UI update is posted to uiScope, so the vacuum and
     * size read never block the UI thread.
     */
    suspend fun execute() {
        // Execute the vacuum/resize of the database.
        database.rawExecutorDao().performRawQuery(SimpleSQLiteQuery("VACUUM"))
        // Checkpoint after VACUUM so the rewritten pages leave the write-ahead log before the size
        // below is measured.
        database.rawExecutorDao().performRawQuery(SimpleSQLiteQuery("pragma wal_checkpoint(full)"))

        // Get the amount of space used by the database.
        val databaseSizeInMegabytes = getDatabaseFileSizeInMegabytes(context)
        val displayText = formatFileSizeInMegabytes(context, databaseSizeInMegabytes)

        // Update the UI.
        uiScope.launch { updateAppDataSize(fragment, size, displayText) }
    }
}
