/*
 * Maps a filter-image element to the UI layer: each createUI call builds a new UIFilterImage for
 * the given context.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI
import com.zenlafen.tasm.ui.image.UIFilterImage

class LynxFilterImageBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return UIFilterImage(context)
    }
}
