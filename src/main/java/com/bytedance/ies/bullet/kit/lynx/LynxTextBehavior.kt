/*
 * Gives a text element both a layout shadow node and a UI. Each call returns a new
 * LynxTextShadowNode or LynxTextUI, so layout and display are handled by separate objects.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.xelement.text.text.LynxTextShadowNode
import com.bytedance.ies.xelement.text.text.LynxTextUI
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.shadow.ShadowNode
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxTextBehavior(name: String) : Behavior(name) {
    override fun createShadowNode(): ShadowNode {
        return LynxTextShadowNode()
    }

    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxTextUI(context)
    }
}
