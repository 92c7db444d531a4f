package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.raiden.shared.displayStyleObserver
import com.brinovan.accurad.raiden.shared.unitOfMeasureObserver
import com.brinovan.accurad.raphael.settings.LevelZeroNineAlarmsEditorFragment

/**
 * The [LevelZeroNineAlarmsEditorSetup] is a [Function1] with [LevelZeroNineAlarmsEditorFragment] as argument
 * that performs setup of the initial UI.
 *
 * @param fragment The instance of the [LevelZeroNineAlarmsEditorFragment] that we wish to build the UI from.
 *
 * @see Function1
 * @see LevelZeroNineAlarmsEditorFragment
 * @see unitOfMeasureObserver
 * @see displayStyleObserver
 *
 */
internal object LevelZeroNineAlarmsEditorSetup: (LevelZeroNineAlarmsEditorFragment) -> Unit {

    override fun invoke(fragment: LevelZeroNineAlarmsEditorFragment) {
        val editorItem = EditorItemProvider(fragment)
        // The item is displayed once here; afterwards only a unit-change broadcast rebuilds it
        // through the same provider.
        fragment.display(editorItem())
        // With no context no receivers are registered, so the screen will not react to unit or
        // mode changes.
        fragment.context?.let { context ->
            listOfNotNull(
                    unitOfMeasureObserver(UnitOfMeasureObserver(fragment, editorItem)),
                    displayStyleObserver(ZeroNineModeObserver(fragment))
            ).forEach { (broadcastReceiver, intentFilter) ->

                LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter)
                // Each registered receiver is kept on the fragment so it can be unregistered
                // later.
                fragment.keepObserver(broadcastReceiver)
            }
        }
    }
}
