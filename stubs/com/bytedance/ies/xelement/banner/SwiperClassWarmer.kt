// Stand-in for the x-element swiper class warmer: loads the swiper element classes.
package com.bytedance.ies.xelement.banner

import com.zenlafen.tasm.BehaviorClassWarmer

class SwiperClassWarmer : BehaviorClassWarmer {
    override fun warmClass() {
        val loader = javaClass.classLoader
        Class.forName(LynxSwiperView::class.java.name, true, loader)
        Class.forName(LynxSwiperItemView::class.java.name, true, loader)
    }
}
