package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AppDataAlertSize
import com.brinovan.accurad.raphael.settings.AppDataManagerFragment

/**
 * Handles the app data alert size selected in the UI.
 */
object AlertSizeSelectedHandler : (Pair<AppDataManagerFragment, AppDataAlertSize>) -> Unit {

    override fun invoke(pair: Pair<AppDataManagerFragment, AppDataAlertSize>) {
        // A detached fragment has no context, so the selection is dropped without being handled.
        val ctx = pair.first.context ?: return
        handleOnAppDataAlertSizeSelected(ctx, pair.second)
    }
}
