/*
 * Opens the RadResponder dose-rate authorization page, whose result returns to the activity under
 * requestCode.
 */
package com.brinovan.accurad.services.radresponder

import android.app.Activity

import com.brinovan.accurad.richie.radresponder.getRadResponderDoseRateAuthorizationRequest

fun showRadResponderDoseRateAuthorizationPage(activity: Activity, requestCode: Int) {
    activity.startActivityForResult(getRadResponderDoseRateAuthorizationRequest(activity), requestCode)
}
