/*
 * Exercises how LynxKitApi starts the engine environment. The cases cover URI matching by its
 * processor, building an instance host, the choice between a host-supplied initializer and the
 * kit's own configurer, keeping a failed start so it can be retried, and sizing the script cache
 * from global settings. Start state lives in static fields of LynxKitApi and BDLynxEnvManager, so
 * forgetEngineStart resets them by reflection before each start that must run fully. emptyRegistry
 * is a registry bundle with no settings or delegate providers, and LynxFontTest shares it.
 */
package com.bytedance.ies.bullet.kit.lynx

import android.app.Application
import android.net.Uri
import com.bytedance.ies.bullet.core.IKitPackageRegistryBundle
import com.bytedance.ies.bullet.core.kit.BulletKitType
import com.bytedance.ies.bullet.core.kit.KitNotMatchException
import com.bytedance.ies.bullet.core.kit.KitProcessUnit
import com.bytedance.ies.bullet.core.kit.SessionInfo
import com.bytedance.ies.bullet.core.loader.IBulletNativeLibraryLoader
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.lynx.cache.ScriptCacheHolder
import com.bytedance.ies.bullet.kit.lynx.initializer.LynxInitializerHolder
import com.bytedance.sdk.bdlynx.core.BDLynxDepend
import com.bytedance.sdk.bdlynx.core.BDLynxEnvInitializer
import com.bytedance.sdk.bdlynx.core.BDLynxEnvManager
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.api.bullet.adapter.ILynxInitializer
import com.bytedance.ug.sdk.niu.api.bullet.depend.INiuBulletDepend
import com.bytedance.ug.sdk.niu.api.bullet.depend.INiuCommonDepend
import com.bytedance.ug.sdk.niu.api.bullet.depend.INiuLynxDepend
import com.bytedance.ug.sdk.niu.bullet.api.NiuBulletBase
import com.bytedance.ug.sdk.niu.bullet.api.initialize.NiuGlobalSettingsBundle
import com.zenlafen.tasm.LynxEnv
import example.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Makes the next ensureKitInitialized start the engine environment again, as in a new process. */
internal fun forgetEngineStart() {
    // Both fields are static, hence setBoolean on a null receiver.
    LynxKitApi::class.java.getDeclaredField("sHasLynxEnvInitialized").apply { isAccessible = true }.setBoolean(null, false)
    BDLynxEnvManager::class.java.getDeclaredField("initStarted").apply { isAccessible = true }.setBoolean(null, false)
}

/**
 * Empty provider lists, so provideInstanceApi builds a host without package settings or delegates.
 */
internal val emptyRegistry = object : IKitPackageRegistryBundle {
    override val settingsProviders = emptyList<Any?>()
    override val delegatesProviders = emptyList<Any?>()
}

@RunWith(RobolectricTestRunner::class)
class LynxKitApiTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * A fresh factory per call, holding the application under both the Application and Context
     * keys.
     */
    private fun factory() = ContextProviderFactory().apply {
        registerHolder(Application::class.java, app)
        registerHolder(android.content.Context::class.java, app)
    }

    @Test
    fun coreStartsTheKitForEngineUris() {
        TestHost(app).install()
        // The kit comes from the core that TestHost installed rather than being constructed here.
        val kit = NiuBulletBase.coreProvider.provideBulletCore().findKitApi(BulletKitType.LYNX) as LynxKitApi
        var accepted: Uri? = null
        var rejected: Throwable? = null
        // A lynxview URI reaches the success callback; the https URI reaches the error callback as
        // a KitNotMatchException.
        kit.provideProcessor().process(KitProcessUnit(Uri.parse("lynxview://lynxview?channel=a")), { accepted = it.uri }, {})
        kit.provideProcessor().process(KitProcessUnit(Uri.parse("https://example.invalid/a")), {}, { rejected = it })
        assertEquals("lynxview", accepted?.scheme)
        assertTrue(rejected is KitNotMatchException)

        // Building the instance host must leave the engine started: hasLynxInited is set, LynxEnv
        // is inited, the listed behaviors are registered and the script cache is initialized.
        val host = kit.provideInstanceApi(SessionInfo("s"), listOf("default"), emptyRegistry, factory())
        assertTrue(host.kitApi === kit && kit.hasLynxInited)
        assertTrue(LynxEnv.inst().hasInited())
        assertTrue(LynxEnv.inst().behaviors.keys.containsAll(listOf("image", "x-text", "x-svg", "x-refresh-footer")))
        assertTrue(ScriptCacheHolder.instance.initialized)
    }

    @Test
    fun startGoesThroughTheHostInitializerOrTheConfigurerOncePerProcess() {
        // Per host-initializer call these record the behaviors it built and the three unwrapped
        // pieces; loaded records the library names that reach the factory's loader.
        val hostCalls = mutableListOf<List<*>?>()
        val pieces = mutableListOf<Any?>()
        val loaded = mutableListOf<String>()
        val hostInitializer = object : ILynxInitializer {
            override fun initialize(
                application: Application, libraryLoader: com.bytedance.ug.sdk.niu.api.bullet.adapter.NativeLibraryLoaderWrapper?,
                behaviorBundle: com.bytedance.ug.sdk.niu.api.bullet.adapter.ILynxBehaviorBundle?,
                templateProvider: com.bytedance.ug.sdk.niu.api.bullet.adapter.AbsTemplateProviderWrapper?,
                dynamicHandler: com.bytedance.ug.sdk.niu.api.bullet.adapter.DynamicHandlerWrapper?, modules: Map<String, Class<*>>,
                backgroundImageLoader: com.bytedance.ug.sdk.niu.api.bullet.adapter.BackgroundImageLoaderWrapper?, enableLynxDebug: Boolean
            ) {
                hostCalls += behaviorBundle?.createBehaviors()
                // Loading "lynx" through the unwrapped libraryLoader shows that the wrapper
                // forwards to the IBulletNativeLibraryLoader registered in f, which appends the
                // name to loaded.
                pieces.addAll(listOf(libraryLoader?.get(), templateProvider?.get(), backgroundImageLoader?.get()))
                (libraryLoader?.get() as com.zenlafen.tasm.INativeLibraryLoader).loadLibrary("lynx")
            }
        }
        // Decides whether the depend offers hostInitializer; takeIf is evaluated at each
        // getLynxInitializer call, so flipping the flag later switches the path.
        var withInitializer = true
        NiuBulletEnv.depend = object : INiuBulletDepend {
            override fun provideCommonDepend() = object : INiuCommonDepend { override fun getApplication() = app }
            override fun provideLynxDepend() = object : INiuLynxDepend {
                override fun getLynxInitializer() = hostInitializer.takeIf { withInitializer }
            }
        }
        val f = factory().apply {
            registerHolder(IBulletNativeLibraryLoader::class.java, object : IBulletNativeLibraryLoader {
                override fun loadLibrary(libName: String) { loaded += libName }
            })
        }
        // Each start builds a new LynxKitApi with settings from NiuGlobalSettingsBundle over f,
        // then runs ensureKitInitialized.
        fun start() = LynxKitApi().apply {
            onInitialized(NiuGlobalSettingsBundle().createLynxGlobalSettingsProvider(f), f)
            ensureKitInitialized()
        }

        // Only the first start after the reset runs setup: after the second start hostCalls still
        // has one entry and loaded is just "lynx".
        forgetEngineStart()
        assertTrue(start().hasLynxInited)
        start()
        assertEquals(1, hostCalls.size)
        // All three wrapped pieces unwrap to non-null values.
        assertEquals(3, pieces.filterNotNull().size)
        assertEquals(listOf("lynx"), loaded)
        assertTrue(hostCalls[0]!!.map { (it as com.zenlafen.tasm.behavior.Behavior).name }.containsAll(listOf("image", "x-text")))

        // Without a host initializer, LynxDependConfigurer sets up, deferring to a held initializer.
        val held = mutableListOf<Boolean>()
        // Held initializer for the configurer path; it records the debug flag it is given.
        LynxInitializerHolder.instance.set(object : BDLynxEnvInitializer {
            override fun initialize(
                application: Application?, libraryLoader: com.zenlafen.tasm.INativeLibraryLoader?,
                behaviorBundle: com.zenlafen.tasm.behavior.BehaviorBundle?, templateProvider: com.zenlafen.tasm.provider.AbsTemplateProvider?,
                dynamicHandler: com.zenlafen.tasm.IDynamicHandler?, modules: Map<String, Class<out com.zenlafen.jsbridge.LynxModule>>?,
                backgroundImageLoader: com.zenlafen.tasm.behavior.ui.background.BackgroundImageLoader?, isDebug: Boolean
            ) {
                held += isDebug
            }
        })
        try {
            // With no host initializer and the flags cleared, two starts reach the held
            // initializer once, with isDebug false, and the host initializer is not called again.
            withInitializer = false
            forgetEngineStart()
            start()
            start()
            assertEquals(listOf(false), held)
            assertEquals(1, hostCalls.size)
        } finally {
            // Cleared in finally so the held initializer does not carry into later cases in the
            // same process.
            LynxInitializerHolder.instance.set(null)
        }
    }

    @Test
    fun failedStartIsKeptAndTriedAgain() {
        TestHost(app).install()
        forgetEngineStart()
        // With no context and no onInitialized call yet, the start fails inside; the kit records a
        // NullPointerException and the call returns normally.
        BDLynxDepend.context = null
        val kit = LynxKitApi()
        kit.ensureKitInitialized()
        assertFalse(kit.hasLynxInited)
        assertTrue(kit.lynxInitError is NullPointerException)

        // Once the factory supplies the application, a second ensureKitInitialized on the same kit
        // retries, succeeds and sets BDLynxDepend.context to app.
        kit.onInitialized(null, factory())
        kit.ensureKitInitialized()
        assertTrue(kit.hasLynxInited)
        assertEquals(app, BDLynxDepend.context)
    }

    @Test
    fun scriptCacheIsSizedFromGlobalSettingsOnce() {
        TestHost(app).install()
        // Clears the holder's initialized flag so the next start may size the cache.
        ScriptCacheHolder::class.java.getDeclaredField("initialized").apply { isAccessible = true }
            .setBoolean(ScriptCacheHolder.instance, false)
        // Budget read by the settings provider at each start: 10 for the first start, 1000 for the
        // second.
        var budget = 10
        val f = factory()
        fun start() = LynxKitApi().apply {
            onInitialized(object : ILynxKitGlobalSettingsProvider {
                override fun createLynxInitializer(providerFactory: ContextProviderFactory) = null
                override fun createLynxGlobalSettings(providerFactory: ContextProviderFactory) = LynxGlobalSettings(budget)
            }, f)
            ensureKitInitialized()
        }
        forgetEngineStart()
        start()
        budget = 1000
        // The second start runs with budget 1000, yet the cache keeps the first size: two 6-byte
        // scripts total 12, which exceeds 10, so a.js is dropped and b.js stays.
        forgetEngineStart()
        start()
        val cache = ScriptCacheHolder.instance
        cache.putScript("c", "a.js", ByteArray(6))
        cache.putScript("c", "b.js", ByteArray(6))
        assertNull(cache.getScript("c", "a.js"))
        assertEquals(6, cache.getScript("c", "b.js")?.size)
    }
}
