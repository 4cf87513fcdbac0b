// Stand-in for the template engine's process-wide environment: set once by init with the app, the
// library loader, the template provider, the behaviours and the dynamic handler; modules registered by name.
package com.zenlafen.tasm

import android.app.Application
import com.zenlafen.tasm.base.LLog
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.BehaviorBundle
import com.zenlafen.tasm.behavior.ui.background.BackgroundImageLoader
import com.zenlafen.tasm.provider.AbsTemplateProvider
import com.zenlafen.tasm.provider.LynxResProvider
import java.util.concurrent.ConcurrentHashMap

class LynxEnv private constructor() {
    val lynxVersion: String = "1.0.0"

    @Volatile
    var isNativeLibraryLoaded: Boolean = false
        private set

    @Volatile
    private var inited = false
    private var enableDevtoolDebug = false
    private var enableRedBox = false
    private var checkPropsSetter = true

    var application: Application? = null
        private set
    var templateProvider: AbsTemplateProvider? = null
        private set
    var dynamicHandler: IDynamicHandler? = null
        private set
    private var backgroundImageLoader: BackgroundImageLoader? = null
    private var resProvider: LynxResProvider? = null

    private val behaviorMap = ConcurrentHashMap<String, Behavior>()
    private val moduleMap = ConcurrentHashMap<String, Class<*>>()

    /** The behaviours given at init, by name. */
    val behaviors: Map<String, Behavior>
        get() = behaviorMap

    fun hasInited(): Boolean = inited

    fun setEnableDevtoolDebug(enable: Boolean) {
        enableDevtoolDebug = enable
    }

    fun isDevtoolDebugEnabled(): Boolean = enableDevtoolDebug

    fun setEnableRedBox(enable: Boolean) {
        enableRedBox = enable
    }

    fun setBackgroundImageLoader(loader: BackgroundImageLoader?) {
        backgroundImageLoader = loader
    }

    fun setCheckPropsSetter(check: Boolean) {
        checkPropsSetter = check
    }

    fun isCheckPropsSetter(): Boolean = checkPropsSetter

    fun setResProvider(provider: LynxResProvider?) {
        resProvider = provider
    }

    /**
     * Only the first call takes effect. The engine's native library is asked of [libraryLoader]; a
     * loader that throws leaves the library unloaded, and no loader means there is nothing to load.
     */
    @Synchronized
    fun init(
        application: Application?,
        libraryLoader: INativeLibraryLoader?,
        templateProvider: AbsTemplateProvider?,
        behaviorBundle: BehaviorBundle?,
        dynamicHandler: IDynamicHandler?
    ) {
        if (inited) return
        this.application = application
        this.templateProvider = templateProvider
        this.dynamicHandler = dynamicHandler
        isNativeLibraryLoaded = try {
            libraryLoader?.loadLibrary(NATIVE_LIBRARY)
            true
        } catch (t: Throwable) {
            LLog.e(TAG, "load native library failed: $t")
            false
        }
        behaviorBundle?.create()?.forEach { behaviorMap[it.name] = it }
        inited = true
    }

    fun registerModule(name: String, module: Class<*>) {
        moduleMap[name] = module
    }

    companion object {
        private const val TAG = "TemplateEnv"
        private const val NATIVE_LIBRARY = "tasm"
        private val INSTANCE = LynxEnv()

        @JvmStatic
        fun inst(): LynxEnv = INSTANCE
    }
}
