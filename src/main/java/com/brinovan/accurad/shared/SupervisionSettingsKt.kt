/*
 * Maps a supervision JSON object to a SupervisionSettingsItem, filling it from
 * toBrinovanSupervisionInfo only when Type is 1.
 */
@file:JvmName("SupervisionSettingsKt")

package com.brinovan.accurad.shared

import com.brinovan.accurad.raiden.models.datatransferobject.toBrinovanSupervisionInfo
import com.brinovan.accurad.raphael.models.SupervisionSettingsItem
import org.json.JSONObject

fun JSONObject.toSupervisionSettingsItem(): SupervisionSettingsItem {
    var supervisionSettingsItem = SupervisionSettingsItem()

    // Any other Type returns the default item, and a missing or non-numeric Type makes getInt
    // throw JSONException.
    if (getInt("Type") == 1) {
        val brinovanSupervisionInfo = this.toBrinovanSupervisionInfo()
        supervisionSettingsItem = SupervisionSettingsItem(
            brinovanSupervisionInfo.isEnabled,
            brinovanSupervisionInfo.ipServer,
            brinovanSupervisionInfo.ipPort.toString(),
            brinovanSupervisionInfo.userLogin,
            brinovanSupervisionInfo.userPass
        )
    }

    return supervisionSettingsItem
}
