/*
 * Checks BDLynx setup and template serving, BDLynxEnvManager's once-per-process init with an
 * optional host initializer, BDLynxTemplateProvider's threading, and the two log delegates. Env
 * manager state is static, so resetEnvManager clears its flags and the depend's initializer and
 * needs before each case. Provider serves only its own group and records preloads. Module is an
 * empty LynxClassWarmer used to check registration order.
 */
package com.bytedance.sdk.bdlynx

import android.os.Looper
import com.bytedance.ies.bullet.kit.lynx.monitor.LynxKeyLogDelegate
import com.bytedance.ies.bullet.core.monitor.ISettings
import com.bytedance.sdk.bdlynx.base.LynxClassWarmer
import com.bytedance.sdk.bdlynx.base.registry.ComponentRegistry
import com.bytedance.sdk.bdlynx.base.util.EventReporter
import com.bytedance.sdk.bdlynx.component.context.ContextLynxComponent
import com.bytedance.sdk.bdlynx.core.BDLynxDepend
import com.bytedance.sdk.bdlynx.core.BDLynxEnvInitializer
import com.bytedance.sdk.bdlynx.core.BDLynxEnvManager
import com.bytedance.sdk.bdlynx.core.BDLynxTemplateProvider
import com.bytedance.sdk.bdlynx.core.LynxNeeds
import com.bytedance.sdk.bdlynx.log.LynxLogDelegate
import com.bytedance.sdk.bdlynx.template.TemplateCallback
import com.bytedance.sdk.bdlynx.template.provider.api.TemplateProvider
import com.bytedance.sdk.bdlynx.template.provider.model.Template
import com.bytedance.sdk.bdlynx.template.provider.model.TemplateOptions
import com.zenlafen.jsbridge.LynxModule
import com.zenlafen.tasm.IDynamicHandler
import com.zenlafen.tasm.INativeLibraryLoader
import com.zenlafen.tasm.behavior.BehaviorBundle
import com.zenlafen.tasm.behavior.ui.background.BackgroundImageLoader
import com.zenlafen.tasm.provider.AbsTemplateProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BDLynxTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private class Provider(val name: String) : TemplateProvider {
        val preloaded = ArrayList<String>()
        // Template data is the card id's bytes, so a hit can be checked by decoding it.
        override fun getTemplate(groupId: String, cardId: String, options: TemplateOptions?) =
            if (groupId == name) Template(groupId, cardId, cardId.toByteArray()) else null

        override fun preload(groupId: String, options: TemplateOptions?) {
            preloaded += groupId
        }
    }

    private class Module : LynxClassWarmer

    /** Lets BDLynxEnvManager.init, which runs once per process, run again. */
    @Before
    fun resetEnvManager() {
        listOf("initStarted", "initHookUsed").forEach {
            // Static flags on the object, cleared by reflection.
            BDLynxEnvManager::class.java.getDeclaredField(it).apply { isAccessible = true }.setBoolean(BDLynxEnvManager, false)
        }
        // Clears any initializer and resets needs to the interface defaults so cases do not share
        // them.
        BDLynxDepend.initializer = null
        BDLynxDepend.lynxNeeds = object : LynxNeeds {}
    }

    @Test
    fun initOrdersItsStepsAndThenServesTemplates() {
        val provider = Provider("group")
        val module = Module()
        // Before init, an async lookup fails with code 1 and a sync lookup returns null.
        BDLynx.initialized = false
        val codes = ArrayList<Int>()
        BDLynx.getTemplate("group", "card", callback = callback(codes))
        assertEquals(listOf(1), codes)
        assertNull(BDLynx.getTemplateSync("group", "card"))

        var contextInBlock: Any? = null
        // The block sees the application as context and sets the module and provider builders.
        BDLynx.init(app) {
            contextInBlock = context
            bdlLynxModuleListBuilder = { listOf(module) }
            templateProviderBuilder = { listOf(provider) }
        }
        assertSame(app, contextInBlock)
        // Init registers a ContextLynxComponent and then the module, as the last two components.
        val registered = ComponentRegistry.components.takeLast(2)
        assertTrue(registered[0] is ContextLynxComponent)
        assertSame(module, registered[1])
        // A successful init reports bdlynx_env_init_event with result_type success and
        // is_init_hook false, because no initializer is set.
        val event = EventReporter.events.last { it.eventName == "bdlynx_env_init_event" }
        assertEquals("success", event.category?.getString("result_type"))
        assertEquals(false, event.category?.getBoolean("is_init_hook"))

        assertEquals("card", String(BDLynx.getTemplateSync("group", "card")!!.data))
        BDLynx.getTemplate("other", "card", callback = callback(codes))
        // Once initialized, a lookup goes to the template manager instead of failing with 1.
        assertTrue(codes.size == 2 && codes[1] != 1)
        // Preloads reach the provider in list order.
        BDLynx.preloadTemplates(listOf("a", "b"))
        assertEquals(listOf("a", "b"), provider.preloaded)
        // useTemplateManager returns one manager per key.
        assertSame(BDLynx.useTemplateManager("x"), BDLynx.useTemplateManager("x"))
        assertNotSame(BDLynx.useTemplateManager("x"), BDLynx.useTemplateManager("y"))
    }

    @Test
    fun aHostInitializerGetsTheSetUpInsteadOfTheEngine() {
        var given: List<Any?>? = null
        BDLynxDepend.context = app
        BDLynxDepend.lynxNeeds = object : LynxNeeds {
            override fun lynxModules(): MutableMap<String, Class<out LynxModule>> = mutableMapOf("m" to LynxModule::class.java)
        }
        // With a host initializer set, init hands it the application, a BDLynxTemplateProvider and
        // the modules from lynxNeeds, and the last event marks is_init_hook true.
        BDLynxDepend.initializer = object : BDLynxEnvInitializer {
            override fun initialize(application: android.app.Application?, libraryLoader: INativeLibraryLoader?,
                                    behaviorBundle: BehaviorBundle?, templateProvider: AbsTemplateProvider?,
                                    dynamicHandler: IDynamicHandler?, modules: Map<String, Class<out LynxModule>>?,
                                    backgroundImageLoader: BackgroundImageLoader?, isDebug: Boolean) {
                given = listOf(application, templateProvider, modules)
            }
        }
        BDLynxEnvManager.init(app)
        assertSame(app, given!![0])
        assertTrue(given!![1] is BDLynxTemplateProvider)
        assertEquals(mapOf("m" to LynxModule::class.java), given!![2])
        assertEquals(true, EventReporter.events.last().category?.getBoolean("is_init_hook"))
        // Init runs once: a second call does not reach the initializer.
        given = null
        BDLynxEnvManager.init(app)
        assertNull(given)
    }

    @Test
    fun templateProviderReadsOffTheMainThreadAndAnswersOnIt() {
        BDLynxDepend.context = app
        val file = File(app.filesDir, "t.js").apply { writeText("tpl") }
        val results = ArrayList<String>()
        val callback = object : AbsTemplateProvider.Callback {
            override fun onSuccess(data: ByteArray?) {
                results += "ok ${String(data!!)} main=${Looper.myLooper() == Looper.getMainLooper()}"
            }

            override fun onFailed(msg: String?) {
                results += "failed $msg main=${Looper.myLooper() == Looper.getMainLooper()}"
            }
        }
        BDLynxTemplateProvider().loadTemplate(file.absolutePath, callback)
        BDLynxTemplateProvider().loadTemplate(File(app.filesDir, "missing.js").absolutePath, callback)
        // Loads finish asynchronously; the loop drains the main looper until both callbacks arrive
        // or 60 s pass.
        val deadline = System.currentTimeMillis() + 60_000
        while (results.size < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A set is compared because the two loads may finish in either order; both answers arrive
        // on the main thread, and a missing file fails with "Request fail".
        assertEquals(setOf("ok tpl main=true", "failed Request fail main=true"), results.toSet())
    }

    @Test
    fun logDelegatesPassLinesOnByLevelAndKeyLinesOnlyWithSettings() {
        ShadowLog.clear()
        // Lines go to tag "lynx" as tag_message at the matching level.
        LynxLogDelegate().apply {
            w("View", "warned")
            e("View", "failed")
        }
        val keyLog = LynxKeyLogDelegate()
        // Without settings the key line is dropped; after setSettings with ISettings.Base, k
        // writes at INFO.
        keyLog.k("Key", "dropped")
        keyLog.setSettings(object : ISettings.Base() {})
        keyLog.k("Key", "kept")
        val lines = ShadowLog.getLogsForTag("lynx").map { "${it.type} ${it.msg}" }
        assertEquals(listOf("${android.util.Log.WARN} View_warned", "${android.util.Log.ERROR} View_failed",
            "${android.util.Log.INFO} Key_kept"), lines)
    }

    /**
     * Collects only error codes; successes are ignored.
     */
    private fun callback(codes: MutableList<Int>) = object : TemplateCallback {
        override fun onSuccess(template: Template) {}
        override fun onError(code: Int) {
            codes += code
        }
    }
}
