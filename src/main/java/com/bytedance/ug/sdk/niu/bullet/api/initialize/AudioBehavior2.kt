/*
 * Has the same body as AudioBehavior. Each createUI call builds a LynxAudio, sets its virtualAid
 * and gives it a new player config whose transformer loads playables through the loader passed in
 * at construction.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.LynxAudio
import com.bytedance.ies.xelement.defaultimpl.player.impl.DefaultLynxAudioPlayerConfig
import com.bytedance.ies.xelement.defaultimpl.player.impl.ResourceLoaderPlayableTransformer
import com.bytedance.ug.sdk.niu.bullet.api.resource.XResourceLoader
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class AudioBehavior2(
    private val xLoaderWithoutCdn: XResourceLoader,
    tag: String,
) : Behavior(tag) {
    /**
     * The context passed here is used for both the view and its transformer.
     */
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxAudio(context).apply {
            // A throw from setting virtualAid is swallowed here, so playerConfig is still assigned
            // and the view returned.
            runCatching {
                // Every view created here gets this same literal.
                virtualAid = "16666"
            }
            // A new config per view; its transformer wraps the loader passed in at construction,
            // shared by every created view.
            playerConfig = DefaultLynxAudioPlayerConfig().apply {
                transformer = ResourceLoaderPlayableTransformer(context, xLoaderWithoutCdn)
            }
        }
    }
}
