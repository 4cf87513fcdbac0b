/*
 * Binds the element name passed to Behavior to an input field, building a new LynxInputView on
 * every createUI call.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.input.LynxInputView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class InputBehavior(name: String) : Behavior(name) {

    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxInputView(context)
    }
}
