/*
 * Binds its element name to a swiper container just as the other swiper behavior does, returning a
 * new LynxSwiperView per createUI call.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.banner.LynxSwiperView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class SwiperBehavior2(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxSwiperView(context)
    }
}
