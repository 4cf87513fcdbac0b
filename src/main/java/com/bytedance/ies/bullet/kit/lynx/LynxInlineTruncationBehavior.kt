/*
 * Supplies only a layout shadow node for an inline truncation element: each call returns a new
 * LynxInlineTruncationShadowNode, and createUI is not overridden.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.xelement.text.inlinetruncation.LynxInlineTruncationShadowNode
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.shadow.ShadowNode

class LynxInlineTruncationBehavior(name: String) : Behavior(name) {
    override fun createShadowNode(): ShadowNode {
        return LynxInlineTruncationShadowNode()
    }

}
