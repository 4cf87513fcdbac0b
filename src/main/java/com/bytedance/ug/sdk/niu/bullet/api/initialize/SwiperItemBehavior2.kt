/*
 * Binds its element name to a swiper item just as the other item behavior does, returning a new
 * LynxSwiperItemView per createUI call.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.banner.LynxSwiperItemView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class SwiperItemBehavior2(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxSwiperItemView(context)
    }
}
