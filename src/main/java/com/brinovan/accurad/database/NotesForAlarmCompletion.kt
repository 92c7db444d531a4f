package com.brinovan.accurad.database

import android.os.Handler
import android.os.Looper
import com.brinovan.accurad.database.entities.AppAlarmNote
import kotlin.jvm.internal.Ref

//TODO: Simplify since the completion is the same
internal class NotesForAlarmCompletion(private val callback: (List<AppAlarmNote>) -> Unit, private val notes: Ref.ObjectRef<List<AppAlarmNote>>) : Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        //Once the last retrieval has completed, call the callback.
        val mainHandler = Handler(Looper.getMainLooper())
        // The ref is read inside the posted block, so the callback gets the notes on the main
        // thread after the load job has finished.
        mainHandler.post {
            callback(notes.element)
        }
    }
}
