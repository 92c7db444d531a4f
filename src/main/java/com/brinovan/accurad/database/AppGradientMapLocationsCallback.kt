/*
 * On completion, failed or not, posts a runnable to the main looper that passes the shared total
 * and locations to the callback; values are read when the runnable runs, not when posted.
 */
package com.brinovan.accurad.database

import android.os.Handler
import android.os.Looper
import com.brinovan.accurad.database.entities.AppGradientMapLocation
import kotlin.jvm.internal.Ref

internal class AppGradientMapLocationsCallback(
    private val callback: (Int, List<AppGradientMapLocation>) -> Unit,
    private val total: Ref.IntRef,
    private val locations: Ref.ObjectRef<List<AppGradientMapLocation>>
) : (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {
        Handler(Looper.getMainLooper())
            .post(
                AppGradientMapLocationsRunnable(
                    callback, total, locations
                )
            )
    }
}
