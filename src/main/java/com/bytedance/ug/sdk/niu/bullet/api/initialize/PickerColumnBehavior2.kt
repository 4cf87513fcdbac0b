/*
 * Behavior that, like PickerColumnBehavior, builds a LynxPickerViewColumn for each UI request with
 * an anonymous LocalizeAdapter holding fixed labels.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.localize.LocalizeAdapter
import com.bytedance.ies.xelement.pickview.LynxPickerViewColumn
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class PickerColumnBehavior2(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxPickerViewColumn(context, object : LocalizeAdapter {
            // Builds the same map on every call, independent of the device locale. The keys
            // confirm, cancel and wheel_text_bound_text map to fixed Chinese labels.
            override fun localize(): Map<String, String> {
                return mapOf(
                    "confirm" to "确认",
                    "cancel" to "取消",
                    "wheel_text_bound_text" to "星期"
                )
            }
        })
    }
}
