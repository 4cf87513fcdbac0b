/*
 * Has the same body as VideoBehavior. Each createUI call builds a LynxVideoManagerLite from a
 * context that may be null and tries to attach the loader passed in at construction.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.LynxVideoManagerLite
import com.bytedance.ug.sdk.niu.bullet.api.resource.XResourceLoader
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

/**
 * Every view this behavior makes gets the same loader instance.
 */
class VideoBehavior2(
    private val xLoaderWithoutCdn: XResourceLoader,
    tag: String,
) : Behavior(tag) {
    /**
     * The context here is nullable and passed straight to LynxVideoManagerLite.
     */
    override fun createUI(context: LynxContext?): LynxUI<*> = LynxVideoManagerLite(context).apply {
        // If setting resourceLoader throws, the view is still returned, just without the loader.
        runCatching {
            resourceLoader = xLoaderWithoutCdn
        }
    }
}
