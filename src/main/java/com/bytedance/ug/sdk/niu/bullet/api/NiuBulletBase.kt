/*
 * Builds one shared Bullet core, configured from the host dependencies in NiuBulletEnv and from
 * experiment flags in the Niu settings. The lazy coreProvider initializer enables the Lynx and web
 * kit APIs and sets the app info, application and native library loader. It also registers the Niu
 * settings, resource, reporting and logging components, then builds the core. If the debug
 * dependency reports the X debugger as on, the built core is passed by reflection to a debugging
 * holder class. getExperiment supplies the flags, and the two convert extensions adapt Niu adapter
 * interfaces to Bullet ones by delegating each call.
 */
package com.bytedance.ug.sdk.niu.bullet.api

import com.bytedance.ies.bullet.base.BulletBase
import com.bytedance.ies.bullet.base.IBulletBase
import com.bytedance.ies.bullet.core.Experiments
import com.bytedance.ies.bullet.core.IBulletCore
import com.bytedance.ies.bullet.core.common.AppInfo
import com.bytedance.ies.bullet.core.kit.BulletKitType
import com.bytedance.ies.bullet.core.kit.IKitDynamicFeature
import com.bytedance.ies.bullet.core.loader.IBulletNativeLibraryLoader
import com.bytedance.ies.bullet.kit.lynx.ILynxKitApi
import com.bytedance.ies.bullet.kit.web.IWebKitApi
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.bullet.api.initialize.NiuBulletInnerLogger
import com.bytedance.ug.sdk.niu.bullet.api.initialize.NiuGlobalSettingsBundle
import com.bytedance.ug.sdk.niu.bullet.api.initialize.NiuMonitorSettings
import com.bytedance.ug.sdk.niu.bullet.api.initialize.NiuPackageBundle
import com.bytedance.ug.sdk.niu.bullet.api.initialize.NiuReporter
import com.bytedance.ug.sdk.niu.bullet.api.initialize.NiuResourceLoader
import com.bytedance.ug.sdk.niu.bullet.api.initialize.NiuResourceLoaderPipeline
import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuBulletSettingsParser
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger
import java.lang.reflect.InvocationTargetException

object NiuBulletBase {

    const val TAG = "NiuBullet"

    /**
     * Each flag starts at a fixed default, and a missing or null key keeps that default through
     * the elvis fallback. Any Throwable is swallowed, so if a lookup throws partway, the flags
     * already read keep their settings values and the rest keep their defaults.
     */
    private fun getExperiment(): Experiments {
        var useSourceUrlLast: Boolean = true
        var convertToMapWhenUsingParamsBundle: Boolean = true
        var lazyLoadParams: Boolean = false
        var lazyBridgeInit: Boolean = false
        var reflowWhenLynxLoadFail: Boolean = true
        var preCreateWebViewWhenInit = false
        // No settings key updates this flag or shouldLoadBDLynxCoreJs, so both always reach
        // Experiments as false.
        var enableLynxScriptCacheByDefault: Boolean = false
        var shouldLoadBDLynxCoreJs: Boolean = false
        try {
            NiuBulletSettingsParser.getBulletExperiments()?.also {
                useSourceUrlLast =
                    it["use_source_url_last"]?.asBoolean ?: true
                convertToMapWhenUsingParamsBundle =
                    it["convert_to_map_when_using_params_bundle"]?.asBoolean ?: true
                lazyLoadParams =
                    it["lazy_load_params"]?.asBoolean ?: false
                lazyBridgeInit =
                    it["lazy_bridge_init"]?.asBoolean ?: false
                reflowWhenLynxLoadFail =
                    it["reflow_when_lynx_load_fail"]?.asBoolean ?: true
                preCreateWebViewWhenInit =
                    it["precreate_webview_when_init"]?.asBoolean ?: false
            }
        } catch (t: Throwable) {
        }

        // The last three flags are not constructor parameters, so they are assigned as properties
        // on the new instance.
        return Experiments(
            useSourceUrlLast = useSourceUrlLast,
            convertToMapWhenUsingParamsBundle = convertToMapWhenUsingParamsBundle,
            lazyLoadParams = lazyLoadParams,
            lazyBridgeInit = lazyBridgeInit,
            reflowWhenLynxLoadFail = reflowWhenLynxLoadFail
        ).also {
            it.preCreateWebViewWhenInit = preCreateWebViewWhenInit
            it.enableLynxScriptCacheByDefault = enableLynxScriptCacheByDefault
            it.shouldLoadBDLynxCoreJs = shouldLoadBDLynxCoreJs
        }
    }

    /**
     * SYNCHRONIZED means the first access from any thread runs the builder exactly once, and later
     * reads get the same instance. NiuBulletEnv must be filled in before that first access,
     * because every dependency and flag is read only then. If the initializer throws, no value is
     * stored, and the next access runs it again.
     */
    val coreProvider: IBulletBase by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        BulletBase.Builder()
            .apply {
                var isLynxDynamic = false
                // isLynxDynamic becomes true only when a dynamic feature is provided and its
                // enableDynamicFeature returns true. It is passed as the second argument when
                // enabling the Lynx kit API.
                NiuBulletEnv.depend?.provideLynxDynamicFeature()?.also {
                    isLynxDynamic = it.enableDynamicFeature()
                }

                enableKitApi(ILynxKitApi::class.java, isLynxDynamic)
                enableKitApi(IWebKitApi::class.java)

                // The feature provider is queried again here. A kit dynamic feature is set only
                // when the flag is true and an installer is returned.
                if (isLynxDynamic) {
                    NiuBulletEnv.depend?.provideLynxDynamicFeature()?.also {
                        it.provideDynamicInstaller()?.apply {
                            setKitDynamicFeature(this.convert())
                        }
                    }
                }
            }
            .apply {
                NiuBulletEnv.depend?.also {
                    // Inside run, deviceId, versionName, appId, monitorBiz and application are
                    // members of the common depend. If it is null, neither app info nor
                    // application is set.
                    it.provideCommonDepend()?.run {
                        setAppInfo(
                            AppInfo(
                                deviceId,
                                versionName,
                                appId,
                                monitorBiz
                            )
                        )
                        setApplication(application)
                    }
                    it.provideLoadDepend()?.run {
                        setNativeLibraryLoader(libraryLoader.convert())
                    }
                }
            }
            .apply {
                // The experiments are computed once at build time, so later settings changes do
                // not reach this core.
                setExperiments(getExperiment())
                setDebuggable(NiuBulletEnv.debuggable)
                setShowDebugTagView(NiuBulletEnv.showDebugTagView)
                setDebugTagPrefix("niu")
                registerGlobalSettingsBundle(NiuGlobalSettingsBundle())
                registerDefaultPackageBundle(NiuPackageBundle())
                setResourceLoader(NiuResourceLoader())
                setResourceLoaderPipeline(NiuResourceLoaderPipeline())
                setReporter(NiuReporter())
                setSettings(NiuMonitorSettings())
                setInnerLogger(NiuBulletInnerLogger())
            }
            .build()
            .apply {
                // Injection happens only after build and only while the debug dependency reports
                // the X debugger on. Without a debug dependency it counts as off.
                if (isXDebuggerEnabled()) {
                    injectBulletCore(this as IBulletCore.IBulletCoreProvider)
                }
            }
    }

    private fun isXDebuggerEnabled(): Boolean {
        return NiuBulletEnv.depend?.provideDebugDepend()?.isXDebuggerEnabled() ?: false
    }

    // Hands the core provider to the optional debugging plugin, if it is on the classpath.
    private fun injectBulletCore(bulletCore: IBulletCore.IBulletCoreProvider) {
        // A missing class, missing method or NullPointerException is ignored, so the absence of
        // the plugin is not an error. An exception thrown inside injectCoreProvider is logged with
        // its underlying cause and rethrown, which fails the coreProvider initializer.
        try {
            val hybridHolderClz = Class.forName("com.bytedance.stark.plugin.hybrid.bullet.HybridHolder")
            val injectCoreProviderMethod = hybridHolderClz.getMethod("injectCoreProvider", IBulletCore.IBulletCoreProvider::class.java)
            // The receiver is null because the method is called as a static one.
            injectCoreProviderMethod.invoke(null, bulletCore)
            BulletLogger.d("inject xdebugger success")
        } catch (e: ClassNotFoundException) {
        } catch (e: NoSuchMethodException) {
        } catch (e: NullPointerException) {
        } catch (e: InvocationTargetException) {
            BulletLogger.e(e.targetException.toString())
            throw e
        }
    }

    fun com.bytedance.ug.sdk.niu.api.bullet.adapter.IBulletNativeLibraryLoader.convert(): IBulletNativeLibraryLoader {
        return object : IBulletNativeLibraryLoader {
            /**
             * Each loadLibrary call is forwarded unchanged to the wrapped Niu loader.
             */
            override fun loadLibrary(libName: String): Unit = this@convert.loadLibrary(libName)
        }
    }

    fun com.bytedance.ug.sdk.niu.api.bullet.adapter.IKitDynamicFeature.convert(): IKitDynamicFeature {

        return object : IKitDynamicFeature {
            override fun install() {
                this@convert.install()
            }

            override fun checkInstalled(): Boolean {
                return this@convert.checkInstalled()
            }

            /**
             * This overload does not reach the wrapped Niu feature; it uses the default
             * implementation from the Bullet interface.
             */
            override fun checkInstalled(type: BulletKitType): Boolean {
                return super.checkInstalled(type)
            }
        }
    }
}
