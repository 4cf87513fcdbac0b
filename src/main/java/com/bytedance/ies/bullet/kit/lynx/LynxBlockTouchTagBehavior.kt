/*
 * Maps the block-touch tag to the UI layer: every createUI call returns a new LynxBlockTouchView
 * for the given context.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.xelement.blockevent.LynxBlockTouchView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxBlockTouchTagBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxBlockTouchView(context)
    }
}
