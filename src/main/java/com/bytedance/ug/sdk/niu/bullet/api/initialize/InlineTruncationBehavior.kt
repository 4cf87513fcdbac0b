/*
 * Behavior registered under the given name that supplies layout only: each request yields a new
 * LynxInlineTruncationShadowNode, and createUI is not overridden.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.text.inlinetruncation.LynxInlineTruncationShadowNode
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.shadow.ShadowNode

class InlineTruncationBehavior(name: String) : Behavior(name) {
    override fun createShadowNode(): ShadowNode {
        return LynxInlineTruncationShadowNode()
    }
}
