/*
 * Handles an audio element for the tag passed to Behavior. Each createUI call makes a new
 * LynxAudio, sets its virtualAid and installs a fresh player config whose transformer loads
 * playables through the constructor's loader.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.xelement.LynxAudio
import com.bytedance.ies.xelement.defaultimpl.player.impl.DefaultLynxAudioPlayerConfig
import com.bytedance.ies.xelement.defaultimpl.player.impl.ResourceLoaderPlayableTransformer
import com.bytedance.ug.sdk.niu.bullet.api.resource.XResourceLoader
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

class AudioBehavior(
    private val xLoaderWithoutCdn: XResourceLoader,
    tag: String,
) : Behavior(tag) {
    /**
     * The same context builds both the view and its transformer.
     */
    override fun createUI(context: LynxContext): LynxUI<*> {
        return LynxAudio(context).apply {
            // runCatching swallows any throw from this assignment, so the player config below is
            // still set and the view returned.
            runCatching {
                // Every view this behavior builds gets the same literal.
                virtualAid = "16666"
            }
            // Playable sources go through a transformer built on the injected loader, giving each
            // new audio view the same loader.
            playerConfig = DefaultLynxAudioPlayerConfig().apply {
                transformer = ResourceLoaderPlayableTransformer(context, xLoaderWithoutCdn)
            }
        }
    }
}
