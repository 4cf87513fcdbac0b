/*
 * Binds the element name passed to Behavior to a single swiper item, building a new
 * LynxSwiperItemView for each createUI call.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.banner.LynxSwiperItemView
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class SwiperItemBehavior(name: String) : Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxSwiperItemView(context)
    }
}
