/*
 * Binds an element name to LynxBytedLottieView; each new view gets the fixed string argument shown
 * and the XResourceLoader given at construction, so all views from one behavior share that loader.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.bytedlottie.LynxBytedLottieView
import com.bytedance.ug.sdk.niu.bullet.api.resource.XResourceLoader
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class LottieBehavior(private val xLoaderWithCdn: XResourceLoader, name:String): Behavior(name) {
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxBytedLottieView(context, "16666").also {
            it.setResourceLoader(xLoaderWithCdn)
        }
    }
}
