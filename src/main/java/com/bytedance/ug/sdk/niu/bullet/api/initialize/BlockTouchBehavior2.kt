/*
 * A stateless behavior whose only work is to return a new LynxBlockTouchView for each createUI
 * call, for whatever tag it was constructed with.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.blockevent.LynxBlockTouchView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class BlockTouchBehavior2(tag: String) : Behavior(tag) {
    /**
     * Identical to BlockTouchBehavior; only the tag handed to Behavior differs between the two
     * registrations.
     */
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxBlockTouchView(context)
    }
}
