package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AppDataManagerFragment
import java.lang.ref.WeakReference

/**
 * Main callback for the app-data delete action confirmed by the user.
 */
class AppDataDeleteAction(private val fragment: AppDataManagerFragment) : () -> Unit {

    override fun invoke() {
        val ctx = fragment.context ?: return
        // The completion callback holds the fragment only weakly, so it can be released while
        // deletion runs.
        deleteAllAppData(ctx, AppDataDeletedSizeUpdate(WeakReference(fragment)))
    }
}
