// Stand-in for the x-element audio player configuration.
package com.bytedance.ies.xelement.defaultimpl.player.impl

class DefaultLynxAudioPlayerConfig {
    var transformer: ResourceLoaderPlayableTransformer? = null
}
