/*
 * Maps a swiper element to the Lynx UI layer: each createUI call builds a new LynxSwiperView for
 * the given context.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.xelement.banner.LynxSwiperView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxSwiperBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxSwiperView(context)
    }
}
