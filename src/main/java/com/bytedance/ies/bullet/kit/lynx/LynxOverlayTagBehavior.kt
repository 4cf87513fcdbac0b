/*
 * Maps the overlay tag to the Lynx UI layer: each createUI call builds a new LynxOverlayViewProxy
 * for the given context.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.xelement.overlay.LynxOverlayViewProxy
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxOverlayTagBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxOverlayViewProxy(context)
    }
}
