/*
 * Function-typed singleton that accepts a dose rate and does nothing with it.
 */
package com.brinovan.accurad.home

object DoseRateObserver : (Double) -> Unit {
    override fun invoke(doseRate: Double) {
    }
}
