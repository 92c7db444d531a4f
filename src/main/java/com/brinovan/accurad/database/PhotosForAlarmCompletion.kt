/*
 * Completion handler that posts the callback to the main looper with the photos ref's contents.
 * The throwable is ignored, so the callback still runs after a failed load.
 */
package com.brinovan.accurad.database

import android.os.Handler
import android.os.Looper
import com.brinovan.accurad.database.entities.AppAlarmPhoto
import kotlin.jvm.internal.Ref

internal class PhotosForAlarmCompletion(private val callback: (List<AppAlarmPhoto>) -> Unit, private val photos: Ref.ObjectRef<List<AppAlarmPhoto>>) : Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        //Once the last retrieval has completed, call the callback.
        val mainHandler = Handler(Looper.getMainLooper())
        // The ref is read when the posted block runs on the main thread.
        mainHandler.post {
            callback(photos.element)
        }
    }
}
