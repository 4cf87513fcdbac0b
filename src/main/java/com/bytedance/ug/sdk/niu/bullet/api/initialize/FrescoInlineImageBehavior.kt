/*
 * Hands the engine a new FrescoInlineImageShadowNode on each call, for the element named by the
 * tag given to Behavior.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.shadow.ShadowNode
import com.zenlafen.tasm.ui.image.FrescoInlineImageShadowNode

/**
 * Supplies only a shadow node; createUI keeps the base Behavior behaviour.
 */
class FrescoInlineImageBehavior(tag: String) : Behavior(tag) {
    override fun createShadowNode(): ShadowNode? {
        return FrescoInlineImageShadowNode()
    }
}
