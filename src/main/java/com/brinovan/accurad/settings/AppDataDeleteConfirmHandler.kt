package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AppDataManagerFragment

/**
 * Callback to be fired when the purge/delete app data
 * action is selected by the user.
 */
object AppDataDeleteConfirmHandler : (AppDataManagerFragment) -> Unit {

    override fun invoke(fragment: AppDataManagerFragment) {
        // Deletion is handed to the confirmation prompt as its action and is not run here.
        showAppDataDeletionConfirmation(fragment, AppDataDeleteAction(fragment))
    }
}
