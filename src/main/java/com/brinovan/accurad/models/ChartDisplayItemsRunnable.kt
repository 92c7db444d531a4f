/*
 * Runnable that passes the list currently in the reference to the callback.
 */
package com.brinovan.accurad.models

import kotlin.jvm.internal.Ref

class ChartDisplayItemsRunnable<T>(private val callback: (list: List<T>) -> Unit, private val list: Ref.ObjectRef<List<T>>) : Runnable {
    override fun run() {
        callback.invoke(list.element)
    }

}
