package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AgeOfAppData
import com.brinovan.accurad.raphael.settings.AppDataManagerFragment
import java.lang.ref.WeakReference

/**
 * Main callback for the age delete action confirmed by the user.
 */
class AgeDeleteAction(private val pair: Pair<AppDataManagerFragment, AgeOfAppData>) : () -> Unit {

    override fun invoke() {
        val (fragment, age) = pair
        val ctx = fragment.context ?: return
        // The fragment is wrapped weakly so the completion callback does not keep it alive during
        // deletion.
        deleteAppDataByAge(ctx, age, AgeDeletedSizeUpdate(WeakReference(fragment)))
    }
}
