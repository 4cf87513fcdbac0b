// Stand-in for the x-element audio source transformer that loads through a resource loader.
package com.bytedance.ies.xelement.defaultimpl.player.impl

import com.bytedance.ies.xelement.api.IXResourceLoader
import com.bytedance.ies.xelement.api.XResourceLoadInfo
import com.zenlafen.tasm.behavior.LynxContext

class ResourceLoaderPlayableTransformer(
    val context: LynxContext,
    val loader: IXResourceLoader<XResourceLoadInfo>
)
