/*
 * Runs in the background on exportScope and skips launching entirely when the fragment reports no
 * URIs.
 */
package com.brinovan.accurad.prd

import androidx.core.net.toFile
import com.brinovan.accurad.raphael.prd.AlarmHistoryFragment
import kotlinx.coroutines.launch

/**
 * Deletes the exported N42 files of the alarm history in the background.
 */
@Suppress("ClassName")
internal object ExportAlarmHistoryFiles: (AlarmHistoryFragment) -> Unit {

    override operator fun invoke(target: AlarmHistoryFragment) {
        val uriList = target.allN42Uris()
        if(uriList.isEmpty()) {
            return
        }
        exportScope.launch {
            for(uri in uriList) {
                // Each URI is wrapped on its own, so a URI that toFile rejects (a non-file scheme)
                // or a failing delete does not stop the remaining ones.
                runCatching {
                    val file = uri.toFile()
                    if(file.exists()) {
                        file.delete()
                    }
                }
            }
        }
    }
}
