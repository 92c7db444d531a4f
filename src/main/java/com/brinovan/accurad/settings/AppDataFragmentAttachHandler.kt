package com.brinovan.accurad.settings

import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.raphael.settings.AppDataManagerFragment
import kotlinx.coroutines.launch

/**
 * On app data fragment attach from the UI, this callback will be fired to pull in all
 * needed data to power up the app data manager UI and show correct values.
 */
object AppDataFragmentAttachHandler : (AppDataManagerFragment) -> Unit {

    /**
     * Nothing happens if the fragment is detached (no context) or no database instance is
     * available.
     */
    override fun invoke(fragment: AppDataManagerFragment) {
        // 1. Determine current alert-size settings value.
        val context = fragment.context ?: return
        val size = getPreferredAppDataAlertSize(context)

        // 2. In the database scope, run a vacuum and update the current database size in the UI.
        AccuradDb.getInstance(context)?.let {

            // The vacuum runs in the database scope; the job posts the resulting size back to the
            // UI scope itself.
            it.scope().launch {
                AppDataVacuumJob(it, context, fragment, size).execute()
            }
        }
    }
}
