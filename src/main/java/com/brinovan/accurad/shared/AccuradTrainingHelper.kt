package com.brinovan.accurad.shared

import android.content.Context
import com.brinovan.accurad.installAccuradTraining
import com.brinovan.accurad.openAccuRadTrainingAppWith
import com.brinovan.accurad.settings.shouldAskForPin

/**
 * Opens the AccuRad Training App with the given *page*.
 * If the app can't be opened, its installation is started instead.
 *
 * @param context    Android Context for opening the application.
 * @param page       Page to be initially opened
 *
 * @return True, if the Training App was opened.
 */
fun openTrainingApp(context: Context, page: String) : Boolean {
    // The PIN flag is set before the launch attempt, so it stays set even when the app is missing
    // and installation starts instead.
    shouldAskForPin( true )
    if (context.openAccuRadTrainingAppWith(page).not()) {
        // Opening failed, so installation starts and the caller gets false.
        installAccuradTraining(context = context)
        return false
    }
    return true
}
