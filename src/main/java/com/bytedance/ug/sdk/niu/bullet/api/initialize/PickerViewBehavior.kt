package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.picker.LynxPickerView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

/**
 * Each picker view gets its own PickerLocalizeAdapter instance, and none is shared between
 * views.
 */
class PickerViewBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxPickerView(context, PickerLocalizeAdapter())
    }
}
