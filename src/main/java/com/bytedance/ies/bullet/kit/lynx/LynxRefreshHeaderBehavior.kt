/*
 * Maps a refresh header element to the UI layer: each createUI call builds a new LynxRefreshHeader
 * for the given context.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.xelement.LynxRefreshHeader
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxRefreshHeaderBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxRefreshHeader(context)
    }
}
