/*
 * Contract for writing, sending from an Activity and clearing debug logs, plus reading and
 * updating named string and boolean settings.
 */
package com.brinovan.accurad.prdtools

import android.app.Activity

interface IDebugWriter{
    fun writeLog(tag: String, message: String)
    fun sendDebugLogs(activity: Activity)
    fun clearDebugLogs()
    fun getStringSetting(name: String): String
    fun updateStringSetting(name: String, value: String)
    fun getBoolSetting(name: String): Boolean
    fun updateBoolSetting(name: String, value: Boolean)
}
