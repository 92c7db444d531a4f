/*
 * Top-level factory returning a new settings navigation fragment via newInstance.
 */
@file:JvmName("SettingsNavControllerFragmentKt")

package com.brinovan.accurad.shared

fun createSettingsNavControllerFragment(): SettingsNavControllerFragment =
    SettingsNavControllerFragment.newInstance()
