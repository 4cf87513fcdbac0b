/*
 * Supplies only a layout shadow node for an inline text element: each call returns a new
 * LynxInlineTextShadowNode, and createUI is not overridden.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.xelement.text.inlinetext.LynxInlineTextShadowNode
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.shadow.ShadowNode

class LynxInlineTextBehavior(name: String) : Behavior(name) {
    override fun createShadowNode(): ShadowNode {
        return LynxInlineTextShadowNode()
    }

}
