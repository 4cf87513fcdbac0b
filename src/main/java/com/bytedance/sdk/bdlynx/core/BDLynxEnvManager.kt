/*
 * Sets up the Lynx engine once per process from the settings in BDLynxDepend, then reports how
 * long setup took. init takes one of two paths. If an initializer hook is set, the hook does the
 * engine setup and receives the modules as a map. Otherwise LynxEnv is configured and initialized
 * directly, and each module is registered afterwards. Both paths install the resource provider
 * first, and they attach logging only when the native library ended up loaded. The nested loader
 * and behavior bundle hand their work back to LynxNeeds. The loader also writes its timing into
 * the shared duration field that the init event reports.
 */
package com.bytedance.sdk.bdlynx.core

import android.content.Context
import com.bytedance.sdk.bdlynx.log.LynxLogDelegate
import com.bytedance.sdk.bdlynx.base.util.BDLynxLogger
import com.bytedance.sdk.bdlynx.base.util.EventBuilder
import com.bytedance.sdk.bdlynx.base.util.EventReporter
import com.bytedance.sdk.bdlynx.base.registry.ComponentRegistry
import com.bytedance.sdk.bdlynx.base.behavior.BehaviorProvider
import com.bytedance.sdk.bdlynx.base.timing.PerfTimer
import com.bytedance.sdk.bdlynx.res.BDLynxResProvider
import com.zenlafen.tasm.INativeLibraryLoader
import com.zenlafen.tasm.LynxEnv
import com.zenlafen.tasm.base.LLog
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.BehaviorBundle
import com.zenlafen.tasm.ui.image.FrescoBackgroundImageLoader
import org.json.JSONObject

object BDLynxEnvManager {
    /**
     * Set before any work starts, so a setup that throws is not retried on a later call.
     */
    private var initStarted = false
    /**
     * Written by LynxLibraryLoader on each load, so it holds only the latest library's time. It
     * stays 0 if no library is loaded through that loader.
     */
    private var loadLibSoDuration: Long = 0
    private var lynxEnvInitDuration: Long = 0
    private var totalInitDuration: Long = 0
    private var initHookUsed: Boolean = false

    fun init(context: Context) {
        // Only the flag check runs under the lock; a second caller returns at once, even while the
        // first is still initializing.
        synchronized(this) {
            if (initStarted) return
            initStarted = true
        }
        EventBuilder("bdlynx_lynx_init_start").send()
        val totalTime = PerfTimer.start()

        val needs = BDLynxDepend.lynxNeeds
        val libraryLoader = LynxLibraryLoader(needs, context)
        // The bundle accepts a null provider, and then it uses only the LynxNeeds behaviors.
        val bundle = LynxBehaviorBundle(needs, ComponentRegistry.get(BehaviorProvider::class.java))

        BDLynxLogger.info("BDLynxEnv", "LynxEnv debuggable=${BDLynxDepend.debuggable}")

        val lynxTime = PerfTimer.start()
        // The resource provider is set before either path, so it is in place before the engine is
        // initialized.
        LynxEnv.inst().apply {
            setResProvider(BDLynxResProvider(context))
        }

        val lope = BDLynxDepend.initializer
        if (lope != null) {
            initHookUsed = true
            // On this path the modules are passed as a map instead of being registered one by one,
            // and isCheckPropsSetter is not applied.
            lope.initialize(
                BDLynxDepend.context,
                libraryLoader,
                bundle,
                needs.templateProvider() ?: BDLynxTemplateProvider(),
                null,
                needs.lynxModules().toMap(),
                FrescoBackgroundImageLoader(),
                BDLynxDepend.debuggable,
            )
            LynxEnv.inst().apply {
                // ALog gets the write function address from LynxLogDelegate. Only one delegate is
                // added: the custom keyLogDelegate when it is set, otherwise a new
                // LynxLogDelegate.
                if (isNativeLibraryLoaded) {
                    LLog.initALog(LynxLogDelegate.getWriteFuncAddr())
                    if (BDLynxDepend.keyLogDelegate == null) {
                        LLog.addLoggingDelegate(LynxLogDelegate())
                    } else {
                        LLog.addLoggingDelegate(BDLynxDepend.keyLogDelegate)
                    }
                }
            }
            lynxEnvInitDuration = PerfTimer.elapsed(lynxTime)
            totalInitDuration = PerfTimer.elapsed(totalTime)
            reportInitEvent()
            BDLynxLogger.info("BDLynxEnv", "BDLynxEnv init done: by initializer")
            // Returning here keeps the direct path below from initializing LynxEnv a second time.
            return
        }

        LynxEnv.inst().setBackgroundImageLoader(FrescoBackgroundImageLoader())
        LynxEnv.inst().setCheckPropsSetter(needs.isCheckPropsSetter)
        // LynxEnv receives BDLynxDepend.context, while the library loader and the resource
        // provider use the context argument. BDLynxTemplateProvider is used when LynxNeeds
        // supplies no provider.
        LynxEnv.inst().init(
            BDLynxDepend.context,
            libraryLoader,
            needs.templateProvider() ?: BDLynxTemplateProvider(),
            bundle,
            null
        )
        LynxEnv.inst().apply {
            if (isNativeLibraryLoaded) {
                LLog.initALog(LynxLogDelegate.getWriteFuncAddr())
                if (BDLynxDepend.keyLogDelegate == null) {
                    LLog.addLoggingDelegate(LynxLogDelegate())
                } else {
                    LLog.addLoggingDelegate(BDLynxDepend.keyLogDelegate)
                }
            }
        }
        // Runs after init, and each module is registered under its map key.
        needs.lynxModules().forEach { (name, module) ->
            LynxEnv.inst().registerModule(name, module)
        }
        // Both durations are taken after logging and module setup, so they include that work.
        lynxEnvInitDuration = PerfTimer.elapsed(lynxTime)
        totalInitDuration = PerfTimer.elapsed(totalTime)
        reportInitEvent()
        BDLynxLogger.info("BDLynxEnv", "BDLynxEnv init done")
    }

    fun isNativeLibraryLoaded(): Boolean {
        return LynxEnv.inst().isNativeLibraryLoaded
    }

    /**
     * The result is always reported as success. An exception thrown during init escapes before
     * this call, so no event is sent in that case.
     */
    private fun reportInitEvent() {
        val eventName = "bdlynx_env_init_event"
        val categoryBuilder = JSONObject().apply {
            put("result_type", "success")
            put("is_debug", BDLynxDepend.debuggable)
            put("is_init_hook", initHookUsed)
        }
        val metricBuilder = JSONObject().apply {
            put("duration", totalInitDuration)
            put("load_lib_so_duration", loadLibSoDuration)
            put("lynx_env_init_duration", lynxEnvInitDuration)
        }
        // the remaining parameters keep their default values
        EventReporter.report(eventName = eventName, category = categoryBuilder, metric = metricBuilder)
    }

    /**
     * Connects LynxEnv's library loading to LynxNeeds.libraryLoader and times each call.
     */
    private class LynxLibraryLoader(
        private val needs: LynxNeeds,
        private val context: Context
    ) : INativeLibraryLoader {
        override fun loadLibrary(libraryName: String) {
            val time = PerfTimer.start()
            needs.libraryLoader(context, libraryName)
            loadLibSoDuration = PerfTimer.elapsed(time)
        }
    }

    private class LynxBehaviorBundle(
        private val needs: LynxNeeds,
        private val provider: BehaviorProvider?
    ) : BehaviorBundle {
        override fun create(): MutableList<Behavior> {
            return collectBehaviors()
        }

        /**
         * Builds a new list on each create(): first the LynxNeeds behaviors, then the provider's
         * behaviors. A null source is skipped, and duplicates are kept.
         */
        fun collectBehaviors(): ArrayList<Behavior> {
            val cacheList = ArrayList<Behavior>()
            needs.behaviors?.let { it -> cacheList += it }
            provider?.let { it -> cacheList += it.behaviors() }
            return cacheList
        }
    }
}
