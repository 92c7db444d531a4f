/*
 * Compacts the app database and forces a full checkpoint of its write-ahead log, then compares the
 * file size with a megabyte threshold. If the file is larger and a PRD is connected, it posts a
 * one-button alert. check() runs the queries on the calling thread and switches to uiScope only to
 * show the prompt. The caller in MainActivity runs it inside the database scope.
 */
package com.brinovan.accurad

import androidx.sqlite.db.SimpleSQLiteQuery

import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import com.brinovan.accurad.settings.getDatabaseFileSizeInMegabytes
import com.brinovan.accurad.shared.uiScope

import kotlinx.coroutines.launch

internal class AppDataAlertCheck(
    private val database: AccuradDb,
    private val activity: MainActivity,
    private val megabytes: Float
) {

    fun check() {
        // Compact the database and flush the WAL so the file size reflects the stored data
        with(database.rawExecutorDao()) {
            performRawQuery(SimpleSQLiteQuery("VACUUM"))
            performRawQuery(SimpleSQLiteQuery("pragma wal_checkpoint(full)"))
        }

        // The comparison is strict: with megabytes = 64f, a 64.0 MB file returns here and a 64.1
        // MB file goes on.
        if (getDatabaseFileSizeInMegabytes(activity) <= megabytes)
            return

        if (!getConnectedPrdDisplayItem(activity).isConnected)
            return

        uiScope.launch {
            activity.supportFragmentManager.showSimplePromptFragment()
                ?.title(activity.getString(R.string.app_data_alert))
                ?.subtitle(
                    activity.getString(
                        R.string.app_data_alert_message,
                        megabytes.toInt()
                    )
                )
                ?.positiveButton(activity.getString(R.string.ok))
                ?.subtitleText(4)
                ?.onWillTriggerPositiveAction { dialog -> dialog.dismiss() }
        }
    }
}
