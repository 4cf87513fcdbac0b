/*
 * Lets xelement components load resources through the bullet loader pipeline, optionally asking it
 * to use its CDN loader. Results are converted from the pipeline's info, type and source enums
 * into the xelement equivalents. Rejections pass through unchanged, along with their fallback
 * flag.
 */
package com.bytedance.ug.sdk.niu.bullet.api.resource

import com.bytedance.ies.bullet.core.distribution.IResourceLoaderPipeline
import com.bytedance.ies.bullet.core.distribution.ResourceFrom
import com.bytedance.ies.bullet.core.distribution.ResourcePipelineInfo
import com.bytedance.ies.bullet.core.distribution.ResourceType
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.xelement.api.IXResourceLoader
import com.bytedance.ies.xelement.api.XResourceFrom
import com.bytedance.ies.xelement.api.XResourceLoadInfo
import com.bytedance.ies.xelement.api.XResourceType

class XResourceLoader(
    private val loaderPipeline: IResourceLoaderPipeline?,
    private val factory: ContextProviderFactory,
    private val useCdnLoader: Boolean = false
) : IXResourceLoader<XResourceLoadInfo> {

    override fun loadResource(
        resUrl: String,
        resolve: (XResourceLoadInfo) -> Unit,
        reject: (reason: Throwable, isFallback: Boolean) -> Unit
    ) {
        // useCdnLoader goes in as the third positional argument. If loaderPipeline is null,
        // neither resolve nor reject runs.
        loaderPipeline?.loadAsync(resUrl, factory, useCdnLoader, { info ->
            resolve(convert(info))
        }, { reason, isFallback ->
            reject(reason, isFallback)
        })
    }

    /**
     * A null type or source stays null in the result instead of being mapped.
     */
    private fun convert(info: ResourcePipelineInfo) = XResourceLoadInfo(
        resUrl = info.srcUri,
        filePath = info.filePath,
        type = info.type?.let { convert(it) },
        from = info.from?.let { convert(it) }
    )

    /**
     * This when is exhaustive, so adding a ResourceType value will not compile until it is mapped
     * here.
     */
    private fun convert(type: ResourceType) = when (type) {
        ResourceType.DISK -> XResourceType.DISK
        ResourceType.ASSET -> XResourceType.ASSET
    }

    private fun convert(from: ResourceFrom) = when (from) {
        ResourceFrom.GECKO -> XResourceFrom.GECKO
        // Both BUILTIN and CDN are reported as CDN, so callers cannot tell these two sources
        // apart.
        ResourceFrom.BUILTIN -> XResourceFrom.CDN
        ResourceFrom.CDN -> XResourceFrom.CDN
    }

}
