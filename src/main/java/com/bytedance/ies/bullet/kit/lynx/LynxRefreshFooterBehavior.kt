/*
 * Maps a refresh footer element to the UI layer: each createUI call builds a new LynxRefreshFooter
 * for the given context.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.xelement.LynxRefreshFooter
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxRefreshFooterBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxRefreshFooter(context)
    }
}
