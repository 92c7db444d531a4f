/*
 * Builds all five tab pages up front. Each page is a navigation controller fragment tagged with
 * its tab index. Settings, at index 4, gets a settings controller with the settings screen as its
 * root. The other tabs get a connection-observing controller that is given a lambda which makes
 * its screen. getItem returns the same prebuilt instance each time.
 */
package com.brinovan.accurad.shared

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.brinovan.accurad.events.createEventsFragment
import com.brinovan.accurad.home.createHomeFragment
import com.brinovan.accurad.prd.createPrdFragment
import com.brinovan.accurad.settings.createMainSettingsFragment

internal class TabControllerPagerAdapter(manager: FragmentManager) :
    FragmentStatePagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments: List<NavigationControllerFragment>

    override fun getItem(position: Int): Fragment = fragments[position]
    override fun getCount() = fragments.count()

    init {

        // List order is the tab index used by TabControllerFragment: 0 home, 1 events, 2 prd, 3
        // training, 4 settings.
        val creators = listOf<() -> Fragment>(

                { createHomeFragment() },
                { createEventsFragment() },
                { createPrdFragment() },
                { Fragment() }, // training tab placeholder, not populated
                { createMainSettingsFragment() }
        )

        // The settings screen is created right here. The other screens are passed to their
        // controller as a creator lambda.
        fragments = creators.mapIndexed { i, creator ->

            if (i == 4) {
                // The settings tab uses its own navigation controller
                createSettingsNavControllerFragment().designatedTab(i).root(
                    NavigationChildItem(
                        fragment = creator.invoke()
                    )
                )
            } else {
                createPrdConnectionObservingNavControllerFragment().designatedTab(i)
                    .connectedFragment { creator() }
            }

        }
    }
}
