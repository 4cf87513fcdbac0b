/*
 * Maps a nested scroll element to the UI layer: each createUI call builds a new
 * LynxNestedScrollView for the given context.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.xelement.LynxNestedScrollView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxNestedScrollBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxNestedScrollView(context)
    }
}
