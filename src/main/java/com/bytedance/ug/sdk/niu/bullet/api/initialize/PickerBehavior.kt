/*
 * Binds a picker element name to LynxPickerView, giving each new view an inline LocalizeAdapter
 * that supplies fixed labels for the confirm and cancel keys.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.localize.LocalizeAdapter
import com.bytedance.ies.xelement.picker.LynxPickerView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class PickerBehavior(name: String) : Behavior(name) {

    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxPickerView(context,
            object : LocalizeAdapter {
                override fun localize(): Map<String, String>? {
                    // A new map is built on every localize call and no locale is consulted.
                    return mapOf(
                        "confirm" to "确认",
                        "cancel" to "取消"
                    )
                }
            })
    }
}
