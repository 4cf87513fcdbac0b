/*
 * Drives one template page from load to render, then relays the engine's callbacks. loadUri parses
 * the params, registers the engine view, opens a monitor session and calls loadTemplate.
 * loadTemplate tries the local, asset and CDN sources in order through a fallback pipeline and
 * turns the winning stream into bytes. RenderTemplateAction then builds the engine view with
 * createLynxView, applies the global props and renders. LynxClientProxy forwards engine events to
 * the base client, the monitor session and the delegates, and rewrites image URLs against the
 * template's location. loadReject is the shared failure slot: postReflow fires it and clears it,
 * and release clears it without firing.
 */
package com.bytedance.ies.bullet.kit.lynx

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import com.bytedance.ies.bullet.core.IKitPackageRegistryBundle
import com.bytedance.ies.bullet.core.distribution.IResourceCallback
import com.bytedance.ies.bullet.core.distribution.IResourceLoader
import com.bytedance.ies.bullet.core.distribution.ResourceMetaData
import com.bytedance.ies.bullet.core.distribution.ResourceType
import com.bytedance.ies.bullet.core.distribution.makeRelativeUri
import com.bytedance.ies.bullet.core.kit.SessionInfo
import com.bytedance.ies.bullet.core.kit.bridge.IBridgeRegistry
import com.bytedance.ies.bullet.core.kit.bridge.IEvent
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.core.model.pipeline.FallbackPipeline
import com.bytedance.ies.bullet.core.model.pipeline.IProcessor
import com.bytedance.ies.bullet.core.params.IParamParseResolve
import com.bytedance.ies.bullet.kit.lynx.api.LynxKitParamsBundle
import com.bytedance.ies.bullet.kit.lynx.export.BaseLynxKitSettingsProvider
import com.bytedance.ies.bullet.kit.lynx.export.BulletLynxError
import com.bytedance.ies.bullet.kit.lynx.monitor.LynxMonitorSession
import com.bytedance.ies.bullet.ui.common.kit.ViewComponent
import com.bytedance.sdk.bdlynx.view.BDLynxView
import com.zenlafen.tasm.LynxError
import com.zenlafen.tasm.LynxPerfMetric
import com.zenlafen.tasm.LynxView
import com.zenlafen.tasm.LynxViewClient
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.ImageInterceptor
import com.zenlafen.tasm.navigator.LynxRoute
import com.zenlafen.tasm.navigator.LynxViewCreationListener
import com.zenlafen.tasm.provider.AbsTemplateProvider
import java.io.ByteArrayOutputStream
import java.io.File
import javax.xml.transform.Transformer

/**
 * One engine-kit page. The container hands it the load (loadUri): the template bytes come through
 * the registered IResourceLoader, are rendered in the page's BDLynxView with LynxClientProxy as
 * the engine client, and the callbacks fan out to the monitor session and client delegates.
 */
class BridgeHost(
    override val kitApi: LynxKitApi,
    override val sessionInfo: SessionInfo,
    packageNames: List<String>,
    private val kitPackageRegistryBundle: IKitPackageRegistryBundle,
    override val providerFactory: ContextProviderFactory
) : LynxViewBuilder, LynxContextBuilder, ILynxKitContainerApi {

    /**
     * Built once when the host is constructed, so delegates registered later are not picked up.
     * The context delegate comes before the default client delegate, then the packages' client
     * delegates, and this order is the order in which image loading tries them.
     */
    private val delegates = mutableListOf<ILynxClientDelegate>().apply {
        // Each source here is optional: a missing context or service adds nothing. The list can
        // therefore end up empty, and then loadImage falls back to the engine's own image loading.
        context?.delegate<ILynxClientDelegate>()?.let {
            this += it
        }
        context?.findService<ILynxKitDefaultClientDelegate>("")?.let {
            this += it
        }
        // Only providers that are ILynxKitDelegatesProvider count, and a provider whose
        // createClientDelegate returns null adds nothing.
        kitPackageRegistryBundle.delegatesProviders.filterIsInstance<ILynxKitDelegatesProvider>()
            .forEach { p -> p.createClientDelegate(providerFactory)?.let { this += it } }
    }

    /**
     * Read on every access, so it follows the current context config. A missing context or config
     * counts as not component mode, and then load results are not passed to the view components.
     */
    private val isComponentMode: Boolean
        get() = context?.config?.isComponent ?: false

    /**
     * Null until loadUri creates it. Every report goes through a safe call, so engine callbacks
     * before a load are not recorded.
     */
    private var monitorSession: LynxMonitorSession? = null

    /**
     * Used for the component success callback, which reports Uri.EMPTY if no load has started.
     */
    private var loadedUri: Uri? = null

    /**
     * Null until the first foreground or background report. ForegroundRunnable replays only an
     * explicit true.
     */
    private var isForeground: Boolean? = null
    /**
     * Becomes true when ForegroundRunnable runs after the runtime is ready, and nothing in this
     * class sets it back.
     */
    private var foregroundReady: Boolean = false

    override val paramsBundle = LynxKitParamsBundle()

    /**
     * Set to "file", "asset" or "surl" by the source that delivered the template. It is sent with
     * the load-time report and copied into every BulletLynxError.
     */
    override var templateLoadFrom: String? = null

    /**
     * The path of the stream URI the loader returned; it is null when the loader gives no URI.
     */
    override var templateFilePath: String? = null

    /**
     * The URI the template was read from (the file on disk, or the CDN URL for "surl"); image
     * paths resolve against it.
     */
    private var templateUri: Uri? = null

    /** The container's reject for the current load. */
    private var loadReject: ((Throwable) -> Unit)? = null

    /** The bridges the package bundles made for this container; its page calls them by name. */
    val bridgeRegistry: IBridgeRegistry = object : IBridgeRegistry {
        // Captured from the bundle when the host is built.
        override val methods = kitPackageRegistryBundle.bridges
    }

    /** The page view; the monitor session hears it attach to and detach from a window. */
    private val lynxContainer by lazy {
        // The first access needs a Context from the provider factory, and the !! throws there if
        // none was provided.
        BDLynxView(providerFactory.provideInstance(Context::class.java)!!).apply {
            // The listener only forwards attach changes. Events that come before loadUri creates a
            // session are dropped, which is why loadUri reports a view that is already attached.
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    monitorSession?.onViewAttachedToWindow(v)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    monitorSession?.onViewDetachedFromWindow(v)
                }
            })
        }
    }

    /**
     * The list holds a single component wrapping the page view. Its failure callback routes to
     * postReflow, so a failure reported through it rejects the current load.
     */
    override val viewComponents: List<ViewComponent<out View>> by lazy {
        listOf(object : ViewComponent<BDLynxView> {
            override fun getView() = lynxContainer
            override fun onLoadUriSuccess(uri: Uri) = printLog("component loaded $uri")
            override fun onLoadUriFail(uri: Uri, e: Throwable) = postReflow(e)
        })
    }

    /**
     * Looks up the factory's IResourceCallback on every report and drops the report if none is
     * registered.
     */
    override val childResourceCallback = object : IResourceCallback {
        override fun onResourceResult(uri: Uri, from: String, version: String) {
            providerFactory.provideInstance(IResourceCallback::class.java)?.onResourceResult(uri, from, version)
        }
    }

    /** The constants of every package settings provider, merged in order. */
    override val globalProps: Map<*, *>?
        get() = mutableMapOf<String, Any?>().apply {
            // A new map is built on each read. Later providers overwrite earlier keys, so on a key
            // clash the last provider in the list wins.
            kitPackageRegistryBundle.settingsProviders.filterIsInstance<BaseLynxKitSettingsProvider>()
                .forEach { putAll(it.getConstants(this@BridgeHost, providerFactory)) }
        }

    init {
        // Registered at construction, so anything resolving ILynxKitContainerApi through the
        // factory gets this host even before a load.
        providerFactory.registerHolder(ILynxKitContainerApi::class.java, this)
    }

    /**
     * Parses the params from uri, registers the engine view, starts the monitor session, loads the
     * template and renders it. resolve gets the page view once the engine view is ready; reject
     * gets a failed load.
     */
    override fun loadUri(uri: Uri, resolve: (View) -> Unit, reject: (Throwable) -> Unit) {
        // Stored before anything can fail, so postReflow and the component callbacks act on this
        // load. A second loadUri replaces the reject of the first.
        loadedUri = uri
        loadReject = reject
        // Fills paramsBundle from uri; the channel, bundlePath and surl read later all come from
        // this parse.
        paramsBundle.parse(Uri::class.java, uri)
        // Registered before rendering, so providers asking for LynxView get this container's
        // engine view.
        providerFactory.registerHolder(LynxView::class.java, lynxContainer.lynxView)
        val channel = paramsBundle.channel.value.orEmpty()
        monitorSession = LynxMonitorSession(uri, providerFactory, channel, sessionInfo.id).apply {
            begin(sessionInfo.id)
            reportPageStart()
            reportRequestJs(0)
            // The attach listener fires only on changes, so a view that is already in a window is
            // reported here by hand.
            if (lynxContainer.isAttachedToWindow) {
                onViewAttachedToWindow(lynxContainer)
            }
        }
        // Monotonic start time. The duration reported on success counts the source fallbacks and
        // the stream copy, because onSuccess runs only after the bytes are read.
        val start = SystemClock.elapsedRealtime()
        // The extension params become route data only when they are a Bundle: each key is copied
        // into a map with its raw value. Anything else gives null route data.
        val routeData = (providerFactory.provideInstance(IParamParseResolve::class.java)?.getExtendParam() as? Bundle)
            ?.let { b -> b.keySet().associateWith { @Suppress("DEPRECATION") b.get(it) } }
        loadTemplate(object : AbsTemplateProvider.Callback {
            override fun onSuccess(data: ByteArray?) {
                // The winning source set templateLoadFrom before the stream was read, so this
                // report names that source.
                monitorSession?.reportLoadJs(0, templateLoadFrom, SystemClock.elapsedRealtime() - start)
                // The page URI serves both as the render schema and as the route URL.
                RenderTemplateAction(paramsBundle, uri.toString(), LynxRoute(uri.toString(), routeData),
                    LynxViewCreationListener { view ->
                        // A fatal render error has already failed the load through postReflow.
                        if (view == null) {
                            reject(IllegalStateException("no engine view for $uri"))
                        } else if (loadReject != null) {
                            // Resolve only while the reject slot is still set: a load already
                            // failed through postReflow or cleared by release is not resolved as
                            // well.
                            resolve(lynxContainer)
                        }
                    }).invoke(LynxLoadResult(lynxContainer, data))
            }

            // Every loadTemplate failure arrives here, including a missing loader, all sources
            // failing and a stream copy error. It calls the caller's reject directly, not
            // postReflow.
            override fun onFailed(msg: String?) = reject(IllegalStateException(msg))
        })
    }

    /**
     * Reads the template stream through the registered IResourceLoader from the first source that
     * has it: the offline package (local_file://relative/<channel>/<bundle>, "file"), the built-in
     * copy (assets:///<channel>/<bundle>, "asset"), then the CDN URL in surl ("surl").
     */
    private fun loadTemplate(callback: AbsTemplateProvider.Callback) {
        // Without a loader the load fails at once and no source is tried.
        val loader = providerFactory.provideInstance(IResourceLoader::class.java)
            ?: return callback.onFailed("ResourceLoader Not Found!")
        val channel = paramsBundle.channel.value
        val bundle = paramsBundle.bundlePath.value
        val sources = mutableListOf<Pair<String, Uri>>()
        // The file and asset sources need both channel and bundle; without them only surl can be
        // tried.
        if (!channel.isNullOrEmpty() && !bundle.isNullOrEmpty()) {
            sources += "file" to makeRelativeUri("$channel/$bundle")
            sources += "asset" to Uri.parse("assets:///$channel/$bundle")
        }
        paramsBundle.surl.value?.let { sources += "surl" to Uri.parse(it) }
        // Each source becomes one processor, tried in list order. When one resolves, its metadata
        // goes to ResourceStreamLoader, which reads templateUri and templateLoadFrom as that
        // source left them.
        FallbackPipeline(sources.map { (from, source) ->
            object : IProcessor<ResourceMetaData> {
                override fun process(input: ResourceMetaData?, resolve: (ResourceMetaData) -> Unit, reject: (Throwable) -> Unit) {
                    // The fields are written before resolve, so they describe the source that
                    // succeeded by the time the stream is read.
                    loader.shouldLoadResourceByMetaStream(source, { streamUri, meta ->
                        templateLoadFrom = from
                        templateFilePath = streamUri?.path
                        // For surl the base stays the CDN URL rather than any cached stream path,
                        // so relative images resolve against the remote host. For other sources, a
                        // null stream URI falls back to the source URI.
                        templateUri = streamUri?.takeIf { from != "surl" } ?: source
                        resolve(meta)
                    }, reject)
                }
            }
        }).process(null, { ResourceStreamLoader(templateLoadFrom.orEmpty(), callback).invoke(templateUri!!, it) },
            TemplateLoadErrorHandler("$channel/$bundle", callback))
    }

    /**
     * The proxy captures templateUri when it is created, and RenderTemplateAction calls this only
     * after the template has loaded, so images resolve against that template. Behaviors are added
     * from every delegates provider that supplies a bundle.
     */
    override fun createLynxView(bundle: LynxKitParamsBundle, view: BDLynxView): LynxView? = view.lynxView.apply {
        addLynxViewClient(LynxClientProxy(providerFactory.provideInstance(LynxViewClient::class.java), templateUri))
        kitPackageRegistryBundle.delegatesProviders.filterIsInstance<ILynxKitDelegatesProvider>().forEach { p ->
            addBehaviors(p.createLynxBehaviorBundle(providerFactory)?.createBehaviors()?.filterIsInstance<Behavior>())
        }
    }

    /**
     * Fires the current reject, then clears it, so later calls and the resolve guard in loadUri do
     * nothing for this load.
     */
    override fun postReflow(e: Throwable) {
        loadReject?.invoke(e)
        loadReject = null
    }

    /**
     * Container events reach the page as global events carrying their params.
     */
    override fun onEvent(event: IEvent) {
        lynxContainer.lynxView.sendGlobalEvent(event.name.orEmpty(), event.params)
    }

    /**
     * Until ForegroundRunnable has run, only the state is kept: the runnable's replay of a reported
     * foreground sends the event.
     */
    override fun onEnterForeground() {
        if (foregroundReady) {
            lynxContainer.lynxView.sendGlobalEvent("viewAppeared", null)
        }
        isForeground = true
    }

    /**
     * Unlike onEnterForeground, viewDisappeared is sent at once, whether or not ForegroundRunnable
     * has run.
     */
    override fun onEnterBackground() {
        isForeground = false
        lynxContainer.lynxView.sendGlobalEvent("viewDisappeared", null)
    }

    /**
     * Clearing the reject stops postReflow from failing the load and keeps a later render from
     * resolving it.
     */
    override fun release() {
        loadReject = null
    }


    /**
     * Most callbacks fan out in the same order: the base client, then the monitor session, then
     * each delegate. templateUri is fixed when the proxy is constructed.
     */
    inner class LynxClientProxy(
        private val baseClient: LynxViewClient?,
        private val templateUri: Uri?
    ) : LynxViewClient() {

        /**
         * Set by onPageStart. Fatal errors are passed on as load failures only after a page has
         * started.
         */
        private var pageUri: Uri? = null

        override fun onPageStart(url: String?) {
            baseClient?.onPageStart(url)
            monitorSession?.reportStartLoad()
            delegates.forEach {
                it.onPageStart(this@BridgeHost, url)
            }
            pageUri = Uri.parse(url)
        }

        override fun onLoadSuccess() {
            baseClient?.onLoadSuccess()
            monitorSession?.reportPageFinish()
            delegates.forEach {
                it.onLoadSuccess(this@BridgeHost)
            }
            // Only in component mode do the view components hear of success, with the URI given to
            // loadUri.
            if (isComponentMode) {
                viewComponents.forEach {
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
            // In component mode a load failure also rejects the container's load through
            // postReflow.
            if (isComponentMode) {
                postReflow(IllegalStateException("Lynx#onLoadFailed $errorMsg"))
            }
            printLog("lynx client onLoadFailed on error:$errorMsg")
        }

        override fun onReceivedError(error: LynxError?) {
            // A null error is dropped before any forwarding.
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
                // Only fatal errors are passed on as a load failure carrying the error text; the
                // others are only reported.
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
            // An error is fatal when its code is one of three fixed codes; any other code is not.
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
            // Update metrics go only to the base client and the delegates; the monitor session
            // does not receive them here.
            baseClient?.onUpdatePerfReady(metric)
            delegates.forEach {
                it.onUpdatePerfReady(this@BridgeHost, metric.toJSONObject())
            }
        }

        override fun onRuntimeReady() {
            // The runnable is posted to the page view's queue, so it runs later. It marks
            // foreground handling as ready and replays a foreground report that came in earlier.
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
                // Set first, so the replayed onEnterForeground actually sends viewAppeared.
                foregroundReady = true
                if (isForeground == true) {
                    this@BridgeHost.onEnterForeground()
                }
            }
        }

        override fun shouldRedirectImageUrl(url: String?): String? {
            // Tried in order: the resource pipeline, then the base client for http(s), then the
            // URL unchanged for standard schemes, and last a path relative to the template's
            // folder, shaped by how the template was loaded.
            val resolvePath = resolveResourcePath(url)
            // resolveResourcePath returns its input when it maps nothing, so a different value
            // means the pipeline found the resource.
            if (!TextUtils.equals(resolvePath, url)) {
                return resolvePath
            }
            if (url.isNullOrEmpty()) {
                return super.shouldRedirectImageUrl(url)
            }
            val uri: Uri = Uri.parse(url)
            if (uri.scheme == "http" || uri.scheme == "https") {
                // A base-client redirect wins only when it is non-empty. Otherwise the scheme
                // check below keeps http(s) URLs as they are.
                val redirectUrl = baseClient?.shouldRedirectImageUrl(url)
                if (!redirectUrl.isNullOrEmpty()) return redirectUrl
            }
            // 对资源的处理
            val defaultSchemes = listOf("http", "https", "file", "content", "res", "data")

            return if (uri.scheme.orEmpty() in defaultSchemes) {
                url
            } else {
                // For bundle and relative schemes only the path part is used; any other scheme
                // keeps the whole URL as the relative part.
                var absolutePath = if (uri.scheme == "bundle" || uri.scheme == "relative") {
                    uri.path
                } else {
                    url
                }
                templateUri?.let { tUri ->
                    val templateFile = runCatching { File(tUri.path!!) }.getOrNull() ?: return@let
                    val resFile = runCatching {
                        // For example, template /data/pkg/main.js and path ../img/a.png give
                        // /data/img/a.png after canonicalisation.
                        File(templateFile.parentFile, absolutePath!!).canonicalPath
                    }.getOrNull() ?: return@let
                    // The scheme of the template's own URI picks the output form and the source
                    // name sent to childResourceCallback. An unknown scheme gives null.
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
                    // A null result leaves the block, so the default redirect below runs.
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
            // With no delegates the engine's own loader is used. Otherwise the delegates are tried
            // in list order, the first bitmap goes to the handler, and a failure reaches the
            // handler as an error.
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
                // A non-null bitmap resolves even if a throwable comes with it. A null bitmap
                // without a throwable becomes an error, so the pipeline can move on to the next
                // delegate.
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
                        reject(throwable ?: IllegalStateException("bitmap is null"))
                    }
                }
            }
        }
    }

    /**
     * A callable render step: it builds the engine view on the page container, sets the global
     * props with the schema props added, renders the bytes, then calls the listener, which gets
     * null if no engine view was made.
     */
    internal inner class RenderTemplateAction(
        private val bundle: LynxKitParamsBundle,
        private val schema: String,
        private val route: LynxRoute,
        private val listener: LynxViewCreationListener
    ) : ((LynxLoadResult) -> Unit) {

        override fun invoke(p1: LynxLoadResult) = renderTemplate(p1)

        private fun renderTemplate(it: LynxLoadResult) {
            // Each call adds another proxy client and another set of behaviors to the engine view.
            val view = createLynxView(bundle, it.view)
            (globalProps as? MutableMap<String, Any>)?.let { props ->
                view?.let { lv ->
                    addSchemaProps(props, Uri.parse(schema))
                    // The props map was built fresh on this read of globalProps, so the schema
                    // props added to it do not carry into later reads.
                    lv.setGlobalProps(props)
                }
            }
            // Renders with the page URI as the base URL. Without a view nothing renders, but the
            // listener still fires.
            view?.renderTemplateWithBaseUrl(it.template, route.param, schema)
            listener.onReady(view)
        }
    }

    /**
     * 通过资源加载管线将路径解析为 asset 或 file 链接
     *
     */
    private fun resolveResourcePath(path: String?): String? {
        // Null or empty paths are returned as given, without touching the pipeline.
        if (path.isNullOrEmpty()) return path
        var result: String? = path
        // A null pipeline or a null result leaves the path unchanged.
        loaderPipeline?.loadSync(
            path, providerFactory
        )?.let {
            val filePath = it.filePath
            // A hit without a file path also keeps the original path.
            if (filePath.isNullOrEmpty()) return path
            // Only ASSET and DISK results are rewritten; any other type returns the path
            // unchanged.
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

    /**
     * Unlike toAssetUrl, no authority is set on the built URL.
     */
    private fun toFileUrl(path: String): String {
        return Uri.Builder()
            .scheme("file")
            .path(path)
            .build().toString()
    }

    /**
     * A function object that reads a host's bridge registry, for callers that take a (BridgeHost)
     * -> IBridgeRegistry.
     */
    internal object BridgeRegistryGetter : (BridgeHost) -> IBridgeRegistry {
        override fun invoke(host: BridgeHost): IBridgeRegistry {
            return host.bridgeRegistry
        }
    }

    /**
     * Discards the metadata, for places that need a resolve callback but not its result.
     */
    internal object ResourceMetaIgnorer: (ResourceMetaData) -> Unit {
        override fun invoke(metaData: ResourceMetaData) {
            // ignore
        }
    }

    /**
     * Discards the error, for places that need a reject callback but do not act on failure.
     */
    internal object ThrowableIgnorer: (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            // ignore
        }
    }

    /**
     * Copies the whole stream into memory and passes the bytes to the callback. Any error becomes
     * onFailed with its message, including a meta that is not a stream or an exception thrown
     * inside onSuccess itself.
     */
    internal class ResourceStreamLoader(val source: String, val callback: AbsTemplateProvider.Callback?): (Uri, ResourceMetaData) -> Unit {

        override fun invoke(uri: Uri, resourceMetaData: ResourceMetaData) {
            try {
                resourceMetaData.asStreamMeta()!!.stream.use { inputStream ->
                    ByteArrayOutputStream().use { outputStream ->
                        inputStream.copyTo(outputStream)
                        callback?.onSuccess(outputStream.toByteArray())
                    }
                }
            } catch (e: Throwable) {
                callback?.onFailed("stream write error, ${e.message}")
            }
        }
    }

    /**
     * Ends the template load as failed with the error's message; source is stored but not used in
     * that message.
     */
    internal class TemplateLoadErrorHandler(val source: String, val callback: AbsTemplateProvider.Callback?): (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            callback?.onFailed("template load error, ${throwable.message}")
        }
    }
}
