/*
 * Lets the SVG component load external resources through the bullet loader pipeline. Each URL is
 * loaded asynchronously with the supplied context factory. Success reports the file path and
 * whether it came from assets, and failure reports the reason's message.
 */
package com.bytedance.ug.sdk.niu.bullet.api.resource

import com.bytedance.ies.bullet.core.distribution.IResourceLoaderPipeline
import com.bytedance.ies.bullet.core.distribution.ResourceType
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.zenlafen.component.svg.SvgResourceManager

class SvgOuterResourceLoader(
    private val loaderPipeline: IResourceLoaderPipeline?,
    private val factory: ContextProviderFactory
) : SvgResourceManager.ISvgOuterResourceLoader {

    override fun loadResource(srcUrl: String, callback: SvgResourceManager.ISvgOuterLoadCallback) {
        // With a null pipeline, neither callback method is ever called.
        loaderPipeline?.loadAsync(srcUrl, factory, resolve = { info ->
            callback.onSuccess(info.filePath!!, info.type == ResourceType.ASSET)
        }, reject = { reason, _ ->
            callback.onFail(reason.message)
        })
    }

}
