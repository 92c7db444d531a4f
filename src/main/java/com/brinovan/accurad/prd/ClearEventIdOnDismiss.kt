/*
 * Sets the shared event id cell to null whenever invoked. The dialog argument is unused.
 */
package com.brinovan.accurad.prd

import com.brinovan.accurad.raphael.shared.BaseDialogFragment
import kotlin.jvm.internal.Ref

internal class ClearEventIdOnDismiss(
    private val idOfEventToBeExported: Ref.ObjectRef<Int?>
): (BaseDialogFragment) -> Unit {

    override operator fun invoke(dialog: BaseDialogFragment) {
        idOfEventToBeExported.element = null
    }
}
