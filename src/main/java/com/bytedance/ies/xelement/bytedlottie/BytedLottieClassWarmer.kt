/*
 * Implements the engine's warming hook by loading one class and running its static initializers.
 */
package com.bytedance.ies.xelement.bytedlottie

import com.zenlafen.tasm.BehaviorClassWarmer

/**
 * Loads the Lottie element class ahead of its first page.
 */
class BytedLottieClassWarmer : BehaviorClassWarmer {
    override fun warmClass() {
        Class.forName(LynxBytedLottieView::class.java.name, true, javaClass.classLoader)
    }
}
