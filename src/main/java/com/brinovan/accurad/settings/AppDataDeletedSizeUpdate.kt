package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AppDataManagerFragment
import java.lang.ref.WeakReference

/**
 * The callback for when all app data has been deleted. This updates
 * the shown database size and reports the successful deletion.
 */
class AppDataDeletedSizeUpdate(
    private val weakFragRef: WeakReference<AppDataManagerFragment>
) : () -> Unit {

    override fun invoke() {
        // The fragment is held weakly while deletion runs; if it was collected or detached, there
        // is nothing to update.
        val fragment = weakFragRef.get() ?: return

        // calculate new database size on disk and update UI.
        val context = fragment.context ?: return

        val newSize = formatFileSizeInMegabytes(context, getDatabaseFileSizeInMegabytes(context))
        fragment.appDataCurrentSizeText(newSize)
        showAppDataDeletionSuccess(fragment)
    }
}
