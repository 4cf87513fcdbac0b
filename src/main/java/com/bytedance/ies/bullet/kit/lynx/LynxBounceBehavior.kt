/*
 * Maps a bounce element to the Lynx UI layer: each createUI call builds a new LynxBounceView for
 * the given context.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.xelement.LynxBounceView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxBounceBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxBounceView(context)
    }
}
