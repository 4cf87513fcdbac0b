/*
 * Supplies fixed labels for the picker's confirm and cancel keys, building a new map on each
 * localize call.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.localize.LocalizeAdapter

class PickerLocalizeAdapter : LocalizeAdapter {
    override fun localize(): Map<String, String>? {
        return mapOf(
            "confirm" to "确认",
            "cancel" to "取消"
        )
    }
}
