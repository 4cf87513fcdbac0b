/*
 * Supplies a Lynx initializer that configures the process-wide LynxEnv singleton and returns early
 * if it is already initialized. The kit passes its own wrapper types, and local safeUnwrap
 * extensions narrow each one to the matching Lynx type; a mismatch is logged and dropped rather
 * than thrown. A local adapter turns the kit's behavior bundle into a Lynx BehaviorBundle. LynxEnv
 * is configured, then init runs, then the non-null modules are registered on the same instance.
 */
package com.bytedance.ies.android.rifle.initializer

import android.app.Application
import com.bytedance.ies.android.rifle.utils.RifleLogger
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.lynx.ILynxInitializer
import com.bytedance.ies.bullet.kit.lynx.ILynxKitGlobalSettingsProvider
import com.bytedance.ies.bullet.kit.lynx.api.AbsTemplateProviderWrapper
import com.bytedance.ies.bullet.kit.lynx.api.BackgroundImageLoaderWrapper
import com.bytedance.ies.bullet.kit.lynx.api.DynamicHandlerWrapper
import com.bytedance.ies.bullet.kit.lynx.api.NativeLibraryLoaderWrapper
import com.bytedance.ies.bullet.kit.lynx.platform.ILynxBehaviorBundle
import com.zenlafen.tasm.IDynamicHandler
import com.zenlafen.tasm.INativeLibraryLoader
import com.zenlafen.tasm.LynxEnv
import com.zenlafen.tasm.behavior.Behavior
import com.zenlafen.tasm.behavior.BehaviorBundle
import com.zenlafen.tasm.behavior.ui.background.BackgroundImageLoader
import com.zenlafen.tasm.provider.AbsTemplateProvider

class RifleLynxGlobalSettingsProvider : ILynxKitGlobalSettingsProvider {
    /**
     * providerFactory is not read; each call returns a new anonymous initializer.
     */
    override fun createLynxInitializer(providerFactory: ContextProviderFactory): ILynxInitializer? {

        return object : ILynxInitializer {
            override fun initialize(
                application: Application,
                libraryLoader: NativeLibraryLoaderWrapper?,
                behaviorBundle: ILynxBehaviorBundle?,
                templateProvider: AbsTemplateProviderWrapper?,
                dynamicHandler: DynamicHandlerWrapper?,
                modules: Map<String, Class<*>?>?,
                backgroundImageLoader: BackgroundImageLoaderWrapper?,
                isDebug: Boolean
            ) {

                // A wrapper is usable only if the object also implements the Lynx interface
                // itself; otherwise it logs and returns null, so init proceeds without that
                // component.
                fun NativeLibraryLoaderWrapper?.safeUnwrap(): INativeLibraryLoader? {
                    return when (this) {
                        null -> null
                        is INativeLibraryLoader -> this
                        else -> {
                            RifleLogger.e("LynxInitializer", "cast exception for ${INativeLibraryLoader::class.java.simpleName}")
                            null
                        }
                    }
                }

                // Same narrowing rule as above, for the dynamic handler.
                fun DynamicHandlerWrapper?.safeUnwrap(): IDynamicHandler? {
                    return when (this) {
                        null -> null
                        is IDynamicHandler -> this
                        else -> {
                            RifleLogger.e("LynxInitializer", "cast exception for ${IDynamicHandler::class.java.simpleName}")
                            null
                        }
                    }
                }

                // Same narrowing rule, for the template provider.
                fun AbsTemplateProviderWrapper?.safeUnwrap(): AbsTemplateProvider? {
                    return when (this) {
                        null -> null
                        is AbsTemplateProvider -> this
                        else -> {
                            RifleLogger.e("LynxInitializer", "cast exception for ${AbsTemplateProvider::class.java.simpleName}")
                            null
                        }
                    }
                }

                // Same narrowing rule, for the background image loader.
                fun BackgroundImageLoaderWrapper?.safeUnwrap(): BackgroundImageLoader? {
                    return when (this) {
                        null -> null
                        is BackgroundImageLoader -> this
                        else -> {
                            RifleLogger.e("LynxInitializer", "cast exception for ${BackgroundImageLoader::class.java.simpleName}")
                            null
                        }
                    }
                }

                // Each create call asks the wrapped bundle for behaviors anew and returns a fresh
                // mutable list.
                class BehaviorBundleAdapter(
                    private val behaviorBundle: ILynxBehaviorBundle?
                ) : BehaviorBundle {
                    override fun create(): MutableList<Behavior> {
                        val list = mutableListOf<Behavior>()
                        behaviorBundle?.createBehaviors()?.run {
                            // Entries that are not Lynx Behavior instances are silently skipped; a
                            // null bundle or null result gives an empty list.
                            list.addAll(filterIsInstance<Behavior>())
                        }
                        return list
                    }
                }
                // Guard against re-initialization: a later call returns here, so its isDebug flag
                // and modules are ignored entirely.
                if (LynxEnv.inst().hasInited()) return
                // init LynxEnv
                LynxEnv.inst().apply {
                    // Devtool debugging and the red box both follow the single isDebug flag.
                    setEnableDevtoolDebug(isDebug)
                    setEnableRedBox(isDebug)
                    // Receives null when no loader was passed or the passed one is not a
                    // BackgroundImageLoader.
                    setBackgroundImageLoader(backgroundImageLoader.safeUnwrap())
                    setCheckPropsSetter(false)
                    init(
                        application,
                        libraryLoader.safeUnwrap(),
                        templateProvider.safeUnwrap(),
                        BehaviorBundleAdapter(behaviorBundle),
                        dynamicHandler.safeUnwrap()
                    )
                    // Runs after init; a null map registers nothing, and entries whose class is
                    // null are skipped.
                    modules?.forEach { (k, v) ->
                        v?.run {
                            // The label on this targets the LynxEnv from apply, because inside run
                            // the receiver is the module class.
                            this@apply.registerModule(k, this)
                        }
                    }
                }
            }
        }
    }
}
