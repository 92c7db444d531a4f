package com.brinovan.accurad.raphael.settings

/**
 * Shared singleton, so every caller receives the same callback instance.
 */
object SupervisionSettingsBindCallback : (String) -> Unit {
    // The bound value is ignored
    override fun invoke(it: String) {

    }

}
