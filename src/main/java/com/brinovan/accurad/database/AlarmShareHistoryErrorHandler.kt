package com.brinovan.accurad.database

import android.os.Handler
import android.os.Looper
import com.brinovan.accurad.models.ShareHistory
import kotlin.jvm.internal.Ref

/** Posts the collected result to the callback on the main thread. */
internal class AlarmShareHistoryErrorHandler internal constructor(
    private val callback: (List<ShareHistory>) -> Unit,
    private val items: Ref.ObjectRef<List<ShareHistory>>
) : (Throwable?) -> Unit {
    /**
     * The throwable is ignored, so the callback gets whatever list was gathered.
     */
    override fun invoke(throwable: Throwable?) {
        Handler(Looper.getMainLooper()).post {
            // items.element is read when the post runs on the main thread, not when invoke is
            // called.
            callback(items.element)
        }
    }
}
