/*
 * Builds a LynxVideoManagerLite for its tag on each call and tries to attach the loader injected
 * at construction. Unlike the other behaviors here, its createUI accepts a null context.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.LynxVideoManagerLite
import com.bytedance.ug.sdk.niu.bullet.api.resource.XResourceLoader
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

/**
 * The loader is kept for the behavior's lifetime and shared by every view it makes.
 */
class VideoBehavior(
    private val xLoaderWithoutCdn: XResourceLoader,
    tag: String,
) : Behavior(tag) {
    /**
     * The context here is nullable and passed straight to LynxVideoManagerLite.
     */
    override fun createUI(context: LynxContext?): LynxUI<*> = LynxVideoManagerLite(context).apply {
        // A throw while setting the loader is swallowed; the view is still returned without it.
        runCatching {
            resourceLoader = xLoaderWithoutCdn
        }
    }
}
