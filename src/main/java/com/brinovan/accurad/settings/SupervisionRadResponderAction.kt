/*
 * Handles taps on the RadResponder button of the supervision settings screen. If the device is
 * already authorized, it disables the button and gets a DoseRate token, renewing it when a refresh
 * token exists and requesting a new one otherwise. On success it loads events and refreshes the
 * fragment data; on failure it re-enables the button. If the device is not authorized, a yes/no
 * prompt is shown, and answering yes opens the authorization page. Authorization state and tokens
 * are read from shared values and are not kept here.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.R
import com.brinovan.accurad.REQUEST_CODE_RAD_RESPONDER_DOSE_RATE_AUTH
import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import com.brinovan.accurad.richie.radresponder.refreshDoseRateToken
import com.brinovan.accurad.richie.radresponder.requestDoseRateToken
import com.brinovan.accurad.richie.shared.drRefreshToken
import com.brinovan.accurad.richie.shared.isDrAuthorized
import com.brinovan.accurad.services.radresponder.loadRadResponderEvents
import com.brinovan.accurad.services.radresponder.showRadResponderDoseRateAuthorizationPage

/*
    For when the device is authorized to access DoseRate information and
    the user wants to refresh the list of available events.

    If the button is tapped when the device is not authorized
    to read DoseRate information, prompt to get authorization.
 */
internal object SupervisionRadResponderAction : (SupervisionSettingsFragment) -> Unit {
    override fun invoke(fragment: SupervisionSettingsFragment) {
        // The hosting activity serves as the context for strings, token calls and the
        // authorization page; with no activity attached, the tap does nothing.
        fragment.activity?.let { context ->
            if (isDrAuthorized) {
                // The button is disabled before the asynchronous token call, so repeated taps
                // cannot start a second request while one is pending.
                fragment.updateRadResponderButton(
                    isSupervisionEnabled = false,  // Disable button.
                    label = context.getString(R.string.refresh)
                )

                // A stored refresh token means a token was issued earlier, so it is renewed
                // instead of a new one being requested.
                if (drRefreshToken.isNotEmpty()) {
                    refreshDoseRateToken(context) { isSuccessful ->
                        if (isSuccessful) {
                            loadRadResponderEvents(context)
                            // The button is not re-enabled on this path; only the failure branch
                            // calls updateRadResponderButton with true.
                            refreshSupervisionSettingsFragmentData(fragment)
                        } else {
                            // On failure the button is enabled again, so the user can retry.
                            fragment.updateRadResponderButton(
                                isSupervisionEnabled = true,
                                label = context.getString(R.string.refresh)
                            )
                        }
                    }
                } else {
                    // With no refresh token, a new token is requested; success and failure are
                    // handled the same way as in the refresh branch.
                    requestDoseRateToken(context) { isSuccessful ->
                        if (isSuccessful) {
                            loadRadResponderEvents(context)
                            refreshSupervisionSettingsFragmentData(fragment)
                        } else {
                            fragment.updateRadResponderButton(
                                isSupervisionEnabled = true,
                                label = context.getString(R.string.refresh)
                            )
                        }
                    }
                }
            } else {
                // The tag identifies this prompt in the child fragment manager; it is configured
                // only when a prompt fragment is returned.
                showSimplePromptFragment(
                    fragment.childFragmentManager,
                    "RADRESPONDER_AUTHORIZATION_CONFIRMATION_TAG"
                )?.let { simplePromptFragment ->
                    simplePromptFragment
                        .title(fragment.getString(R.string.authorize))
                        .subtitle(fragment.getString(R.string.radresponder_authorize_message))
                        .positiveButton(fragment.getString(R.string.yes))
                        .negativeButton(fragment.getString(R.string.no))
                        .subtitleText(4)
                        .onWillTriggerNegativeAction { alertDialog ->
                            alertDialog.dismiss()
                        }
                        .onWillTriggerPositiveAction { alertDialog ->
                            alertDialog.dismiss()

                            // The dialog is dismissed first, and then the authorization page opens
                            // with the request code that identifies this authorization request.
                            showRadResponderDoseRateAuthorizationPage(
                                context,
                                REQUEST_CODE_RAD_RESPONDER_DOSE_RATE_AUTH
                            )
                        }
                }
            }
        }
    }
}
