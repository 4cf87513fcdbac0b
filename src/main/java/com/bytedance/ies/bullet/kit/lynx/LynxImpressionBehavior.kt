/*
 * Maps an impression element to the UI layer: each createUI call builds a new LynxImpressionView
 * for the given context.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.xelement.LynxImpressionView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxImpressionBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxImpressionView(context)
    }
}
