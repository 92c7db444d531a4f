/*
 * Deletes every exported dose-history file of a fragment. If the URI list is empty it stops;
 * otherwise it launches one coroutine in the fragment's exportScope that converts each URI to a
 * File and deletes it if it exists. A failure on one URI is swallowed, so the rest are still
 * tried.
 */
package com.brinovan.accurad.prd

import androidx.core.net.toFile
import com.brinovan.accurad.raphael.prd.DoseHistoryFragment
import kotlinx.coroutines.launch

internal object DoseHistoryTargetHandler: (DoseHistoryFragment) -> Unit {

    override fun invoke(doseHistoryFragment: DoseHistoryFragment) {
        doseHistoryFragment.run {
            val uris = allExportedFileUris()
            if (uris.isEmpty()) return@run
            exportScope.launch {
                uris.forEach { uri ->
                    try {
                        // toFile throws for URIs whose scheme is not file, and the catch below
                        // absorbs that.
                        val file = uri.toFile()
                        if (file.exists()) {
                            file.delete()
                        }
                    } catch (_: Throwable) {
                        // do nothing
                    }
                }
            }
        }
    }

}
