/*
 * Lets a dialog fragment carry one callback that runs with the fragment just before the base
 * dismissal handling.
 */
package com.brinovan.accurad.raphael.shared

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment() {

    private var onWillDismiss: ((BaseDialogFragment) -> Unit)? = null

    override fun onDismiss(dialog: DialogInterface) {
        onWillDismiss?.invoke(this)
        super.onDismiss(dialog)
    }
    /**
     * Replaces any earlier callback and returns this so it can be chained.
     */
    fun onWillDismiss(callback: (BaseDialogFragment) -> Unit): BaseDialogFragment {
        onWillDismiss = callback
        return this
    }
}
