/*
 * Base type whose concrete subclasses each supply their own JSON object form.
 */
package com.brinovan.accurad.richie.radresponder.models

import org.json.JSONObject

abstract class RadResponderData {
    abstract fun toJsonObject(): JSONObject
}
