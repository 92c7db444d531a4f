package com.brinovan.accurad.settings

import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raphael.models.LevelZeroNineAlarmsEditorItem
import com.brinovan.accurad.raphael.settings.LevelZeroNineAlarmsEditorFragment

/**
 * [UnitOfMeasureObserver] is used to observe when the [DoseMeasureUnit] is changed, and update the [fragment] accordingly.
 *
 * @property fragment the [LevelZeroNineAlarmsEditorFragment] which has the ZeroNine Alarms Editor and needs to be updated on [DoseMeasureUnit] change.
 * @property editorItem the [EditorItemProvider] which provides the newly changed [LevelZeroNineAlarmsEditorItem]
 */
internal class UnitOfMeasureObserver(private val fragment: LevelZeroNineAlarmsEditorFragment, private val editorItem: EditorItemProvider)
    : (DoseMeasureUnit) -> Unit {

    /**
     * The unit argument is ignored: the item is rebuilt from the provider, which reads the unit
     * from prdSettings itself.
     */
    override fun invoke(it: DoseMeasureUnit) = fragment.display(editorItem())
}
