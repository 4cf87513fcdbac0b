// Stand-in for the container framework's core builder and core: holds the host's registrations
// in a provider factory, loads the enabled kits, finds the kit that accepts a URI and makes kit
// instances for containers.
package com.bytedance.ies.bullet.base

import android.app.Application
import android.content.Context
import android.net.Uri
import com.bytedance.ies.bullet.core.Experiments
import com.bytedance.ies.bullet.core.IBulletCore
import com.bytedance.ies.bullet.core.IKitPackageRegistryBundle
import com.bytedance.ies.bullet.core.IPackageBundle
import com.bytedance.ies.bullet.core.common.AppInfo
import com.bytedance.ies.bullet.core.debug.DebugConfiguration
import com.bytedance.ies.bullet.core.distribution.IResourceLoader
import com.bytedance.ies.bullet.core.distribution.IResourceLoaderPipeline
import com.bytedance.ies.bullet.core.kit.BulletKitType
import com.bytedance.ies.bullet.core.kit.IBulletInnerLogger
import com.bytedance.ies.bullet.core.kit.IKitApi
import com.bytedance.ies.bullet.core.kit.IKitDelegatesProvider
import com.bytedance.ies.bullet.core.kit.IKitDynamicFeature
import com.bytedance.ies.bullet.core.kit.IKitInstanceApi
import com.bytedance.ies.bullet.core.kit.IKitInstanceApiLifecycleDelegate
import com.bytedance.ies.bullet.core.kit.KitProcessUnit
import com.bytedance.ies.bullet.core.kit.SessionInfo
import com.bytedance.ies.bullet.core.loader.IBulletNativeLibraryLoader
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.core.monitor.IReporter
import com.bytedance.ies.bullet.core.monitor.ISettings
import com.bytedance.ies.bullet.ui.common.container.BulletActivityWrapper
import com.bytedance.ies.bullet.ui.common.kit.KitContainerApi
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

interface IBulletBase {
    fun provideBulletCore(): IBulletCore
}

@Suppress("UNCHECKED_CAST")
class BulletBase private constructor(
    private val kitClasses: Map<Class<*>, Boolean>,
    private val dynamicFeature: IKitDynamicFeature?,
    private val globalBundles: List<Any>,
    private val packageBundles: List<Any>,
    /** The host's registrations, inherited by every container's factory. */
    val providerFactory: ContextProviderFactory
) : IBulletBase, IBulletCore, IBulletCore.IBulletCoreProvider {

    private val sessions = ConcurrentHashMap<String, IKitInstanceApi>()
    private val latestByApi = ConcurrentHashMap<Class<*>, IKitInstanceApi>()

    /**
     * The enabled kits in enable order, loaded on first use: the implementation class named by
     * the kit type is instantiated (a missing one leaves the kit out), a dynamic kit is installed
     * first if not yet installed, and onInitialized gets the global settings provider made from
     * the first registered global bundle the kit accepts.
     */
    private val kitApis: Map<BulletKitType, IKitApi<IKitInstanceApi, Any>> by lazy {
        kitClasses.entries.mapNotNull { (clazz, dynamic) ->
            val type = BulletKitType.values().firstOrNull { it.apiClassName == clazz.name } ?: return@mapNotNull null
            if (dynamic) dynamicFeature?.let { if (!it.checkInstalled(type)) it.install() }
            val api = runCatching {
                Class.forName(type.implClassName).getDeclaredConstructor().newInstance() as IKitApi<IKitInstanceApi, Any>
            }.getOrNull() ?: return@mapNotNull null
            val global = globalBundles.firstNotNullOfOrNull { api.convertToGlobalSettingsProvider(it) }
            api.onInitialized(global?.createGlobalSettingsProvider(providerFactory), providerFactory)
            type to api
        }.toMap()
    }

    override fun provideBulletCore(): IBulletCore = this

    override fun findKitApi(type: BulletKitType): IKitApi<*, *>? = kitApis[type]

    override fun getByApiClass(clazz: Class<*>): Any? = latestByApi[clazz]

    override fun getBySessionId(id: String): IKitInstanceApi? = sessions[id]

    /** The first enabled kit whose processor accepts the URI. */
    internal fun findKit(uri: Uri): IKitApi<IKitInstanceApi, Any>? = kitApis.values.firstOrNull { api ->
        var accepted = false
        api.provideProcessor().process(KitProcessUnit(uri), { accepted = true }, {})
        accepted
    }

    /**
     * Makes a kit instance with a new session id. The kit gets the settings and delegates
     * providers and the bridges of every registered package bundle it accepts; the returned
     * lifecycle delegates come from those delegates providers.
     */
    internal fun createInstance(
        api: IKitApi<IKitInstanceApi, Any>,
        factory: ContextProviderFactory,
        activityWrapper: BulletActivityWrapper?
    ): Pair<IKitInstanceApi, List<IKitInstanceApiLifecycleDelegate>> {
        val packages = packageBundles.mapNotNull { bundle -> api.convertToPackageProviderFactory(bundle)?.let { bundle to it } }
        val registry = object : IKitPackageRegistryBundle {
            override val settingsProviders = packages.map { (_, p) -> p.createSettingsProvider(factory) }
            override val delegatesProviders = packages.map { (_, p) -> p.createDelegatesProvider(factory) }
            override val bridges = packages.mapNotNull { it.first as? IPackageBundle }.flatMap { it.createBridges(factory) }
        }
        val session = SessionInfo(UUID.randomUUID().toString())
        val instance = api.provideInstanceApi(session, listOf("default"), registry, factory)
        factory.registerHolder(IKitInstanceApi::class.java, instance)
        sessions[session.id] = KitContainerApi(instance, activityWrapper)
        latestByApi[api.javaClass] = instance
        api.onApiMounted(instance)
        val lifecycles = registry.delegatesProviders.filterIsInstance<IKitDelegatesProvider>()
            .mapNotNull { it.createInstanceLifecycleDelegate(factory) }
        return instance to lifecycles
    }

    internal fun removeSession(instance: IKitInstanceApi) {
        instance.sessionInfo?.let { sessions.remove(it.id) }
    }

    class Builder {
        private val kitClasses = LinkedHashMap<Class<*>, Boolean>()
        private var dynamicFeature: IKitDynamicFeature? = null
        private val globalBundles = mutableListOf<Any>()
        private val packageBundles = mutableListOf<Any>()
        private val factory = ContextProviderFactory()
        private var debuggable = false
        private var showDebugTagView = false
        private var debugTagPrefix = ""

        fun enableKitApi(clazz: Class<*>, dynamic: Boolean = false) = apply { kitClasses[clazz] = dynamic }

        fun setKitDynamicFeature(feature: IKitDynamicFeature) = apply { dynamicFeature = feature }

        fun setAppInfo(appInfo: AppInfo) = apply { factory.registerHolder(AppInfo::class.java, appInfo) }

        fun setApplication(application: Application?) = apply {
            factory.registerHolder(Application::class.java, application)
            factory.registerHolder(Context::class.java, application)
        }

        fun setNativeLibraryLoader(loader: IBulletNativeLibraryLoader) =
            apply { factory.registerHolder(IBulletNativeLibraryLoader::class.java, loader) }

        fun setExperiments(experiments: Experiments) = apply { factory.registerHolder(Experiments::class.java, experiments) }

        fun setDebuggable(debuggable: Boolean) = apply { this.debuggable = debuggable }

        fun setShowDebugTagView(show: Boolean) = apply { showDebugTagView = show }

        fun setDebugTagPrefix(prefix: String) = apply { debugTagPrefix = prefix }

        fun registerGlobalSettingsBundle(bundle: Any) = apply { globalBundles += bundle }

        fun registerDefaultPackageBundle(bundle: Any) = apply { packageBundles += bundle }

        fun setResourceLoader(loader: IResourceLoader) = apply { factory.registerHolder(IResourceLoader::class.java, loader) }

        fun setResourceLoaderPipeline(pipeline: IResourceLoaderPipeline) =
            apply { factory.registerHolder(IResourceLoaderPipeline::class.java, pipeline) }

        fun setReporter(reporter: IReporter) = apply { factory.registerHolder(IReporter::class.java, reporter) }

        fun setSettings(settings: ISettings) = apply { factory.registerHolder(ISettings::class.java, settings) }

        fun setInnerLogger(logger: IBulletInnerLogger) = apply { factory.registerHolder(IBulletInnerLogger::class.java, logger) }

        fun build(): IBulletBase {
            factory.registerHolder(DebugConfiguration::class.java, DebugConfiguration(debuggable, showDebugTagView, debugTagPrefix))
            return BulletBase(kitClasses, dynamicFeature, globalBundles, packageBundles, factory).also {
                factory.registerHolder(IBulletCore::class.java, it)
            }
        }
    }
}
