/*
 * Builds a LynxLottieView for its tag on each call and points it at the injected loader, so every
 * view this behavior creates shares one loader instance.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.LynxLottieView
import com.bytedance.ug.sdk.niu.bullet.api.resource.XResourceLoader
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LottieViewBehavior(
    private val xLoaderWithoutCdn: XResourceLoader,
    tag: String,
) : Behavior(tag) {
    /**
     * No other setting is made on the view.
     */
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxLottieView(context).apply {
            // Unlike the video behaviors, this assignment is unguarded, so any throw propagates
            // out of createUI.
            resourceLoader = xLoaderWithoutCdn
        }
    }
}
