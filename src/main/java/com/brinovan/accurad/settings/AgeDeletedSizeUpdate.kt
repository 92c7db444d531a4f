package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AppDataManagerFragment
import java.lang.ref.WeakReference

/**
 * The callback for when app data has been deleted by age. This updates
 * the shown database size and reports the successful deletion.
 */
class AgeDeletedSizeUpdate(
    private val weakFragRef: WeakReference<AppDataManagerFragment>
) : () -> Unit {

    override fun invoke() {
        // The fragment is held weakly while deletion runs; if it was collected or detached, there
        // is nothing to update.
        val fragment = weakFragRef.get() ?: return
        val context = fragment.context ?: return
        // calculate new database size on disk and update UI.
        val newSize = formatFileSizeInMegabytes(context, getDatabaseFileSizeInMegabytes(context))
        fragment.appDataCurrentSizeText(newSize)
        showAppDataDeletionSuccess(fragment)
    }
}
