/*
 * Maps a block-touch element to the Lynx UI layer: every createUI call builds a new
 * LynxBlockTouchView for the given context.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.xelement.blockevent.LynxBlockTouchView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxBlockTouchBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxBlockTouchView(context)
    }
}
