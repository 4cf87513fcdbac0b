/*
 * Behavior registered under the given name that supplies layout only: each request yields a new
 * LynxInlineImageShadowNode, and createUI is not overridden.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.text.inlineimage.LynxInlineImageShadowNode
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.shadow.ShadowNode

class InlineImageBehavior(name: String) : Behavior(name) {
    override fun createShadowNode(): ShadowNode {
        return LynxInlineImageShadowNode()
    }
}
