/*
 * Binds the element name passed to Behavior to a swiper container, building a new LynxSwiperView
 * for each createUI call.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.banner.LynxSwiperView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class SwiperBehavior(name: String) : Behavior(name) {

    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxSwiperView(context)
    }
}
