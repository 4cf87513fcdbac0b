/*
 * Holds no state of its own, so one instance can serve any number of elements with its tag; each
 * createUI call returns a new LynxBlockTouchView.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.blockevent.LynxBlockTouchView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class BlockTouchBehavior(tag: String) : Behavior(tag) {
    /**
     * Identical to BlockTouchBehavior2; the tag given to Behavior selects which element name gets
     * this view.
     */
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxBlockTouchView(context)
    }
}
