/*
 * Supplies only a shadow node for inline images: each call returns a new
 * FrescoInlineImageShadowNode, and createUI is not overridden.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.shadow.ShadowNode
import com.zenlafen.tasm.ui.image.FrescoInlineImageShadowNode

class LynxInlineImageShadowBehavior(name: String) : Behavior(name) {
    override fun createShadowNode(): ShadowNode {
        return FrescoInlineImageShadowNode()
    }

}
