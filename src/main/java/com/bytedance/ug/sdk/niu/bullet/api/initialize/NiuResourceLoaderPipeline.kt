/*
 * Resolves an http or https resource URL to a file on disk by trying up to three loaders: a
 * channel/bundle lookup through the resource loader's meta-file API, a lookup under an "assets"
 * URI, and, only on the async path when requested, a CDN load. loadAsync and loadSync parse and
 * check the URL, wrap it with the context factory in a ResourcePipelineInfo, and run a
 * FallbackPipeline built from these processors in that order. A processor that succeeds fills in
 * filePath, type and from on the shared info object, resolves it, then reports the source through
 * any IResourceCallback the factory provides.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import android.net.Uri
import com.bytedance.ies.bullet.core.distribution.IResourceCallback
import com.bytedance.ies.bullet.core.distribution.IResourceLoader
import com.bytedance.ies.bullet.core.distribution.IResourceLoaderPipeline
import com.bytedance.ies.bullet.core.distribution.ResourcePipelineInfo
import com.bytedance.ies.bullet.core.distribution.ResourceType
import com.bytedance.ies.bullet.core.distribution.makeRelativeUri
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.core.model.pipeline.FallbackPipeline
import com.bytedance.ies.bullet.core.model.pipeline.IProcessor
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.bullet.api.router.NiuSchemaConverter.isNotNullOrEmpty
import com.bytedance.ug.sdk.niu.bullet.api.router.NiuSchemaConverter.parseChannelBundlePath
import java.io.FileNotFoundException

/**
 * @Description 资源加载实际使用的pipeline(兜底处理逻辑)
 */
public class NiuResourceLoaderPipeline : IResourceLoaderPipeline {

    /**
     * Non-http(s) URLs are rejected at once; rejections from the pipeline are forwarded together
     * with the NiuBulletEnv.debuggable flag.
     */
    public override fun loadAsync(
        resUrl: String,
        factory: ContextProviderFactory?,
        useCdnLoader: Boolean,
        resolve: (ResourcePipelineInfo) -> Unit,
        reject: (Throwable, Boolean) -> Unit
    ) {
        val uri = Uri.parse(resUrl)
        if (uri.scheme != "http" && uri.scheme != "https") {
            reject(FileNotFoundException("scheme is not http nor https"), NiuBulletEnv.debuggable)
            return
        }
        val info = ResourcePipelineInfo(uri, factory)
        // The CDN processor is included only when useCdnLoader is true.
        val pipeline = createLoadPipeline(useCdnLoader)
        pipeline.process(info, resolve, { reject(it, NiuBulletEnv.debuggable) })
    }

    /**
     * Returns null for non-http(s) URLs and never includes the CDN processor.
     */
    public override fun loadSync(
        resUrl: String,
        factory: ContextProviderFactory?,
    ): ResourcePipelineInfo? {
        val uri = Uri.parse(resUrl)
        if (uri.scheme != "http" && uri.scheme != "https") {
            return null
        }
        val info = ResourcePipelineInfo(uri, factory)
        val pipeline = createLoadPipeline(false)

        // Holds a value only if the pipeline calls resolve before process returns; any result
        // delivered later is not seen, and a rejection leaves it null.
        var result : ResourcePipelineInfo?  = null
        pipeline.process(info, {
            result = it
        }, {
            result = null
        })
        return result
    }

    // 加载类型1，从gecko加载资源
    private val mGeckoLoader = object : IProcessor<ResourcePipelineInfo> {
        // Needs a URI that parseChannelBundlePath can split into a channel and bundle path. The
        // resource is then looked up by the relative path "channel/bundlePath".
        override fun process(
            input: ResourcePipelineInfo,
            resolve: (ResourcePipelineInfo) -> Unit,
            reject: (Throwable) -> Unit
        ) {
            input.srcUri.parseChannelBundlePath { channel, bundlePath, parseResult ->
                if (parseResult) {
                    try {
                        val result =
                            getResourceLoader(input)?.shouldLoadResourceByMetaFileSync(
                                makeRelativeUri("$channel/$bundlePath")
                            )
                        val fileMeta = result?.asFileMeta()
                        val file = fileMeta?.file
                        // A missing file or a null meta result is treated as not found, so the
                        // pipeline receives a rejection.
                        if (file?.exists() == true) {
                            input.filePath = file.absolutePath
                            input.type = ResourceType.DISK
                            input.from = fileMeta?.from
                            resolve(input)
                            // Runs after resolve and reports "offline" with the channel version. A
                            // missing version is sent as "0".
                            notifyResult(
                                input.factory,
                                input.srcUri,
                                "offline",
                                fileMeta?.channelVersion ?: 0L
                            )
                        } else {
                            reject(FileNotFoundException("resource not found with gecko"))
                        }
                    } catch (e: Exception) {
                        reject(e)
                    }
                } else {
                    reject(Exception("channel or bundlePath is invalid $channel, $bundlePath"))
                }
            }
        }
    }

    // 加载类型2，使用asset加载兜底
    private val mAssetLoader = object : IProcessor<ResourcePipelineInfo> {
        override fun process(
            input: ResourcePipelineInfo,
            resolve: (ResourcePipelineInfo) -> Unit,
            reject: (Throwable) -> Unit
        ) {
            input.srcUri.parseChannelBundlePath { channel, bundlePath, parseResult ->
                if (parseResult) {
                    try {
                        val result =
                            getResourceLoader(input)?.shouldLoadResourceByMetaStreamSync(
                                input.srcUri.buildUpon().scheme("assets").authority("").path("/$channel/$bundlePath").build()
                            )
                        if (result == null) {
                            reject(FileNotFoundException("resource not found with builtin"))
                        } else {
                            val streamMeta = result.asStreamMeta()
                            // Only the stream's path is used, so the stream is closed right away;
                            // a failure while closing is ignored.
                            runCatching {
                                streamMeta?.stream?.close()
                            }
                            val path = streamMeta?.streamPathUri?.path ?: ""
                            // Drops the first character of the path. For example, "/ch/index.js"
                            // becomes "ch/index.js". An empty path gives an empty filePath, and
                            // the info is still resolved with type DISK.
                            input.filePath = if (path.isNotNullOrEmpty()) {
                                path.substring(1, path.length)
                            } else {
                                ""
                            }
                            input.type = ResourceType.DISK
                            input.from = streamMeta?.from
                            resolve(input)
                            notifyResult(input.factory, input.srcUri, "asset")
                        }
                    } catch (e: Throwable) {
                        reject(e)
                    }
                } else {
                    reject(Exception("channel or bundlePath is invalid $channel, $bundlePath"))
                }
            }
        }
    }

    // 加载类型3，从cdn加载资源（本地缓存或实时下载）
    private val mCdnLoader = object : IProcessor<ResourcePipelineInfo> {
        // Passes the original http(s) URI to the async meta-file loader. Errors from the loader go
        // straight to reject, while a result whose file does not exist is rejected here.
        override fun process(
            input: ResourcePipelineInfo,
            resolve: (ResourcePipelineInfo) -> Unit,
            reject: (Throwable) -> Unit
        ) {
            getResourceLoader(input)?.shouldLoadResourceByMetaFile(
                input.srcUri,
                {
                    val fileMeta = it.asFileMeta()
                    val file = fileMeta?.file
                    if (file?.exists() == true) {
                        input.filePath = file.absolutePath
                        input.type = ResourceType.DISK
                        input.from = fileMeta.from
                        resolve(input)
                        // Reports "cdnCache" when the file came from the local cache and "cdn"
                        // when it was downloaded.
                        if (fileMeta.isCache) {
                            notifyResult(input.factory, input.srcUri, "cdnCache")
                        } else {
                            notifyResult(input.factory, input.srcUri, "cdn")
                        }
                    } else {
                        reject(FileNotFoundException("resource not found with cdn"))
                    }
                },
                reject
            )
        }
    }

    /**
     * Prefers an IResourceLoader provided by the context factory. It falls back to a new
     * NiuResourceLoader when there is no factory or the factory provides none.
     */
    private fun getResourceLoader(input: ResourcePipelineInfo): IResourceLoader? {
        return input.factory?.provideInstance(IResourceLoader::class.java) ?: NiuResourceLoader()
    }

    /**
     * Does nothing when there is no factory or no IResourceCallback is provided. The version is
     * passed as a string.
     */
    private fun notifyResult(
        factory: ContextProviderFactory?,
        uri: Uri,
        from: String,
        version: Long = 0L
    ) {
        val resourceCallback = factory?.provideInstance(IResourceCallback::class.java)
        resourceCallback?.onResourceResult(uri, from, version.toString())
    }

    /**
     * Builds a new list on each call but reuses the same three processor instances. The list order
     * sets the order in which the pipeline receives them: gecko, asset, then CDN.
     */
    private fun createLoadPipeline(useCdnLoader: Boolean): FallbackPipeline<ResourcePipelineInfo> {
        val processors = mutableListOf<IProcessor<ResourcePipelineInfo>>()
        processors.add(mGeckoLoader)
        processors.add(mAssetLoader)
        if (useCdnLoader) {
            processors.add(mCdnLoader)
        }
        return FallbackPipeline<ResourcePipelineInfo>(processors)
    }
}
