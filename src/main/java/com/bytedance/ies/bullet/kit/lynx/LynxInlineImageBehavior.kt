/*
 * Supplies only a layout shadow node for an inline image element: each call returns a new
 * LynxInlineImageShadowNode, and createUI is not overridden.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.xelement.text.inlineimage.LynxInlineImageShadowNode
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.shadow.ShadowNode

class LynxInlineImageBehavior(name: String) : Behavior(name) {
    override fun createShadowNode(): ShadowNode {
        return LynxInlineImageShadowNode()
    }

}
