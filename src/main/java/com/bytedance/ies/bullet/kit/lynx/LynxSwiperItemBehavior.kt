/*
 * Maps a swiper item element to the Lynx UI layer: each createUI call builds a new
 * LynxSwiperItemView for the given context.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.xelement.banner.LynxSwiperItemView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LynxSwiperItemBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxSwiperItemView(context)
    }
}
