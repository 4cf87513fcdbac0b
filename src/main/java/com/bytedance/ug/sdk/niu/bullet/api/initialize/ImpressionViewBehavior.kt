/*
 * A stateless behavior for its tag; every createUI call returns a new LynxImpressionView that
 * takes nothing but the context.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.LynxImpressionView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class ImpressionViewBehavior(tag: String) : Behavior(tag) {
    /**
     * Each call builds a fresh LynxImpressionView bound to the supplied context.
     */
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxImpressionView(context)
    }
}
