package com.bytedance.ies.bullet.kit.lynx

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.bytedance.ies.bullet.core.distribution.ResourceType
import com.bytedance.ies.bullet.core.model.pipeline.FallbackPipeline
import com.bytedance.ies.bullet.core.model.pipeline.IProcessor
import com.bytedance.ies.bullet.kit.lynx.api.LynxKitParamsBundle
import com.bytedance.ies.bullet.kit.lynx.export.BulletLynxError
import com.bytedance.ies.bullet.kit.lynx.monitor.LynxMonitorSession
import com.bytedance.sdk.bdlynx.view.BDLynxView
import com.zenlafen.tasm.LynxError
import com.zenlafen.tasm.LynxPerfMetric
import com.zenlafen.tasm.LynxViewClient
import com.zenlafen.tasm.behavior.ImageInterceptor
import com.zenlafen.tasm.navigator.LynxRoute
import com.zenlafen.tasm.navigator.LynxViewCreationListener
import java.io.File
import javax.xml.transform.Transformer

internal abstract class BridgeHost : LynxViewBuilder, LynxContextBuilder, ILynxKitContainerApi {

    /**
     * Built once when the host is constructed, so delegates registered later are not picked up.
     * The context delegate comes before the default client delegate, and this order is the order
     * in which image loading tries them.
     */
    private val delegates = mutableListOf<ILynxClientDelegate>().apply {
        context?.delegate<ILynxClientDelegate>()?.let {
            this += it
        }
        context?.findService<ILynxKitDefaultClientDelegate>("")?.let {
            this += it
        }
    }

    private val isComponentMode: Boolean
        get() = context?.config?.isComponent ?: false

    private var monitorSession: LynxMonitorSession? = null

    private var loadedUri: Uri? = null

    /**
     * Null means the foreground state has not been reported yet. foregroundReady stays false until
     * ForegroundRunnable has run on the view.
     */
    private var isForeground: Boolean? = null
    private var foregroundReady: Boolean = false


    inner class LynxClientProxy(
        private val baseClient: LynxViewClient?,
        private val templateUri: Uri?
    ) : LynxViewClient() {

        private var pageUri: Uri? = null

        override fun onPageStart(url: String?) {
            baseClient?.onPageStart(url)
            monitorSession?.reportStartLoad()
            delegates.forEach {
                it.onPageStart(this@BridgeHost, url)
            }
            // Recorded after the callbacks run. A fatal error that arrives before any onPageStart
            // therefore does not fail the view component.
            pageUri = Uri.parse(url)
        }

        override fun onLoadSuccess() {
            baseClient?.onLoadSuccess()
            monitorSession?.reportPageFinish()
            delegates.forEach {
                it.onLoadSuccess(this@BridgeHost)
            }
            if (isComponentMode) {
                viewComponents.forEach {
                    // Uri.EMPTY stands in when no URI was recorded, so components always get a
                    // non-null value.
                    it.onLoadUriSuccess(loadedUri ?: Uri.EMPTY)
                }
            }
            printLog("lynx client onLoadSuccess")
        }

        override fun onFirstScreen() {
            baseClient?.onFirstScreen()
            monitorSession?.reportFirstDraw()
            delegates.forEach {
                it.onFirstScreen(this@BridgeHost)
            }
            printLog("lynx client onFirstScreen")
        }

        override fun onPageUpdate() {
            baseClient?.onPageUpdate()
            monitorSession?.reportPageUpdate()
            delegates.forEach {
                it.onPageUpdate(this@BridgeHost)
            }
        }

        override fun onLoadFailed(errorMsg: String?) {
            baseClient?.onLoadFailed(errorMsg)
            monitorSession?.reportLoadFailed(errorMsg)
            delegates.forEach {
                it.onLoadFailed(
                    this@BridgeHost,
                    errorMsg,
                )
            }
            if (isComponentMode) {
                postReflow(IllegalStateException("Lynx#onLoadFailed $errorMsg"))
            }
            printLog("lynx client onLoadFailed on error:$errorMsg")
        }

        override fun onReceivedError(error: LynxError?) {
            // A null error is dropped without reaching the base client, the monitor or the
            // delegates.
            if (error == null) {
                return
            }
            baseClient?.onReceivedError(error)
            monitorSession?.reportReceiveError(error.toString())
            delegates.forEach {
                it.onReceivedError(
                    this@BridgeHost,
                    BulletLynxError(error.msg, error.errorCode).apply {
                        templateLoadFrom = this@BridgeHost.templateLoadFrom
                        templateFilePath = this@BridgeHost.templateFilePath
                    }
                )
            }
            pageUri?.let {
                if (error.isFatalError()) {
                    firstViewComponent?.onLoadUriFail(it, RuntimeException(error.toString()))
                }
            }
            printLog("lynx client onReceivedError on error:$error")
        }

        /**
         * 判断当前的 error 是不是致命的错误
         *
         */
        fun LynxError.isFatalError(): Boolean {
            // Only codes 100, 102 and 103 count as fatal. Other errors are reported but leave the
            // component loading.
            return listOf(100, 102, 103).contains(errorCode)
        }

        /**
         * 用来监听 Perf 指标
         */
        override fun onFirstLoadPerfReady(metric: LynxPerfMetric) {
            baseClient?.onFirstLoadPerfReady(metric)
            monitorSession?.reportPageFirstLoadPerf(metric.toJSONObject())
            delegates.forEach {
                it.onFirstLoadPerfReady(this@BridgeHost, metric.toJSONObject())
            }
        }

        /**
         * 用来监听 Perf 指标
         */
        override fun onUpdatePerfReady(metric: LynxPerfMetric) {
            baseClient?.onUpdatePerfReady(metric)
            delegates.forEach {
                it.onUpdatePerfReady(this@BridgeHost, metric.toJSONObject())
            }
        }

        override fun onRuntimeReady() {
            // Posting to the view's queue defers the foreground replay until after the runtime is
            // ready. If there is no component or view, nothing is posted and foregroundReady stays
            // false.
            viewComponents.firstOrNull()?.let { comp ->
                (comp.getView() as BDLynxView?)?.post(ForegroundRunnable())
            }
            baseClient?.onRuntimeReady()
            delegates.forEach {
                it.onRuntimeReady(this@BridgeHost)
            }
            printLog("lynx client onRuntimeReady")
        }

        private inner class ForegroundRunnable : Runnable {
            override fun run() {
                // This replays an enter-foreground that was reported before the runtime became
                // ready.
                if (isForeground == true) {
                    this@BridgeHost.onEnterForeground()
                }
                foregroundReady = true
            }
        }

        override fun shouldRedirectImageUrl(url: String?): String? {
            // The resource pipeline wins. Any rewrite it makes is returned before scheme handling
            // or the base client is consulted.
            val resolvePath = resolveResourcePath(url)
            if (!TextUtils.equals(resolvePath, url)) {
                return resolvePath
            }
            if (url.isNullOrEmpty()) {
                return super.shouldRedirectImageUrl(url)
            }
            val uri: Uri = Uri.parse(url)
            if (uri.scheme == "http" || uri.scheme == "https") {
                val redirectUrl = baseClient?.shouldRedirectImageUrl(url)
                // An empty redirect from the base client falls through to the default-scheme
                // check, which returns the URL unchanged.
                if (!redirectUrl.isNullOrEmpty()) return redirectUrl
            }
            // 对资源的处理
            val defaultSchemes = listOf("http", "https", "file", "content", "res", "data")

            // A null scheme becomes "", which is not in the list. A bare relative path is
            // therefore resolved against the template.
            return if (uri.scheme.orEmpty() in defaultSchemes) {
                url
            } else {
                // For bundle and relative schemes, only the path is kept and the authority is
                // dropped. Every other scheme uses the whole URL as the relative part.
                var absolutePath = if (uri.scheme == "bundle" || uri.scheme == "relative") {
                    uri.path
                } else {
                    url
                }
                templateUri?.let { tUri ->
                    val templateFile = runCatching { File(tUri.path!!) }.getOrNull() ?: return@let
                    val resFile = runCatching {
                        // Resolves against the template's directory. For example, template path
                        // "/data/t/main.js" with image path "/img/a.png" gives
                        // "/data/t/img/a.png". canonicalPath also folds any "..".
                        File(templateFile.parentFile, absolutePath!!).canonicalPath
                    }.getOrNull() ?: return@let
                    val result: String? = when (tUri.scheme) {
                        /**
                         * 如果是从 assets 目录中加载的，直接返回 assets
                         */
                        "assets" -> {
                            toAssetUrl(resFile).also {
                                childResourceCallback.onResourceResult(uri, "asset")
                            }
                        }
                        /**
                         * 如果是从 http 中加载的，直接返回资源的路径
                         */
                        "http", "https" -> {
                            // 要取到 baseUrl 进行拼接
                            Uri.Builder()
                                .encodedAuthority(tUri.authority)
                                .scheme(tUri.scheme)
                                .encodedPath(resFile)
                                .build().toString().also {
                                    childResourceCallback.onResourceResult(uri, "cdn")
                                }
                        }
                        /**
                         * 如果是从本地加载的 file，使用本地的路径替换
                         */
                        "local_file" -> {
                            toFileUrl(resFile).also {
                                childResourceCallback.onResourceResult(uri, "offline")
                            }
                        }
                        else -> {
                            null
                        }
                    }
                    // Unknown template schemes yield null and fall through to super.
                    if (result != null) return result
                }
                super.shouldRedirectImageUrl(url)
            }
        }

        override fun loadImage(
            context: Context,
            cacheKey: String?,
            src: String?,
            width: Float,
            height: Float,
            transformer: Transformer?,
            handler: ImageInterceptor.CompletionHandler
        ) {
            // With no delegates, Lynx's own loader is used. Otherwise one processor is built per
            // delegate, in delegate order.
            if (delegates.isEmpty()) {
                super.loadImage(
                    context, cacheKey, src, width, height, transformer, handler
                )
                return
            }
            FallbackPipeline(
                delegates.map { delegate ->
                    ImageLoadProcessor(
                        delegate, context, cacheKey, src, width, height, transformer
                    )
                }
            ).process(
                null,
                { handler.imageLoadCompletion(it, null) },
                { handler.imageLoadCompletion(null, it) }
            )
        }

        inner class ImageLoadProcessor(
            private val delegate: ILynxClientDelegate,
            private val context: Context,
            private val cacheKey: String?,
            private val src: String?,
            private val width: Float,
            private val height: Float,
            private val transformer: Transformer?
        ) : IProcessor<Any> {

            override fun process(
                i: Any?,
                resolve: (Any?) -> Unit,
                reject: (Throwable) -> Unit
            ) {
                delegate.loadImage(
                    this@BridgeHost,
                    context,
                    cacheKey,
                    src,
                    width,
                    height,
                    transformer
                ) { bitmap, throwable ->
                    if (bitmap != null) {
                        resolve(bitmap)
                    } else {
                        // A null throwable is replaced, so reject always receives a non-null
                        // cause.
                        reject(throwable ?: IllegalStateException("bitmap is null"))
                    }
                }
            }
        }
    }

    internal inner class RenderTemplateAction(
        private val bundle: LynxKitParamsBundle,
        private val schema: String,
        private val route: LynxRoute,
        private val listener: LynxViewCreationListener
    ) : ((LynxLoadResult) -> Unit) {

        override fun invoke(p1: LynxLoadResult) = renderTemplate(p1)

        private fun renderTemplate(it: LynxLoadResult) {
            // The global props map is mutated and set only when it is a MutableMap and a view
            // exists. Schema parameters are added into that same map.
            val view = createLynxView(bundle, it.view)
            (globalProps as? MutableMap<String, Any>)?.let { props ->
                view?.let { lv ->
                    addSchemaProps(props, Uri.parse(schema))
                    lv.setGlobalProps(props)
                }
            }
            view?.renderTemplateWithBaseUrl(it.template, route.param, schema)
            // onReady is called even when no view was created, so the listener must accept null.
            listener.onReady(view)
        }
    }

    /**
     * 通过资源加载管线将路径解析为 asset 或 file 链接
     *
     */
    private fun resolveResourcePath(path: String?): String? {
        // Null or empty paths are returned as they came. Callers detect a rewrite by comparing the
        // result with the input.
        if (path.isNullOrEmpty()) return path
        var result: String? = path
        loaderPipeline?.loadSync(
            path, providerFactory
        )?.let {
            val filePath = it.filePath
            // A pipeline hit without a file path keeps the original path.
            if (filePath.isNullOrEmpty()) return path
            // Types other than ASSET and DISK leave the path unchanged.
            if (it.type == ResourceType.ASSET) {
                result = toAssetUrl(filePath)
            } else if (it.type == ResourceType.DISK) {
                result = toFileUrl(filePath)
            }
        }
        return result
    }

    private fun toAssetUrl(path: String): String {
        return Uri.Builder()
            .scheme("asset")
            .authority("")
            .path(path)
            .build().toString()
    }

    private fun toFileUrl(path: String): String {
        return Uri.Builder()
            .scheme("file")
            .path(path)
            .build().toString()
    }
}
