/*
 * Whenever invoked, failure included, posts to the main looper a runnable passing the shared event
 * indices reference's element to the callback; the Throwable itself is never examined.
 */
package com.brinovan.accurad.database

import android.os.Handler
import android.os.Looper
import com.brinovan.accurad.database.entities.AppEventIndicesData
import kotlin.jvm.internal.Ref

internal class AppEventIndicesDataCallback(
    private val callback: (AppEventIndicesData?) -> Unit,
    private val appEventIndicesData: Ref.ObjectRef<AppEventIndicesData?>
) : (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {
        Handler(Looper.getMainLooper())
            .post(
                AppEventIndicesDataRunnable(
                    callback, appEventIndicesData
                )
            )
    }
}
