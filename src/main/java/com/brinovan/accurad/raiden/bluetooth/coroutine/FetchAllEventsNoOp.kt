package com.brinovan.accurad.raiden.bluetooth.coroutine

//region No-op helper.
internal object FetchAllEventsNoOp : () -> Boolean {
    /**
     * Always reports false; fits anywhere a () -> Boolean is required.
     */
    override fun invoke(): Boolean = false
}
//endregion
