// Stand-in for the template engine's SVG component entry: the "svg" behaviour.
package com.zenlafen.component.svg

import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

object SvgLoader {
    @JvmStatic
    fun svgBehavior(): Behavior = object : Behavior("svg") {
        override fun createUI(context: LynxContext): LynxUI<*> = UISvg(context)
    }
}
