package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.LevelZeroNineAlarmsEditorFragment

/**
 * [ZeroNineModeObserver] is used to observe when the zero-nine mode setting is changed. When it becomes disabled,
 * it performs the fragment's will-pop callback, as if the back button had been pressed, to exit the screen.
 *
 * @property fragment the [LevelZeroNineAlarmsEditorFragment] which has the ZeroNine Alarms Editor.
 */
internal class ZeroNineModeObserver(private val fragment: LevelZeroNineAlarmsEditorFragment) : (Boolean) -> Unit {

    override fun invoke(isZeroNineModeEnabled: Boolean) {
        // Only a disabled mode pops the screen; an enabled value, even repeated, leaves the screen
        // as it is.
        if (!isZeroNineModeEnabled) {
            fragment.performOnWillPopCallback()
        }
    }
}
