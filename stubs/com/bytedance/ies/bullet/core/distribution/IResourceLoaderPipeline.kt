// Stand-in for the container framework's resource pipeline interface (implemented by the host).
package com.bytedance.ies.bullet.core.distribution

import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory

interface IResourceLoaderPipeline {
    fun loadAsync(
        resUrl: String,
        factory: ContextProviderFactory?,
        useCdnLoader: Boolean,
        successCallback: (ResourcePipelineInfo) -> Unit,
        failCallback: (Throwable, Boolean) -> Unit
    )

    /** The same load with the CDN loader on. */
    fun loadAsync(
        resUrl: String,
        factory: ContextProviderFactory?,
        resolve: (ResourcePipelineInfo) -> Unit,
        reject: (Throwable, Boolean) -> Unit
    ) = loadAsync(resUrl, factory, true, resolve, reject)

    fun loadSync(resUrl: String, factory: ContextProviderFactory? = null): ResourcePipelineInfo?
}
