/*
 * Shows an alert size and a preformatted database size text on an app data manager fragment, alert
 * size first.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AppDataAlertSize
import com.brinovan.accurad.raphael.settings.AppDataManagerFragment

suspend fun updateAppDataSize(fragment: AppDataManagerFragment, appDataAlertSize: AppDataAlertSize, dbSizeInString: String) {
    fragment
            .appDataAlertSize(appDataAlertSize)
            .appDataCurrentSizeText(dbSizeInString)
}
