/*
 * Connects Bullet's kit framework to the Lynx engine through the global BDLynxDepend object: it
 * gathers element behaviors, native-library loading, template loading, key logging and font
 * loading, then starts BDLynx. onInitialized must store the settings and context providers first,
 * because ensureKitInitialized and every later step read them and skip whatever they cannot
 * provide. Initialization runs at most once per process while it succeeds, guarded by a companion
 * flag shared by all instances, and it is retried on the next call after a failure. The
 * external-initializer path or the LynxDependConfigurer path is chosen by whether the global
 * settings provider supplies a Lynx initializer. Processing accepts only "lynxview" URIs, and each
 * accepted session gets a BridgeHost.
 */
package com.bytedance.ies.bullet.kit.lynx

import android.app.Application
import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.bytedance.ies.bullet.core.Experiments
import com.bytedance.ies.bullet.core.IBulletCore
import com.bytedance.ies.bullet.core.IKitPackageRegistryBundle
import com.bytedance.ies.bullet.core.debug.DebugConfiguration
import com.bytedance.ies.bullet.core.distribution.IResourceLoader
import com.bytedance.ies.bullet.core.distribution.IResourceLoaderPipeline
import com.bytedance.ies.bullet.core.kit.IBulletInnerLogger
import com.bytedance.ies.bullet.core.kit.IKitGlobalSettingsProviderFactory
import com.bytedance.ies.bullet.core.kit.IKitPackageProviderFactory
import com.bytedance.ies.bullet.core.kit.KitNotMatchException
import com.bytedance.ies.bullet.core.kit.KitProcessUnit
import com.bytedance.ies.bullet.core.kit.LogLevel
import com.bytedance.ies.bullet.core.kit.SessionInfo
import com.bytedance.ies.bullet.core.loader.IBulletNativeLibraryLoader
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.core.model.pipeline.IProcessor
import com.bytedance.ies.bullet.core.monitor.ISettings
import com.bytedance.ies.bullet.kit.lynx.api.AbsTemplateProviderWrapper
import com.bytedance.ies.bullet.kit.lynx.api.BackgroundImageLoaderWrapper
import com.bytedance.ies.bullet.kit.lynx.api.DynamicHandlerWrapper
import com.bytedance.ies.bullet.kit.lynx.api.LynxKitParamsBundle
import com.bytedance.ies.bullet.kit.lynx.api.NativeLibraryLoaderWrapper
import com.bytedance.ies.bullet.kit.lynx.cache.ScriptCacheHolder
import com.bytedance.ies.bullet.kit.lynx.export.ILynxGlobalSettingsBundle
import com.bytedance.ies.bullet.kit.lynx.export.ILynxRegistryPackageBundle
import com.bytedance.ies.bullet.kit.lynx.monitor.LynxKeyLogDelegate
import com.bytedance.ies.bullet.kit.lynx.platform.ILynxBehaviorBundle
import com.bytedance.sdk.bdlynx.BDLynx
import com.bytedance.sdk.bdlynx.core.BDLynxDepend
import com.bytedance.sdk.bdlynx.core.BDLynxEnvInitializer
import com.bytedance.sdk.bdlynx.core.LynxNeeds
import com.bytedance.sdk.bdlynx.warmer.LynxClassWarmerRegistry
import com.facebook.drawee.backends.pipeline.Fresco
import com.zenlafen.component.svg.SvgLoader
import com.zenlafen.jsbridge.LynxModule
import com.zenlafen.tasm.IDynamicHandler
import com.zenlafen.tasm.INativeLibraryLoader
import com.zenlafen.tasm.LynxEnv
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.BehaviorBundle
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.shadow.text.TypefaceCache
import com.zenlafen.tasm.behavior.ui.background.BackgroundImageLoader
import com.zenlafen.tasm.common.LepusBuffer
import com.zenlafen.tasm.fontface.FontFace
import com.zenlafen.tasm.loader.LynxFontFaceLoader
import com.zenlafen.tasm.provider.AbsTemplateProvider
import com.zenlafen.tasm.utils.TypefaceUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class LynxKitApi : ILynxKitApi<BridgeHost> {
    /**
     * Assigned only in setFontLoader, so reading it before the first successful setup throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fontFaceLoader: LynxFontFaceLoader.Loader
    /**
     * Null until onInitialized. While it is null, every provider lookup in this class is skipped,
     * so no Application, debug config, loaders or resource loaders are supplied.
     */
    private var contextProviderFactory: ContextProviderFactory? = null
    private var globalSettingsProvider: ILynxKitGlobalSettingsProvider? = null
    /**
     * Records the exception from a failed doInitialize so that callers can read it through
     * lynxInitError.
     */
    private var initException: Throwable? = null
    override val instanceType = BridgeHost::class.java

    /**
     * Read live from the Lynx environment singleton on every access.
     */
    override val kitSDKVersion: String
        get() = LynxEnv.inst().lynxVersion

    /**
     * Set to true after each initialization attempt, whether or not it succeeded.
     */
    @Volatile
    private var hasInitialized = false

    /**
     * Looked up through the provider factory on each access, so it is null before onInitialized.
     */
    val logger: IBulletInnerLogger?
        get() = contextProviderFactory?.provideInstance(IBulletInnerLogger::class.java)

    /**
     * Fills the BDLynxDepend globals in order and then calls BDLynx.init on one of two paths. Any
     * exception escapes to ensureKitInitialized, which records it.
     */
    private fun doInitialize() {

        BDLynxDepend.apply {
            contextProviderFactory?.let {
                // Sets the Application that both init paths later dereference with !!, so a
                // missing Application makes initialization fail there with a NullPointerException.
                context = it.provideInstance(Application::class.java)
            }

            // One debug flag drives both BDLynx and LepusBuffer. With no DebugConfiguration
            // available, neither value is touched here.
            contextProviderFactory?.provideInstance(DebugConfiguration::class.java)?.let {
                debuggable = it.debuggable
                LepusBuffer.setDebug(it.debuggable)
            }

            lynxNeeds = object : LynxNeeds {
                override val behaviors: MutableList<Behavior>
                    get() {
                    // The list is rebuilt on every read of behaviors, in a fixed order: built-in
                    // image behaviors, then the fixed custom set, then any behaviors from the
                    // global settings bundle.
                    val mutableListOf = mutableListOf<Behavior>()
                    mutableListOf.addAll(getImageBehaviors())
                    mutableListOf.addAll(getCustomBehaviors())
                    contextProviderFactory?.let {

                        // Extra behaviors are appended only when both the provider factory and the
                        // global settings provider exist and the bundle returns a non-null list.
                        globalSettingsProvider?.createLynxBehaviorBundle(it)?.createBehaviors()
                            ?.let { list -> mutableListOf.addAll(list as List<Behavior>) }
                    }
                    return mutableListOf
                }

                private fun getImageBehaviors(): MutableList<Behavior> {
                    // The "image" behavior is created with isLazy = true. The filter and inline
                    // image entries use the default constructor.
                    return mutableListOf(
                        LynxImageBehavior("image", true),
                        LynxFilterImageBehavior("filter-image"),
                        LynxInlineImageShadowBehavior("inline-image"),
                    )
                }

                private fun getCustomBehaviors(): MutableList<Behavior> {
                    // Each entry pairs a tag name with a behavior class. Some classes appear under
                    // two names, for example the swiper and the swiper item, both with and without
                    // the "x-" prefix.
                    return mutableListOf(
                        LynxScrollBehavior("x-scroll-view"),
                        LynxLottieBehavior("x-lottie"),
                        LynxImpressionBehavior("x-impression-view"),
                        LynxBounceBehavior("x-bounce-view"),
                        LynxOverlayBehavior("x-overlay"),
                        LynxOverlayTagBehavior("overlay"),
                        LynxTextBehavior("x-text"),
                        LynxInlineTextBehavior("x-inline-text"),
                        LynxInlineImageBehavior("x-inline-image"),
                        LynxInlineTruncationBehavior("x-inline-truncation"),
                        LynxInputBehavior("x-input"),
                        LynxSwiperBehavior("x-swiper"),
                        LynxSwiperTagBehavior("swiper"),
                        LynxSwiperItemBehavior("x-swiper-item"),
                        LynxSwiperItemTagBehavior("swiper-item"),
                        LynxInputTagBehavior("input"),
                        LynxXInputBehavior("x-input"),
                        LynxNestedScrollBehavior("x-nested-scroll-view"),
                        LynxXTextAreaBehavior("x-textarea"),
                        LynxTextAreaBehavior("textarea"),
                        LynxBlockTouchBehavior("x-block-touch"),
                        LynxBlockTouchTagBehavior("block-touch"),
                        LynxSvgBehavior("x-svg"),
                        SvgLoader.svgBehavior(),
                        LynxRefreshViewBehavior("x-refresh-view"),
                        LynxRefreshHeaderBehavior("x-refresh-header"),
                        LynxRefreshFooterBehavior("x-refresh-footer")
                    )
                }

                override fun libraryLoader(
                    context: Context,
                    libraryName: String
                ) {
                    // Uses Bullet's native-library loader when the provider factory supplies one.
                    // Otherwise it falls back to the default loader from LynxNeeds.
                    contextProviderFactory?.provideInstance(IBulletNativeLibraryLoader::class.java)
                        ?.loadLibrary(libraryName) ?: super.libraryLoader(context, libraryName)
                }

                override fun templateProvider(): AbsTemplateProvider {
                    return object : AbsTemplateProvider() {
                        override fun loadTemplate(
                            url: String,
                            callback: AbsTemplateProvider.Callback?
                        ) {
                            // Exactly one callback method is reached on each branch: onSuccess
                            // with the full template bytes, or onFailed carrying a message that
                            // names the stage that failed.
                            contextProviderFactory?.provideInstance(IResourceLoader::class.java)
                                ?.let { resourceLoader ->
                                    resourceLoader.shouldLoadResourceByMetaStream(Uri.parse(url),
                                        successCallback = { _, meta ->
                                            try {
                                                // The whole stream is buffered into memory before
                                                // the callback runs. A null stream meta throws
                                                // inside the try and ends up reported as a stream
                                                // write error.
                                                meta.asStreamMeta()!!.stream.use { input ->
                                                    ByteArrayOutputStream().use { outputStream ->
                                                        input.copyTo(outputStream)
                                                        callback?.onSuccess(outputStream.toByteArray())
                                                    }
                                                }
                                            } catch (t: Throwable) {
                                                // Also catches exceptions thrown by
                                                // callback.onSuccess itself, which are then reported
                                                // through onFailed.
                                                callback?.onFailed("stream write error, ${t.message}")
                                            }
                                        },
                                        failedCallback = {
                                            callback?.onFailed("template load error, ${it.message}")
                                        }
                                    )
                                } ?: kotlin.run { callback?.onFailed("ResourceLoader Not Found!") }
                        }
                    }
                }
            }

            // Supplies an empty list of class warmers to BDLynx.
            bdlLynxModuleListBuilder = LynxEmptyWarmersSupplier

            keyLogDelegate = LynxKeyLogDelegate().apply {
                // The ISettings instance may be null when the provider factory is missing or does
                // not supply it.
                setSettings(
                    contextProviderFactory?.provideInstance(
                        ISettings::class.java
                    )
                )
            }

            Log.d("LynxKitApi", "bdlynx context is $context")

            // The external path needs both the provider factory and an initializer from the global
            // settings provider. If either is missing, control falls through to the
            // LynxDependConfigurer path below.
            contextProviderFactory?.let { providerFactory ->
                globalSettingsProvider?.createLynxInitializer(providerFactory)?.let { lynxInitializer ->
                    BDLynx.init(context!!) {
                        initializer = object : BDLynxEnvInitializer {
                            override fun initialize(
                                application: Application?,
                                libraryLoader: INativeLibraryLoader?,
                                behaviorBundle: BehaviorBundle?,
                                templateProvider: AbsTemplateProvider?,
                                dynamicHandler: IDynamicHandler?,
                                modules: Map<String, Class<out LynxModule>>?,
                                backgroundImageLoader: BackgroundImageLoader?,
                                isDebug: Boolean
                            ) {
                                Log.d("LynxKitApi", "using external initializer")
                                // Each wrapper returns exactly the value it captured, so a null
                                // argument from BDLynx reaches the external initializer as a null
                                // from get(). A null behaviorBundle yields null from
                                // createBehaviors.
                                lynxInitializer.initialize(
                                    application,
                                    object : NativeLibraryLoaderWrapper {
                                        override fun get(): INativeLibraryLoader? {
                                            return libraryLoader
                                        }
                                    },
                                    object : ILynxBehaviorBundle {
                                        override fun createBehaviors(): List<*>? {
                                            return behaviorBundle?.create()
                                        }
                                    },
                                    object : AbsTemplateProviderWrapper {
                                        override fun get(): AbsTemplateProvider? {
                                            return templateProvider
                                        }
                                    },
                                    object : DynamicHandlerWrapper {
                                        override fun get(): IDynamicHandler? {
                                            return dynamicHandler
                                        }
                                    },
                                    modules,
                                    object : BackgroundImageLoaderWrapper {
                                        override fun get(): BackgroundImageLoader? {
                                            return backgroundImageLoader
                                        }
                                    },
                                    isDebug
                                )
                            }
                        }
                    }
                    // Initializes Fresco with the provider's Application only if nothing has
                    // initialized it yet. A repeated Fresco.initialize is avoided this way.
                    if (!Fresco.hasBeenInitialized()) {
                        contextProviderFactory?.let { factory ->
                            Fresco.initialize(factory.provideInstance(Application::class.java))
                        }
                    }
                    // Second BDLynx.init call, with a configurer that changes nothing in the
                    // depend object.
                    BDLynx.init(
                        context!!,
                        LynxNoOpDependConfigurer
                    )
                    // Class warmers are registered only when the enableClassWarmer experiment is
                    // on. Any failure while creating or registering them is swallowed, so it never
                    // fails initialization.
                    contextProviderFactory?.provideInstance(Experiments::class.java)
                        ?.let { experiments ->
                            if (experiments.enableClassWarmer) {
                                runCatching {
                                    globalSettingsProvider?.createLynxClassWarmers()?.let {
                                        LynxClassWarmerRegistry.register(it)
                                    }
                                }.onFailure {
                                    // ignore
                                }
                            }
                        }
                    setFontLoader()
                    // Returns early so that the default LynxDependConfigurer path below does not
                    // also run.
                    return
                }
            }
            // Default path: LynxDependConfigurer installs its own initializer, and fonts are set
            // up just as on the external path.
            BDLynx.init(context!!, LynxDependConfigurer)
            setFontLoader()
        }
    }

    /**
     * Installs a Lynx font-face loader and a lazy TypefaceCache provider. Both paths of
     * doInitialize call it after BDLynx.init.
     */
    fun setFontLoader() {
        fontFaceLoader = object : LynxFontFaceLoader.Loader() {
            // Triggers an async load that fills mFontCache, then returns whatever the cache holds
            // for src. If that load has not finished yet, the result comes from decoding src as a
            // data URI instead, which yields null for ordinary URLs.
            override fun onLoadFontFace(
                context: LynxContext?,
                type: FontFace.TYPE?,
                src: String?
            ): Typeface? {
                // Null or empty sources never reach the resource pipeline and produce no typeface.
                if (src == null || src.isEmpty()) {
                    return null
                }

                contextProviderFactory?.provideInstance(IResourceLoaderPipeline::class.java)
                    ?.loadAsync(src, contextProviderFactory, true,
                        successCallback = {
                            val filePath = it.filePath
                            if (filePath != null && filePath.isNotEmpty()) {
                                try {
                                    val createFromFile: Typeface? =
                                        Typeface.createFromFile(File(filePath))
                                    // Only a non-null typeface is cached, keyed by the original
                                    // src string, so later requests for the same src hit the
                                    // cache.
                                    if (createFromFile != null) {
                                        mFontCache.put(src, createFromFile)
                                        printLog("cache font for $src")
                                    }
                                } catch (e: Exception) {
                                    // A failure to create the typeface from the file is logged and
                                    // leaves the cache unchanged.
                                    printReject(e)
                                }
                            }
                        },
                        failCallback = { e, _ ->
                            printReject(e, "font $src not found")
                        })
                return mFontCache.get(src) ?: decodeTypeface(context, type, src)
            }

            // decodes a "data:...base64,..." font source
            private fun decodeTypeface(
                context: LynxContext?,
                type: FontFace.TYPE?,
                s: String
            ): Typeface? {
                var typeface: Typeface? = null
                // Sources marked LOCAL are never decoded and yield null.
                if (!TextUtils.isEmpty(s) && type != FontFace.TYPE.LOCAL) {
                    val mime = "base64,"
                    // Finds "base64," anywhere in the string, while the "data:" check below
                    // requires that prefix at index 0. Both conditions must hold, otherwise the
                    // result is null.
                    var start = s.indexOf(mime)
                    val prefix = "data:"
                    if (s.startsWith(prefix) && start != -1) {
                        // For "data:font/ttf;base64,<payload>", "base64," starts at index 14, so
                        // the substring begins at 14 + 7 = 21, which is exactly the payload.
                        val base64 = s.substring(start + mime.length)
                        try {
                            // Base64.decode throws IllegalArgumentException on malformed input.
                            // The catch reports it and the method returns null.
                            val bytes = Base64.decode(base64, Base64.DEFAULT)
                            typeface = TypefaceUtils.createFromBytes(context, bytes)
                        } catch (e: Exception) {
                            reportException(context, e.message)
                        }
                    }
                }
                return typeface
            }
        }

        // Registers the loader globally with Lynx, so a later call to setFontLoader replaces it.
        LynxFontFaceLoader.setLoader(fontFaceLoader)
        // Family lookups that TypefaceCache cannot satisfy are routed to loadFontBySchema, which
        // receives the family name and style.
        TypefaceCache.addLazyProvider { fontFamilyName, style ->
            loadFontBySchema(
                fontFamilyName,
                style
            )
        }
    }

    /**
     * Resolves a font from the app's assets under "font/". The result is null when there is no
     * provider factory, the core returns no BridgeHost for this class, there is no Application, or
     * the asset lookup fails.
     */
    fun loadFontBySchema(fontFamilyName: String?, style: Int): Typeface? {
        var tf: Typeface? = null
        // read preload fonts from the Lynx params bundle
        contextProviderFactory?.provideInstance(IBulletCore::class.java)
            ?.getByApiClass(this::class.java)
            ?.let { it as? BridgeHost }
            ?.paramsBundle
            ?.let {
                // A preloadFonts value overrides the requested family. For example, with preload
                // "Brand" and request "Serif" the asset lookup uses "Brand", while with no preload
                // value it uses "Serif". When both are null, the chain stops and null is returned.
                it.preloadFonts.value ?: fontFamilyName
            }
            ?.let { bundleFontName ->
                // load font from assets
                contextProviderFactory?.provideInstance(
                    Application::class.java
                )?.let {
                    printLog("load font $bundleFontName from assets")
                    tf = TypefaceCache.getTypefaceFromAssets(
                        it.assets,
                        bundleFontName,
                        style,
                        "font/"
                    )
                    if (tf == null) {
                        printLog(
                            "load font $bundleFontName failed!!",
                            LogLevel.E
                        )
                    }
                }
            }
        return tf
    }

    /**
     * Runs once per process while initialization succeeds. After a failure the flag stays false,
     * so the next call runs the whole sequence again.
     */
    override fun ensureKitInitialized() {
        if (!sHasLynxEnvInitialized) {
            printLog("start to init lynx lib")
            // The script cache is sized only once, even when initialization is retried.
            if (!ScriptCacheHolder.instance.initialized) {
                val settings =
                    contextProviderFactory?.let { globalSettingsProvider?.createLynxGlobalSettings(it) }
                        ?: LynxGlobalSettings()
                ScriptCacheHolder.instance.init(settings.maxScriptCacheSizeInBytes)
            }
            try {
                doInitialize()
                sHasLynxEnvInitialized = true
            } catch (t: Exception) {
                printReject(t, "init lynx failed")
                // Any Exception from doInitialize, including a NullPointerException when no
                // Application is set, lands here and is exposed through lynxInitError.
                sHasLynxEnvInitialized = false
                initException = t
            }
            hasInitialized = true
        }
    }

    /**
     * Keyed by the raw font src string, and filled only by the async load in the font-face loader.
     */
    private var mFontCache = ConcurrentHashMap<String, Typeface?>()

    /**
     * Reflects the process-wide flag, so it is true as soon as any instance has initialized
     * successfully.
     */
    override val hasLynxInited: Boolean
        get() = sHasLynxEnvInitialized

    override val lynxInitError: Throwable?
        get() = initException

    /**
     * Only stores the two providers. It must run before ensureKitInitialized, or initialization
     * proceeds without them.
     */
    override fun onInitialized(
        globalSettingsProvider: ILynxKitGlobalSettingsProvider?,
        contextProviderFactory: ContextProviderFactory
    ) {

        this.globalSettingsProvider = globalSettingsProvider
        this.contextProviderFactory = contextProviderFactory
    }

    override fun provideProcessor(): IProcessor<KitProcessUnit> {
        return object : IProcessor<KitProcessUnit> {
            override fun process(
                input: KitProcessUnit,
                resolve: (KitProcessUnit) -> Unit,
                reject: (Throwable) -> Unit
            ) {
                if (input.uri.scheme == SCHEME_LYNX) {
                    resolve(input)
                } else {
                    reject(KitNotMatchException(this@LynxKitApi, input.uri))
                }
            }
        }
    }

    /**
     * Makes sure the kit is initialized before building the host, but still returns a BridgeHost
     * even if initialization failed.
     */
    override fun provideInstanceApi(
        sessionInfo: SessionInfo,
        packageNames: List<String>,
        kitPackageRegistryBundle: IKitPackageRegistryBundle,
        providerFactory: ContextProviderFactory
    ): BridgeHost {
        ensureKitInitialized()
        return BridgeHost(
            this,
            sessionInfo,
            packageNames,
            kitPackageRegistryBundle,
            providerFactory
        )
    }

    /**
     * Mounting needs no extra work for this kit.
     */
    override fun onApiMounted(kitInstanceApi: BridgeHost) {
    }

    override fun convertToPackageProviderFactory(delegate: Any): IKitPackageProviderFactory<ILynxKitSettingsProvider, ILynxKitDelegatesProvider>? {
        // Returns null for delegates of any other type. Otherwise both providers are created by
        // the delegate on each call.
        return if (delegate is ILynxRegistryPackageBundle) {
            object :
                IKitPackageProviderFactory<ILynxKitSettingsProvider, ILynxKitDelegatesProvider> {

                override fun createSettingsProvider(providerFactory: ContextProviderFactory): ILynxKitSettingsProvider {
                    return delegate.createLynxSettingsProvider(providerFactory)
                }

                override fun createDelegatesProvider(providerFactory: ContextProviderFactory): ILynxKitDelegatesProvider {
                    return delegate.createLynxDelegatesProvider(providerFactory)
                }
            }
        } else null
    }

    override fun convertToGlobalSettingsProvider(delegate: Any): IKitGlobalSettingsProviderFactory<ILynxKitGlobalSettingsProvider>? {
        // Returns null unless the delegate is an ILynxGlobalSettingsBundle.
        return if (delegate is ILynxGlobalSettingsBundle) {
            object : IKitGlobalSettingsProviderFactory<ILynxKitGlobalSettingsProvider> {
                override fun createGlobalSettingsProvider(providerFactory: ContextProviderFactory): ILynxKitGlobalSettingsProvider {
                    return delegate.createLynxGlobalSettingsProvider(providerFactory)
                }
            }
        } else null
    }

    companion object {
        /**
         * Shared by all LynxKitApi instances, which makes initialization process-wide rather than
         * per instance.
         */
        @Volatile
        private var sHasLynxEnvInitialized = false

        private const val SCHEME_LYNX = "lynxview"
    }
}
