/*
 * Maps the input tag to the Lynx UI layer: each createUI call builds a new LynxInputView for the
 * given context.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.xelement.input.LynxInputView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxInputTagBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxInputView(context)
    }
}
