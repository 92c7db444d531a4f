/*
 * Opens the zero-nine alarms editor and, only when one is returned, attaches a save callback that
 * refreshes the alarms fragment.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

object LevelZeroNineEditorOpener : Function1<AlarmsSettingsFragment, Unit> {

    override fun invoke(fragment: AlarmsSettingsFragment) {
        showLevelZeroNineAlarmsEditor(fragment)?.onSaved(LevelZeroNineEditorSaved(fragment))
    }

}
