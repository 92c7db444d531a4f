package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AgeOfAppData
import com.brinovan.accurad.raphael.settings.AppDataManagerFragment

/**
 * Callback to be fired when the purge/delete app data
 * by age action is selected by the user.
 */
object AgeDeleteConfirmHandler : (Pair<AppDataManagerFragment, AgeOfAppData>) -> Unit {

    override fun invoke(pair: Pair<AppDataManagerFragment, AgeOfAppData>) {
        // The whole pair is passed on so the chosen age reaches the delete action; the prompt
        // needs only the fragment.
        showAppDataDeletionConfirmation(pair.first, AgeDeleteAction(pair))
    }
}
