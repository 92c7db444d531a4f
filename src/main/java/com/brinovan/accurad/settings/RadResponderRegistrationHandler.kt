/*
 * Receives the outcome of a RadResponder settings query and updates the settings fragment. A null
 * result re-enables the refresh button and shows an error prompt. A non-null pair re-enables the
 * button, shows a connection status chosen by its Boolean and lists its event items. The fragment
 * is held weakly and the reference is cleared on both paths, so each instance updates the fragment
 * at most once.
 */
package com.brinovan.accurad.settings

import android.view.View
import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.models.RadResponderSettingsEventDisplayItem
import com.brinovan.accurad.raphael.settings.RadResponderSettingsFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import java.lang.ref.WeakReference

class RadResponderRegistrationHandler(
    private val weakFragment: WeakReference<RadResponderSettingsFragment>
) : (Pair<Boolean, List<RadResponderSettingsEventDisplayItem>>?) -> Unit {

    override operator fun invoke(pair: Pair<Boolean, List<RadResponderSettingsEventDisplayItem>>?) {

        // A null pair means the query failed.
        pair ?: run {

            weakFragment.get()?.let {

                // All UI work needs an attached context, so if the fragment is gone or detached
                // the result is dropped.
                it.context?.apply {
                    val refresh = getString(R.string.refresh)
                    with(it) {

                        enableRefreshButton().updateRefreshButton(refresh)

                        showSimplePromptFragment(childFragmentManager)?.let { preparedByHelper ->
                            preparedByHelper.title(getString(R.string.error))
                                .subtitle(getString(R.string.cannot_refresh_data))
                                .positiveButton(getString(R.string.ok))
                                .subtitleText(View.TEXT_ALIGNMENT_CENTER)
                                .onWillTriggerPositiveAction(RadResponderPromptDismiss)
                        }
                    }
                }
            }

            // After clear(), get() returns null, so any later call on this instance changes
            // nothing.
            weakFragment.clear()

            // Keeps the success branch from running with a null pair.
            return
        }

        pair.let { unwrappedPair ->

            weakFragment.get()?.let { fragment ->

                fragment.context?.apply {

                    val refresh = getString(R.string.refresh)

                    // For example, (false, items) shows the not-registered status and (true,
                    // items) shows the registered one.
                    val status = getString(if (!unwrappedPair.first) R.string.established_connection_but_equipment_not_registered else R.string.established_connection_and_equipment_is_registered)

                    with(fragment) {

                        enableRefreshButton().updateRefreshButton(refresh)

                        connectionStatus(status)
                            .eventDisplayItems(unwrappedPair.second)
                    }
                }
            }

            weakFragment.clear()
        }
    }
}
