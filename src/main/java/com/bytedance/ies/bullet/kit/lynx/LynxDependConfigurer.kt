/*
 * Configures BDLynx with an initializer that hands Lynx setup to the initializer from
 * LynxInitializerHolder when one is available. Otherwise it performs a default setup: it starts
 * Fresco if needed, applies debug flags, initializes LynxEnv and registers the given modules.
 * Nothing runs until BDLynx calls initialize on the installed object.
 */
package com.bytedance.ies.bullet.kit.lynx

import android.app.Application
import android.util.Log
import com.bytedance.ies.bullet.kit.lynx.initializer.LynxInitializerHolder
import com.bytedance.sdk.bdlynx.core.BDLynxDepend
import com.bytedance.sdk.bdlynx.core.BDLynxEnvInitializer
import com.facebook.drawee.backends.pipeline.Fresco
import com.zenlafen.devtoolwrapper.LynxDevtoolGlobalHelper
import com.zenlafen.jsbridge.LynxModule
import com.zenlafen.tasm.IDynamicHandler
import com.zenlafen.tasm.INativeLibraryLoader
import com.zenlafen.tasm.LynxEnv
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.BehaviorBundle
import com.zenlafen.tasm.behavior.ui.background.BackgroundImageLoader
import com.zenlafen.tasm.provider.AbsTemplateProvider

object LynxDependConfigurer : (BDLynxDepend) -> Unit {
    override fun invoke(depend: BDLynxDepend) {
        depend.initializer = object : BDLynxEnvInitializer {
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
                // When the holder yields an initializer, all arguments pass to it unchanged and
                // the default setup below is skipped entirely.
                LynxInitializerHolder.instance.get()?.let {
                    it.initialize(
                        application,
                        libraryLoader,
                        behaviorBundle,
                        templateProvider,
                        dynamicHandler,
                        modules,
                        backgroundImageLoader,
                        isDebug
                    )
                } ?: kotlin.run {
                    Log.d(
                        "LynxKitApi",
                        "initialize() called with: application = [$application], libraryLoader = [$libraryLoader], behaviorBundle = [$behaviorBundle], templateProvider = [$templateProvider], dynamicHandler = [$dynamicHandler], modules = [$modules], backgroundImageLoader = [$backgroundImageLoader], isDebug = [$isDebug]"
                    )
                    // Fresco is started only once, using the Application passed by BDLynx.
                    if (!com.facebook.drawee.backends.pipeline.Fresco.hasBeenInitialized()) {
                        Fresco.initialize(application)
                    }
                    LynxEnv.inst().apply {
                        // Devtool debugging and red-box error display both follow the isDebug
                        // argument.
                        this.setEnableDevtoolDebug(isDebug)
                        this.setEnableRedBox(isDebug)
                        this.setBackgroundImageLoader(backgroundImageLoader)
                    }
                    // Turns off prop-setter checking in the Lynx environment.
                    LynxEnv.inst().setCheckPropsSetter(false)

                    LynxEnv.inst().init(
                        application,
                        libraryLoader,
                        templateProvider,
                        object : BehaviorBundle {
                            // Copies the caller's behaviors into a fresh list on each call. A null
                            // bundle, or a null result from create, gives an empty list instead of
                            // failing.
                            override fun create(): MutableList<Behavior> {
                                val result = mutableListOf<Behavior>()
                                behaviorBundle?.create()?.apply {
                                    result.addAll(this)
                                }

                                return result
                            }
                        },
                        dynamicHandler
                    )
                    // Each module class is registered under its map key. A null map registers
                    // nothing.
                    modules?.forEach { (key, value) ->
                        LynxEnv.inst().registerModule(key, value)
                    }
                    // Hands the devtool a listener whose open does nothing.
                    LynxDevtoolGlobalHelper.getInstance().registerCardListener(LynxNoOpCardListener)
                }
            }
        }
    }
}
