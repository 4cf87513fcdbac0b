/*
 * Maps an SVG element to the Lynx UI layer: each createUI call builds a new UISvg for the given
 * context.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.zenlafen.component.svg.UISvg
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxSvgBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return UISvg(context)
    }
}
