/*
 * Attachment that pairs a data string with a name and serializes both under the keys data and
 * name.
 */
package com.brinovan.accurad.richie.radresponder.models

import org.json.JSONObject

data class RadResponderAttachment(val data: String, val name: String) : RadResponderData() {

    override fun toJsonObject(): JSONObject = JSONObject()
        .put("data", data)
        .put("name", name)
}
